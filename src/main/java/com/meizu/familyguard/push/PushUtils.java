package com.meizu.familyguard.push;

import android.content.Context;

import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.PushClient;
import com.meizu.flyme.policy.sdk.PushMessageHandler;
import com.meizu.flyme.policy.sdk.TimelineEventPushHandler;
import com.meizu.flyme.policy.sdk.RelationPushHandler;
import com.meizu.flyme.policy.sdk.ServiceGate;

/**
 * Push registration and the entry of every push message: timeline events (see
 * {@link PushCodeUtils#isSpecialType}) go to the event handler, location and fence messages to the
 * location handler, the health request and its answer to the health handler, operations and
 * remote-support rooms to the operation handler, all other messages to the relation handler (limits
 * and blacklist changes reach the relation monitor there).
 */
public final class PushUtils {
    private static final String TAG = "PushUtils";
    private static final PushMessageHandler EVENT_HANDLER = new TimelineEventPushHandler();
    private static final PushMessageHandler RELATION_HANDLER = new RelationPushHandler();
    private static final PushMessageHandler LOCATION_HANDLER = new LocationPushHandler();
    private static final PushMessageHandler HEALTH_HANDLER = new HealthPushHandler();
    private static final PushMessageHandler OPERATION_HANDLER = new OperationPushHandler();

    public static void register(Context context) {
        PushClient.register(ServiceGate.getImei(), PushUtils::onMessage);
    }

    /** The user's push switch: while off, no message is delivered. */
    public static void switchPush(Context context, boolean on) {
        PushClient.setEnabled(on);
    }

    static void onMessage(int type, String message) {
        AppLog.debug(TAG, "push " + type + ": " + message);
        if (PushCodeUtils.isSpecialType(type)) {
            EVENT_HANDLER.handlePush(type, message);
            // A fence in/out event is also the guardian's enter/leave notification.
            if (LocationPushHandler.handles(type)) {
                LOCATION_HANDLER.handlePush(type, message);
            }
        } else if (LocationPushHandler.handles(type)) {
            LOCATION_HANDLER.handlePush(type, message);
        } else if (type == HealthPushHandler.TYPE_HEALTH) {
            HEALTH_HANDLER.handlePush(type, message);
        } else if (OperationPushHandler.handles(type)) {
            OPERATION_HANDLER.handlePush(type, message);
        } else {
            RELATION_HANDLER.handlePush(type, message);
        }
    }
}
