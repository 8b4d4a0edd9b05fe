// Stand-in for the usage-statistics facade of the privacy-policy SDK (Analytics): events are recorded
// locally (kept in memory with their values; only the event name goes to the log); nothing is sent anywhere.
package com.meizu.flyme.policy.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Analytics {
    private static final String TAG = "Analytics";
    private static final int MAX_EVENTS = 200;
    private static final List<String> EVENTS = new ArrayList<>();

    private Analytics() {
    }

    /** Nothing to set up: the record is local. */
    public static void init() {
    }

    /** Records an event with its parameter names and values. */
    public static void onEvent(String name, String[] keys, Object... values) {
        record(name, keys, values);
    }

    /** Records an event with its parameter names and values. */
    public static void logEvent(String name, String[] keys, Object... values) {
        record(name, keys, values);
    }

    private static void record(String name, String[] keys, Object[] values) {
        StringBuilder event = new StringBuilder(name);
        for (int i = 0; keys != null && i < keys.length; i++) {
            event.append(i == 0 ? " " : ",").append(keys[i]).append('=')
                    .append(values != null && i < values.length ? values[i] : null);
        }
        synchronized (EVENTS) {
            if (EVENTS.size() == MAX_EVENTS) {
                EVENTS.remove(0);
            }
            EVENTS.add(event.toString());
        }
        Log.d(TAG, name);
    }

    /** The recorded events, oldest first. */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
