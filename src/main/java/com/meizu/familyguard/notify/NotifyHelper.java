/*
 * Builds and posts Android notifications for family-relation events, limit-permission requests and
 * results, app and period limit events, call and SMS interceptions, geofence crossings, remote
 * support and usage reminders. Most methods follow one path: draw a number from the shared atomic
 * counter, build NotifyActivity intents tagged with that number and an integer action code (plus
 * relation data), wrap them as PendingIntents, register the channel on Android O and later, add a
 * full-screen intent on Android P and later, then post. The drawn number doubles as the
 * notification id and is returned so callers can cancel or update it. Geofence, usage and
 * period-approach notifications use caller-supplied or fixed ids instead.
 */
package com.meizu.familyguard.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.familyguard.db.entity.LocationGeoFenceNotifyUi;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.limit.CategoryLimitActivity;
import com.meizu.familyguard.ui.limit.PackageLimitActivity;
import com.meizu.familyguard.ui.location.GeoFenceNotifyManager;
import com.meizu.familyguard.ui.timeline.entity.LimitInfoEntity;
import com.meizu.familyguard.ui.timeline.entity.PeriodLimitInfoEntity;
import com.meizu.familyguard.ui.timeline.entity.PhoneInterceptEntity;
import com.meizu.familyguard.ui.timeline.entity.SmsInterceptEntity;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.flyme.policy.sdk.CategoryManager;
import com.meizu.flyme.policy.sdk.LimitTimelineItem;
import com.meizu.flyme.policy.sdk.PeriodLimitTimelineItem;
import com.meizu.flyme.policy.sdk.PhoneInterceptTimelineItem;
import com.meizu.flyme.policy.sdk.SmsInterceptTimelineItem;
import com.meizu.sceneinfo.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lint's constant check is silenced for the whole class, so the PendingIntent flag and
 * channel-importance values below get no lint warnings.
 */
@SuppressLint("WrongConstant")
public class NotifyHelper {

    /**
     * Shared by every method in this class and by any caller of generateRequestCode; because it is
     * atomic, concurrent posts from different threads never receive the same number.
     */
    public static final AtomicInteger sNextRequestCode =
            new AtomicInteger(1);

    /**
     * Starts from 1 and increments before returning, so the first value handed out is 2. Each call
     * yields a new value; overflow past Integer.MAX_VALUE wraps to negative numbers. Values serve
     * both as PendingIntent request codes and as notification ids.
     */
    public static int generateRequestCode() {
        return sNextRequestCode.incrementAndGet();
    }

    /**
     * Every call consumes a fresh request code, so two PendingIntents built from otherwise equal
     * intents stay distinct and FLAG_UPDATE_CURRENT never overwrites the extras of an earlier
     * notification's intent.
     */
    private static PendingIntent createActivityPendingIntent(Context context, Intent intent) {
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 (S) a PendingIntent must declare its mutability; FLAG_IMMUTABLE is added
        // there, and omitting it would make getActivity throw on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, generateRequestCode(), intent, flag);
    }

    /**
     * Wraps an existing PendingIntent inside a NotifyActivity intent carrying action code 99, so
     * the tap first reaches NotifyActivity with the proxied intent in its extras. The notifier id
     * lets NotifyActivity know which notification the tap came from.
     */
    private static PendingIntent createTimedPendingIntent(Context context, int notifier, long eventId, PendingIntent intent) {
        Intent notifyIntent = NotifyActivity.createNotifyIntent(notifier, 99);
        NotifyActivity.putProxyPendingIntent(notifyIntent, intent);
        // Only positive event ids are attached; createPendingIntent passes -1 precisely so that no
        // event id extra is written.
        if (eventId > 0) {
            NotifyActivity.putEventId(notifyIntent, eventId);
        }
        return createActivityPendingIntent(context, notifyIntent);
    }

    /**
     * Proxy form without an event id; used by notifyRemoteSupport.
     */
    private static PendingIntent createPendingIntent(Context context, int notifier, PendingIntent intent) {
        return createTimedPendingIntent(context, notifier, -1, intent);
    }


    /**
     * Posts an invite with refuse and accept buttons. Three NotifyActivity intents share one
     * notifier id but differ in code: 0 for the body tap, 11 behind the refuse button and 10
     * behind the accept button; both button intents carry eventId. The notifier id is returned so
     * the caller can cancel it.
     */
    public static int notifyAntiQuitInvite(Context context, RelationUser user, long eventId, long when) {
        int notifer = generateRequestCode();
        Intent notifyIntent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifer, 0), user);

        Intent sendingIntent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifer, 11), user);
        NotifyActivity.putEventId(sendingIntent, eventId);

        Intent receivingIntent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifer, 10), user);
        NotifyActivity.putEventId(receivingIntent, eventId);

        // The single-argument builder constructor sets no channel; on O and later the channel id
        // is supplied further down, before build().
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setTimeoutAfter takes a duration in milliseconds, so the value passed as when is read as
        // how long the notification stays before the system removes it.
        builder.setContentTitle(context.getString(R.string.fg_timeline_anti_quit_title,
                        RelationUtils.getSlaveName(user)))
                .setContentIntent(createActivityPendingIntent(context, notifyIntent))
                .addAction(0, context.getString(R.string.fg_timeline_refuse), createActivityPendingIntent(context, sendingIntent))
                .addAction(0, context.getString(R.string.fg_timeline_accept), createActivityPendingIntent(context, receivingIntent))
                .setTimeoutAfter(when);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            // createNotificationChannel with an id that already exists does not add a second
            // channel, so calling this on every post is harmless. IMPORTANCE_MAX lets the
            // notification appear as a heads-up.
            NotificationChannel channel = new NotificationChannel("familygurad_relation_notify_id",
                    context.getString(R.string.fg_family_members), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        // The full-screen intent gets its own PendingIntent built from the same notifyIntent,
        // which consumes another request code, so it does not share identity with the content
        // intent.
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, notifyIntent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();

        manager.notify(notifer, notification);
        return notifer;
    }

    /**
     * Tells the other side that the anti-quit request was accepted; one body intent with code 0
     * and no action buttons.
     */
    public static int notifyAntiQuitAccepted(Context context, RelationUser user) {
        int notifer = generateRequestCode();
        Intent notifyIntent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifer, 0), user);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.fg_timeline_anti_quit_accept))
                .setContentText(context.getString(
                        R.string.fg_timeline_anti_quit_accept_summary, RelationUtils.getMasterName(user)))
                .setContentIntent(createActivityPendingIntent(context, notifyIntent));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            // Same channel id as the other relation notifications but a different display name;
            // the system keeps one channel for this id.
            NotificationChannel channel = new NotificationChannel("familygurad_relation_notify_id",
                    context.getString(R.string.fg_digital_health), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, notifyIntent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();
        // Assigning rather than OR-ing replaces whatever flags build() set with FLAG_AUTO_CANCEL
        // alone, so the notification is dismissed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        manager.notify(notifer, notification);
        return notifer;
    }

    /**
     * Refusal notice. The text uses the second entry (index 1) of the master role's pronoun
     * resources, so RoleInfo.forType must return a role whose pronounRes has at least two entries.
     */
    public static int notifyAntiQuitRefused(Context context, RelationUser user) {
        int notifer = generateRequestCode();
        Intent notifyIntent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifer, 0), user);

        RoleInfo role = RoleInfo.forType(user.masterRole);

        // The channel id is given up front here, and setPriority(MAX) covers devices below O,
        // where channels do not exist and priority alone decides heads-up display.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "familygurad_relation_notify_id");
        builder.setContentTitle(context.getString(
                        R.string.fg_timeline_anti_quit_refuse, RelationUtils.getMasterName(user)))
                .setContentText(context.getString(
                        R.string.fg_notify_quite_ask, context.getString(role.pronounRes[1])))
                .setContentIntent(createActivityPendingIntent(context, notifyIntent))
                .setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(R.drawable.fg_status_icon);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_relation_notify_id",
                    context.getString(R.string.fg_family_members), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
        }
        // On P and later the channel id is set again to the same value; the full-screen intent
        // reuses notifyIntent with a new request code.
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, notifyIntent), true);
            builder.setChannelId("familygurad_relation_notify_id");
        }
        builder.setAutoCancel(true);
        Notification notification = builder.build();

        manager.notify(notifer, notification);
        return notifer;
    }

    /**
     * Title is the slave's name with the caller's content appended directly, with no separator.
     * The body tap and the single action button both open code 53 with the same intent, each
     * wrapped in its own PendingIntent. The value passed as when is used as a timeout duration.
     */
    public static int notifyAntiChangeTimeUsage(Context context, RelationUser user, String content, String summary, long when) {
        int notifer = generateRequestCode();

        Intent notifyIntent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifer, 53), user);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(RelationUtils.getSlaveName(user) + content)
                .setContentText(summary)
                .setContentIntent(createActivityPendingIntent(context, notifyIntent))
                .addAction(0, context.getString(R.string.fg_timeline_anti_change_time_usage), createActivityPendingIntent(context, notifyIntent))
                .setTimeoutAfter(when);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_relation_notify_id",
                    context.getString(R.string.fg_family_members), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, notifyIntent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        manager.notify(notifer, notification);
        return notifer;
    }

    /**
     * Shared by the phone and SMS intercept entry points. The action opens code 21 when the number
     * is already blacklisted (button text offers restoring) and 20 otherwise (button offers
     * blacklisting). It carries the event id, the phone number and the source (1 from calls, 2
     * from SMS), and is posted on the risk-warning channel.
     */
    private static int notifyInterceptEvent(Context context, RelationUser user, long timeout, long eventId, String phone, boolean blacklist, int source, String title, String description) {
        int notifier = generateRequestCode();

        Intent notifyIntent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifier, 0), user);

        Intent action = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(
                notifier,
                blacklist ? 21 : 20), user);
        NotifyActivity.putEventId(action, eventId);
        NotifyActivity.putNumber(action, phone);
        NotifyActivity.putFrom(action, source);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(description)
                .setContentIntent(createActivityPendingIntent(context, notifyIntent))
                .addAction(0,
                        context.getString(blacklist ? R.string.fg_timeline_restore_blacklist : R.string.fg_timeline_blacklist),
                        createActivityPendingIntent(context, action))
                .setTimeoutAfter(timeout);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_risk_notify_id",
                    context.getString(R.string.fg_risk_warning), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, notifyIntent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();

        manager.notify(notifier, notification);
        return notifier;
    }

    /**
     * Unlike the other methods, request codes come from the caller's NotifyIds rather than the
     * shared counter. With FLAG_UPDATE_CURRENT, a later geofence notification that reuses the same
     * ids replaces the extras of earlier PendingIntents with identical intents. The notification
     * id is also caller-supplied, and nothing is returned.
     */
    public static void notifyGeoFence(Context context, LocationGeoFenceNotifyUi ui, int notificationId, GeoFenceNotifyManager.NotifyIds ids) {
        Intent intent;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Equivalent to createActivityPendingIntent's flags, computed once because several
        // getActivity calls below share it.
        final int flag = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title;
        // 93 marks entering the fence, anything else leaving it
        if (ui.fenceType == PushCodeUtils.TYPE_GEOFENCE_IN) {
            // On entering, the variable named enterText holds ids.leaveText. Content and location
            // action use the same request code and the same intent, so they resolve to one
            // PendingIntent, opening code 2 with ui.endTime as event id.
            int enterText = ids.leaveText;
            intent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notificationId, 2), ui);
            NotifyActivity.putEventId(intent, ui.endTime);
            title = context.getString(R.string.fg_notify_geofence_enter, RelationUtils.getSlaveName(ui), ui.fenceName);
            builder.setContentTitle(title)
                    .setContentIntent(PendingIntent.getActivity(context, enterText, intent, flag))
                    .addAction(0, context.getString(R.string.fg_notify_action_location),
                            PendingIntent.getActivity(context, enterText, intent, flag));
        } else {
            // On leaving, the body tap and the location button open code 1 under request code
            // leaveText, while the ignore button opens code 3 under request code enterText; the
            // different request codes keep these PendingIntents apart.
            int enterText = ids.enterText;
            int leaveText = ids.leaveText;
            intent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notificationId, 1), ui);
            NotifyActivity.putEventId(intent, ui.endTime);
            Intent notify = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notificationId, 3), ui);
            NotifyActivity.putEventId(notify, ui.endTime);
            title = context.getString(R.string.fg_notify_geofence_exit, RelationUtils.getSlaveName(ui), ui.fenceName);
            builder.setContentTitle(title)
                    .setContentIntent(PendingIntent.getActivity(context, leaveText, intent, flag))
                    .addAction(0, context.getString(R.string.fg_notify_action_ignore),
                            PendingIntent.getActivity(context, enterText, notify, flag))
                    .addAction(0, context.getString(R.string.fg_notify_action_location),
                            PendingIntent.getActivity(context, leaveText, intent, flag));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_geo_fence_notify_id",
                    context.getString(R.string.fg_security_zone), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            // Uses ids.leaveText and the branch's intent, so the full-screen intent matches the
            // content intent in both branches instead of creating a new one.
            builder.setFullScreenIntent(PendingIntent.getActivity(context, ids.leaveText, intent, flag), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        // Auto-cancel is set through the builder, so unlike the FLAG_AUTO_CANCEL assignments
        // elsewhere, the other flags from build() are kept.
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        manager.notify(notificationId, notification);
    }

    /**
     * Confirms a successful QR-code pairing. The description uses the master role's first pronoun
     * (index 0). Body tap and the open-app button share one intent with code 0, wrapped twice.
     */
    public static int notifyQrcodeSuccess(Context context, RelationUser user) {
        int notifer = generateRequestCode();
        String title, text;
        RoleInfo role = RoleInfo.forType(user.masterRole);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        title = context.getString(R.string.fg_notify_qrcode_success,
                RelationUtils.getMasterName(user));
        builder.setContentTitle(title);
        text = context.getString(R.string.fg_notify_qrcode_success_desc,
                context.getString(role.pronounRes[0]));
        builder.setContentText(text);
        Intent intent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifer, 0), user);
        builder.setContentIntent(createActivityPendingIntent(context, intent));
        builder.addAction(0, context.getString(R.string.fg_notify_action_open_app),
                createActivityPendingIntent(context, intent));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_relation_notify_id",
                    context.getString(R.string.fg_family_members), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, intent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();

        manager.notify(notifer, notification);
        return notifer;
    }

    /**
     * Posts a usage reminder that the caller routes through its own PendingIntent. type 2 uses the
     * notify-only strings, type 1 the time-warning strings and any other value the close-app
     * strings. For non-category targets the app name replaces categoryName and the category suffix
     * is an empty string.
     */
    public static void notifyUsageSummary(Context context, boolean isCategory, String categoryName, String appName, long usageTime, int type, long admin, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!isCategory) {
            categoryName = appName;
        }
        // The duration shown in the type-1 title is always formatted from a fixed 60,000 ms (one
        // minute), whatever usageTime holds.
        String duration = DateTimeUtils.formatDurationDetail(context, 60 * 1000, true);
        String title, text;
        if (type == 2) {
            title = context.getString(R.string.us_usage_notify_only_title, categoryName, isCategory ? context.getString(R.string.us_notify_category) : "");
            text = context.getString(R.string.us_notify_only_message);
        } else if (type == 1) {
            title = context.getString(R.string.us_notify_title, categoryName, isCategory ? context.getString(R.string.us_notify_category) : "", duration);
            text = context.getString(R.string.us_usage_notify_message);
        } else {
            title = context.getString(R.string.us_notify_close_title, isCategory ? context.getString(R.string.us_most_frequently_used_category) : context.getString(R.string.us_most_frequently_used_app));
            text = context.getString(R.string.us_notify_close_usage_message, categoryName, isCategory ? context.getString(R.string.us_notify_category) : "");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.fg_status_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_digital_wellbeing_notify_id", context.getString(R.string.fg_digital_health), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }

        // The android.substName extra is the platform's substitute app name key, so the
        // notification header shows the usage-statistics label instead of the app name when admin
        // is -1.
        if (admin == -1) {
            Bundle extras = new Bundle();
            extras.putString("android.substName", context.getText(R.string.us_usage_statistics).toString());
            builder.addExtras(extras);
        }
        Notification notification = builder.build();
        // Fixed id 0: each usage summary replaces the previous one, and notifyPeriodApproach posts
        // with the same id, so the two kinds also replace each other.
        manager.notify(0, notification);
    }

    /**
     * result 1 means the limit permission was accepted: title only, and the open-app button goes
     * to code 0 like the body tap. Any other value is treated as refused: a description is added
     * and the button opens code 32, offering to ask again.
     */
    public static int notifyLimitPermissionResult(Context context, RelationUser user, int result) {
        int notifier = generateRequestCode();
        Intent notifyIntent, actionIntent;
        notifyIntent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notifier, 0), user);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (result == 1) {
            builder.setContentTitle(context.getString(R.string.fg_salve_timeline_limit_permission_acept, RelationUtils.getSlaveName(user)));
            actionIntent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notifier, 0), user);
            builder.addAction(0, context.getString(R.string.fg_notify_action_open_app), createActivityPendingIntent(context, actionIntent));
        } else {
            builder.setContentTitle(context.getString(R.string.fg_salve_timeline_limit_permission_refuse, RelationUtils.getSlaveName(user)));
            builder.setContentText(context.getString(R.string.fg_salve_timeline_limit_permission_refuse_desc));
            actionIntent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notifier, 32), user);
            builder.addAction(0, context.getString(R.string.fg_notify_action_request_again), createActivityPendingIntent(context, actionIntent));
        }
        builder.setContentIntent(createActivityPendingIntent(context, notifyIntent));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_digital_wellbeing_notify_id",
                    context.getString(R.string.fg_digital_health), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, notifyIntent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        manager.notify(notifier, notification);
        return notifier;
    }

    /**
     * Asks for limit permission with refuse (code 31) and accept (code 30) buttons, both carrying
     * action.id as event id. The description picks the child variant when the slave role is a
     * child. action.lastModify is passed as the timeout duration.
     */
    public static int notifyLimitPermissionRequest(Context context, RelationUser user, RelationBase action) {
        int notifier = generateRequestCode();
        Intent notifyIntent, acceptIntent, refuseIntent;
        notifyIntent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notifier, 0), user);
        refuseIntent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notifier, 31), user);
        NotifyActivity.putEventId(refuseIntent, action.id);
        acceptIntent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notifier, 30), user);
        NotifyActivity.putEventId(acceptIntent, action.id);

        boolean isChild = RoleInfo.isChild(user.slaveRole);
        String desc = context.getString(isChild ? R.string.fg_salve_timeline_limit_permission_desc_child : R.string.fg_salve_timeline_limit_permission_desc);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The channel id is set unconditionally in the chain; the compat builder only applies it
        // where channels exist, and on O and later the channel is created below before posting.
        builder.setContentTitle(context.getString(R.string.fg_salve_timeline_limit_permission, RelationUtils.getMasterName(user)))
                .setContentText(desc)
                .setChannelId("familygurad_digital_wellbeing_notify_id")
                .setContentIntent(createActivityPendingIntent(context, notifyIntent))
                .addAction(0, context.getString(R.string.fg_timeline_refuse), createActivityPendingIntent(context, refuseIntent))
                .addAction(0, context.getString(R.string.fg_timeline_accept), createActivityPendingIntent(context, acceptIntent))
                .setTimeoutAfter(action.lastModify);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_digital_wellbeing_notify_id",
                    context.getString(R.string.fg_digital_health), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, notifyIntent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        manager.notify(notifier, notification);
        return notifier;
    }


    /**
     * entity.type 1 points the details intent at the category limit screen; any other type points
     * it at the package limit screen, where a package missing from PackageUtils gives a null app
     * name. The details button is proxied through code 99 with action.id, so NotifyActivity sees
     * the event before the target screen opens.
     */
    public static int notifyAppLimitReached(Context context, RelationUser user, RelationBase action, LimitInfoEntity entity) {
        int notifier = generateRequestCode();
        Intent intent = RelationUtils.putRelation(NotifyActivity.createNotifyIntent(notifier, 0), user);
        Intent clickIntent;
        if (entity.type == 1) {
            int categoryId = entity.categoryId;
            // The category display name comes from a string resource looked up by id, so
            // categoryId must be one CategoryManager knows.
            clickIntent = CategoryLimitActivity.createIntent(context, 0, categoryId, context.getString(CategoryManager.getCategoryNameRes(categoryId)));
        } else {
            PackageUtils.AppInfo info = PackageUtils.getInstance(context).getAppInfo(entity.packageName);
            String appName = info == null ? null : info.label;
            clickIntent = PackageLimitActivity.createIntent(context, 0, entity.packageName, appName);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.fg_status_icon)
                .setContentTitle(LimitTimelineItem.buildLimitTitle(context, user, entity))
                .setContentText(LimitTimelineItem.buildLimitSummary(context, user, entity))
                .setContentIntent(createActivityPendingIntent(context, intent))
                .addAction(0, context.getString(R.string.fg_notify_action_view_Details),
                        createTimedPendingIntent(context, notifier, action.id, createActivityPendingIntent(context, clickIntent)))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_digital_wellbeing_notify_id",
                    context.getString(R.string.fg_digital_health), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, intent), true);
        }
        // Small icon and auto-cancel were set in the builder chain, so no flag assignment follows
        // build() here.
        manager.notify(notifier, builder.build());
        return notifier;
    }


    /**
     * Same structure and type values as notifyUsageSummary, but uses the period-specific title and
     * message strings. Only type 1 formats the one-minute duration.
     */
    public static void notifyPeriodApproach(Context context, boolean isCategory, String categoryName, String appName, int type, long admin, PendingIntent intent) {
        Log.d("NotifyHelper", "notifyPeriodApproach isCategory" + isCategory + " categoryName = " + categoryName + " appLabel = " + appName + " type = " + type + " admin = " + admin);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!isCategory) {
            categoryName = appName;
        }
        String title, text;
        if (type == 2) {
            title = context.getString(R.string.us_period_notify_only_title, categoryName, isCategory ? context.getString(R.string.us_notify_category) : "");
            text = context.getString(R.string.us_notify_only_message);
        } else if (type == 1) {
            String duration = DateTimeUtils.formatDurationDetail(context, 60 * 1000, true);
            title = context.getString(R.string.us_notify_title, categoryName, isCategory ? context.getString(R.string.us_notify_category) : "", duration);
            text = context.getString(R.string.us_period_notify_message);
        } else {
            title = context.getString(R.string.us_notify_close_title, isCategory ? context.getString(R.string.us_most_frequently_used_category) : context.getString(R.string.us_most_frequently_used_app));
            text = context.getString(R.string.us_notify_close_period_message, categoryName, isCategory ? context.getString(R.string.us_notify_category) : "");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.fg_status_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_digital_wellbeing_notify_id", context.getString(R.string.fg_digital_health), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (admin == -1) {
            Bundle extras = new Bundle();
            extras.putString("android.substName", context.getText(R.string.us_usage_statistics).toString());
            builder.addExtras(extras);
        }
        Notification notification = builder.build();
        // Shares fixed id 0 with notifyUsageSummary, so a period reminder replaces any visible
        // usage reminder and the other way round.
        manager.notify(0, notification);
    }

    /**
     * Period-limit counterpart of notifyAppLimitReached, with the same type 1 category / other
     * package split and the same proxied details action keyed by action.id.
     */
    public static int notifyPeriodLimitReached(Context context, RelationUser user, RelationBase action, PeriodLimitInfoEntity entity) {

        int notifier = generateRequestCode();
        Intent intent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifier, 0), user);
        Intent clickIntent;
        if (entity.type == 1) {
            // categoryId is narrowed to int for both the intent and the resource lookup; values
            // outside the int range would be truncated.
            clickIntent = CategoryLimitActivity.createIntent(context, 0, (int) entity.categoryId, context.getString(CategoryManager.getCategoryNameRes((int) entity.categoryId)));
        } else {
            PackageUtils.AppInfo info = PackageUtils.getInstance(context).getAppInfo(entity.packageName);
            String appName = info == null ? null : info.label;
            clickIntent = PackageLimitActivity.createIntent(context, 0, entity.packageName, appName);
        }

        // A null user counts as not a child, so the summary uses the adult wording; the other uses
        // of user on this path are not guarded here.
        boolean isChild = (user == null) ? false : RoleInfo.isChild(user.slaveRole);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.fg_status_icon)
                .setContentTitle(PeriodLimitTimelineItem.buildPeriodTitle(context, user, entity))
                .setContentText(PeriodLimitTimelineItem.buildPeriodSummary(entity, isChild))
                .setContentIntent(createActivityPendingIntent(context, intent))
                .addAction(0, context.getString(R.string.fg_notify_action_view_Details),
                        createTimedPendingIntent(context, notifier, action.id, createActivityPendingIntent(context, clickIntent)))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_digital_wellbeing_notify_id",
                    context.getString(R.string.fg_digital_health), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, intent), true);
        }
        manager.notify(notifier, builder.build());
        return notifier;
    }


    /**
     * Title and summary come from the call timeline item builders; source 1 marks the event as a
     * call in the action intent, and when is passed on as the timeout duration.
     */
    public static int notifyPhoneIntercept(Context context, RelationUser user, long eventId, String phone, boolean blacklist, PhoneInterceptEntity entity, long when) {
        String title = PhoneInterceptTimelineItem.buildCallTitle(context, user, entity);
        String description = PhoneInterceptTimelineItem.buildCallSummary(context, user, entity);
        return notifyInterceptEvent(context, user, when, eventId, phone, blacklist, 1, title, description);
    }


    /**
     * result 2 is treated as rejection; any other value as agreement. Both texts use the third
     * pronoun (index 2) of the slave role, lowercased with the default locale, so pronounRes needs
     * at least three entries.
     */
    public static int notifyRelationInviteResult(Context context, int result, RelationUser user) {
        int notifier = generateRequestCode();
        String title, content;
        RoleInfo role = RoleInfo.forType(user.slaveRole);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (result == 2) {
            title = context.getString(R.string.fg_notify_relation_invite_reject, RelationUtils.getSlaveName(user));
            builder.setContentTitle(title);
            content = context.getString(R.string.fg_notify_quite_ask,
                    context.getString(role.pronounRes[2]).toLowerCase());
            builder.setContentText(content);
        } else {
            title = context.getString(R.string.fg_notify_relation_invite_agree, RelationUtils.getSlaveName(user));
            builder.setContentTitle(title);
            builder.setContentText(context.getString(R.string.fg_notify_relation_invite_agree_des,
                    context.getString(role.pronounRes[2]).toLowerCase()));
        }
        Intent intent = RelationUtils.putRelation(
                NotifyActivity.createNotifyIntent(notifier, 0), user);
        builder.setContentIntent(createActivityPendingIntent(context, intent));
        builder.addAction(0, context.getString(R.string.fg_notify_action_open_app), createActivityPendingIntent(context, intent));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_relation_notify_id",
                    context.getString(R.string.fg_family_members), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, intent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();

        manager.notify(notifier, notification);
        return notifier;
    }

    /**
     * The role test uses the top-level com.meizu.familyguard.RelationUtils, not the ui.common one
     * imported above. When it reports a child, the title names the master; otherwise it names the
     * slave.
     */
    public static int notifyRelationQuit(Context context, RelationUser user) {
        int notifier = generateRequestCode();
        String title, content;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (com.meizu.familyguard.RelationUtils.isChild(user)) {
            title = context.getString(R.string.fg_notify_relation_quite_salve, RelationUtils.getMasterName(user));
            builder.setContentTitle(title);
        } else {
            title = context.getString(R.string.fg_notify_relation_quite_master, RelationUtils.getSlaveName(user));
            builder.setContentTitle(title);
        }

        // No relation data is attached here, so NotifyActivity receives only the notifier id and
        // code 0.
        Intent intent = NotifyActivity.createNotifyIntent(notifier, 0);
        builder.setContentIntent(createActivityPendingIntent(context, intent));
        builder.addAction(0, context.getString(R.string.fg_notify_action_open_app), createActivityPendingIntent(context, intent));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_relation_notify_id",
                    context.getString(R.string.fg_family_members), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(createActivityPendingIntent(context, intent), true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();

        manager.notify(notifier, notification);
        return notifier;
    }

    /**
     * The caller's PendingIntent is proxied through code 99 without an event id, and that one
     * proxy serves as body tap, the quit button labelled by quitText and, on P and later, the
     * full-screen intent. Posted on its own remote-support channel.
     */
    public static int notifyRemoteSupport(Context context, String title, String desc, PendingIntent intent, String quitText) {
        int notifier = generateRequestCode();
        PendingIntent curIntent = createPendingIntent(context, notifier, intent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(desc)
                .setContentIntent(curIntent)
                .addAction(0, quitText, curIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int curSdkVersion = Build.VERSION.SDK_INT;
        if (curSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("familygurad_remote_support_notify_id",
                    context.getString(R.string.fg_remote_support), NotificationManager.IMPORTANCE_MAX);
            manager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }
        if (curSdkVersion >= Build.VERSION_CODES.P) {
            builder.setFullScreenIntent(curIntent, true);
        }
        builder.setSmallIcon(R.drawable.fg_status_icon);
        Notification notification = builder.build();

        manager.notify(notifier, notification);
        return notifier;
    }


    /**
     * SMS counterpart of notifyPhoneIntercept: same shared builder, with source 2 and titles from
     * the SMS timeline item.
     */
    public static int notifySmsIntercept(Context context, RelationUser user, long eventId, String phone, boolean blacklist, SmsInterceptEntity entity, long when) {
        String title = SmsInterceptTimelineItem.buildSmsTitle(context, user, entity);
        String description = SmsInterceptTimelineItem.buildSmsSummary(context, user, entity);
        return notifyInterceptEvent(context, user, when, eventId, phone, blacklist, 2, title, description);
    }
}
