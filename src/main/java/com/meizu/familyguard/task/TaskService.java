package com.meizu.familyguard.task;

import android.content.Context;
import android.os.Bundle;

import com.meizu.familyguard.task.core.TaskCallback;
import com.meizu.familyguard.task.core.TaskServiceAbstract;
import com.meizu.familyguard.ui.common.RelationUtils;

import java.util.List;

/**
 * The background task service: each static call starts one TaskRunnable in the service. A
 * repeatable call runs again after a run of the same task already in progress (its data changed
 * meanwhile); any other call joins the run in progress.
 */
public class TaskService extends TaskServiceAbstract {

    private static Bundle relationBundle(Bundle bundle, long relationId) {
        return RelationUtils.putRelationId(bundle, relationId);
    }

    /** The config tables (at most once a day). */
    public static void syncConfig(Context context) {
        startTask(context, 0, "ConfigSyncTask", ConfigSyncTask.class, null, null, false);
    }

    public static <T> void syncFestival(Context context, TaskCallback<T> callback) {
        startTask(context, 0, "FestivalTask", FestivalTask.class, null, callback, false);
    }

    /** Sends the timeline events waiting in TimelineUpload. */
    public static void uploadTimeline(Context context) {
        startTask(context, 0, "PendingUploadTask", PendingUploadTask.class, null, null, true);
    }

    public static void syncBlackList(Context context) {
        startTask(context, 0, "RelationBlacklistTask", RelationBlacklistTask.class, null, null, true);
    }

    /** Loads the relation's timeline from its start again (new events arrived). */
    public static void scheduleEmptyTimeline(Context context, long relationId) {
        startTask(context, relationId, "LoadTimelineTask", LoadTimelineTask.class,
                relationBundle(new Bundle(), relationId), null, true);
    }

    /** Loads the relation's timeline, joining a load already running. */
    public static void startForRelation(Context context, long relationId) {
        startTask(context, relationId, "LoadTimelineTask", LoadTimelineTask.class,
                relationBundle(new Bundle(), relationId), null, false);
    }

    /** Pages the relation's timeline further back. */
    public static void scheduleTimeline(Context context, long relationId) {
        startTask(context, relationId, "LoadMoreTimelineTask", LoadTimelineTask.class,
                relationBundle(LoadTimelineTask.createLoadMoreBundle(), relationId), null, false);
    }

    public static void syncRelations(Context context) {
        syncRelationsWithCallback(context, null);
    }

    public static void refresh(Context context) {
        syncRelations(context);
    }

    public static void syncRelationsWithCallback(Context context, TaskCallback<List<RelationTask.UserRelation>> callback) {
        startTask(context, 0, "RelationTask", RelationTask.class, null, callback, true);
    }

    /** Reads the relations in a run of its own, not joined with a sync in progress. */
    public static void fetchRelations(Context context, TaskCallback<List<RelationTask.UserRelation>> callback) {
        startTaskNow(context, "RelationTask", RelationTask.class, null, callback);
    }

    /** The session start: relations of the signed-in accounts. */
    public static void startWithCallback(Context context, TaskCallback<List<RelationTask.UserRelation>> callback) {
        syncRelationsWithCallback(context, callback);
    }

    public static void runTask(Context context, TaskCallback<List<RelationTask.UserRelation>> callback) {
        syncRelationsWithCallback(context, callback);
    }

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * Syncs the relations; with fencesChanged the geofence states are sent again as well.
     */
    public static void start(Context context, boolean fencesChanged) {
        syncRelations(context);
        if (fencesChanged) {
            syncGeoFence(context, true);
        }
    }

    /**
     * Sends the guarded phone's geofence state where its report failed, and the guardian's fence
     * edits (GeoFenceEditTask); with all, again in any case.
     */
    public static void syncGeoFence(Context context, boolean all) {
        startTask(context, 0, all ? "GeoFenceSyncAllTask" : "GeoFenceSyncTask", GeoFenceSyncTask.class,
                GeoFenceSyncTask.bundle(all), null, true);
        startTask(context, 0, all ? "GeoFenceEditAllTask" : "GeoFenceEditTask", GeoFenceEditTask.class,
                GeoFenceSyncTask.bundle(all), null, true);
    }

    /** Fetches the child's reported fixes of the relation (the guardian's location screen). */
    public static void syncLocation(Context context, long relationId) {
        startTask(context, relationId, "LocationSyncTask", LocationSyncTask.class,
                relationBundle(new Bundle(), relationId), null, true);
    }

    /** Checks a call that just ended on a child's phone and reports it to the guardians if it is a risk. */
    public static void identifyPhone(Context context, String number) {
        startTaskNow(context, "IdentifyPhoneTask", IdentifyPhoneTask.class, IdentifyPhoneTask.bundle(number), null);
    }

    /** Reports an SMS the SMS app found fraudulent (its analysis as JSON) to the guardians. */
    public static void identifySms(Context context, String parseDefraud) {
        startTaskNow(context, "IdentifySmsTask", IdentifySmsTask.class, IdentifySmsTask.bundle(parseDefraud), null);
    }

    /** The relations of the IMEI account this device waits to sign in with. */
    public static void loginWithToken(Context context, TaskCallback<List<RelationTask.UserRelation>> callback) {
        startTask(context, 0, "LoginTask", RelationTask.class, RelationTask.loginBundle(), callback, true);
    }

    /** The relations of the SIM accounts waiting to sign in. */
    public static void loginWithCallback(Context context, TaskCallback<List<RelationTask.UserRelation>> callback) {
        startTask(context, 0, "LoginTask", RelationTask.class, RelationTask.loginBundle(), callback, true);
    }
}
