/*
 * Sends location and geofence analytics events through Analytics.onEvent, each as a fixed event
 * name, an array of parameter names and then the matching values in the same order.
 */
package com.meizu.flyme.policy.sdk;

public class LocationEventLogger {

    public static void logLocation(int source) {
        Analytics.onEvent("activity_location", new String[]{"source"}, source);
    }

    public static void logLocationShare(long id) {
        Analytics.onEvent("activity_location_share", new String[]{"id"}, id);
    }

    /**
     * The three names pair with id, role and result by position, so adding a parameter means
     * extending both lists in the same order.
     */
    public static void logLocationTrace(long id, int role, int result) {
        Analytics.onEvent("activity_location_trace",
                new String[]{"id", "role", "result"},
                id, role, result);
    }

    public static void logLocationNavigate(long id) {
        Analytics.onEvent("activity_location_navigate", new String[]{"id"}, id);
    }

    public static void logGeofence() {
        // Events that carry no parameters pass null in place of a name array and give no values.
        Analytics.onEvent("activity_geofence", null);
    }

    public static void logGeofenceResult(int action) {
        Analytics.onEvent("activity_geofence_result", new String[]{"action"}, action);
    }

    public static void logGeofencePoi() {
        Analytics.onEvent("activity_geofence_poi", null);
    }

    public static void logGeofencePoiResult(int result) {
        Analytics.onEvent("activity_geofence_poi_result", new String[]{"result"}, result);
    }

    public static void logGeofenceList() {
        Analytics.onEvent("activity_geofence_list", null);
    }

    /**
     * Reports a geofence list outcome: id, then the total and enable counts, matched by position
     * to the names.
     */
    public static void logGeofenceListResult(long id, int total, int enable) {
        Analytics.onEvent("activity_geofence_list_result",
                new String[]{"id", "total", "enable"},
                id, total, enable);
    }
}
