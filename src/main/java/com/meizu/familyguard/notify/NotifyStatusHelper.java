/*
 * Cancels app notifications and collapses the status-bar panel. A static map links event ids to
 * notification ids, so code that stored a pair with putNotifyId can later cancel by event alone.
 * Every cancel goes through NotificationManagerCompat on the application context.
 */
package com.meizu.familyguard.notify;

import android.content.Context;
import android.util.LongSparseArray;

import androidx.core.app.NotificationManagerCompat;

import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.lang.reflect.Method;

public class NotifyStatusHelper {
    /**
     * Shared by all callers; a second put for the same event replaces the earlier id.
     */
    private static LongSparseArray<Integer> notifyIdByEvent = new LongSparseArray<>();
    private NotifyStatusHelper() {
    }

    public static void putNotifyId(long eventId, int notifyId) {
        notifyIdByEvent.put(eventId, notifyId);
    }

    public static void cancelNotification(int id) {
        getNotificationManager().cancel(id);
    }

    public static void cancelNotificationByEvent(long eventId) {
        // Events never stored return null and cancel nothing.
        Integer notifyId = notifyIdByEvent.get(eventId);
        if (notifyId != null) {
            cancelNotification(notifyId);
        }
    }

    static NotificationManagerCompat getNotificationManager() {
        return NotificationManagerCompat.from(AppContextHolder.getContext());
    }

    private static Method collapsePanelsMethod;

    /**
     * Looks up collapsePanels on the statusbar service by reflection once, caches it under a class
     * lock with a second null check, and invokes it. Any failure, such as the method being absent,
     * is printed and swallowed.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            if (collapsePanelsMethod == null) {
                synchronized (NotifyStatusHelper.class) {
                    if (collapsePanelsMethod == null) {
                        collapsePanelsMethod = statusBarService.getClass().getDeclaredMethod("collapsePanels");
                        collapsePanelsMethod.setAccessible(true);
                    }
                }
            }
            collapsePanelsMethod.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
