package com.meizu.familyguard.push;

/**
 * Message types that are timeline events of a relation (kept as timeline rows), as opposed to
 * control messages about the relation itself.
 */
public final class PushCodeUtils {
    /** Intercepted call and SMS. */
    public static final int TYPE_PHONE_INTERCEPT = 8;
    public static final int TYPE_SMS_INTERCEPT = 9;
    /** App or category limit and period limit set. */
    public static final int TYPE_LIMIT = 112;
    public static final int TYPE_PERIOD_LIMIT = 116;
    /** The guarded phone entered or left a geofence. */
    public static final int TYPE_GEOFENCE_IN = 93;
    public static final int TYPE_GEOFENCE_OUT = 94;
    /** A guarded child asks to leave the relation. */
    public static final int TYPE_QUIT_REQUEST = 138;

    public static boolean isSpecialType(int type) {
        return type == TYPE_PHONE_INTERCEPT || type == TYPE_SMS_INTERCEPT || type == TYPE_LIMIT
                || type == TYPE_PERIOD_LIMIT || type == TYPE_GEOFENCE_IN || type == TYPE_GEOFENCE_OUT
                || type == TYPE_QUIT_REQUEST;
    }
}
