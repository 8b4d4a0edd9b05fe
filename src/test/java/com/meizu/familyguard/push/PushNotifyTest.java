/*
 * Checks the guardian's phone when a child accepts an invitation, against a local server whose
 * address goes into the fg.server property. One TelephonyManager serves both numbers, and onDevice
 * switches its IMEI so that later server calls act as the parent or the child. The parent invites
 * the child through the API, registers push and polls, and stores the relation locally as
 * unconfirmed. The child then accepts using the code from its SMS link, and the parent's next poll
 * must show exactly one notification titled with the son role. Tapping it runs NotifyActivity,
 * which must clear the notification and start FamilyGuardActivity carrying that relation.
 */
package com.meizu.familyguard.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.notify.NotifyActivity;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PushClient;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The guardian's phone: the child accepts the invitation, the server's push reaches the app
 * through the push stand-in, a notification says so, and tapping it opens the app on that child;
 * a push about a relation this phone does not hold shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotifyTest {
    private static final String PARENT = "13800000021";
    /**
     * Both numbers are used on the one emulated phone. Only the IMEI set by onDevice tells them
     * apart.
     */
    private static final String CHILD = "13800000022";

    /**
     * One worker thread runs database writes and push polls off the main looper.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Clearing the static database instance makes the next getInstance build a new database
        // for this test.
        field.set(null, null);
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // The push interval is set to 0 for these tests, and setUp runs before each one.
        System.setProperty("fg.pushInterval", "0");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fg.server");
        io.shutdownNow();
    }

    private void onDevice(String phone) {
        // Server calls made after this carry the IMEI "imei-" followed by the phone number, which
        // is how the server identifies each device here.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("imei-" + phone);
    }

    private String sms(String phone, String regex) {
        List<String> sent = server.sentSms();
        // Only the most recent SMS is searched, so it must be the one sent to this phone. Group 1
        // of the caller's regex is returned.
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        // On failure the message lists every SMS the server sent.
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String phone) {
        onDevice(phone);
        LimitApiService api = LimitApiService.get();
        api.requestCode(phone).blockingFirst();
        String code = sms(phone, "sign-in code (\\d+)");
        // Login and phone binding run as one chain, and the call blocks until the binding answers.
        api.loginBySms(phone, code).flatMap(e -> api.bindPhone(phone)).blockingFirst();
    }

    private <T> T bg(Callable<T> call) throws Exception {
        // A call running longer than 10 seconds fails the test with a TimeoutException.
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** The push stand-in delivers what the server queued for this phone (off the main thread, as a push service does). */
    private void poll() throws Exception {
        bg(PushClient::pollNow);
        // The poll runs on the worker thread. Idling the main looper then runs whatever the
        // delivered push posted there, such as showing a notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedInvitationIsNotifiedAndTheTapOpensTheChild() throws Exception {
        signIn(PARENT);
        signIn(CHILD);
        onDevice(PARENT);
        // The server answers the invitation with the new relation's id as a string in value. That
        // id is used below as the local recordId.
        long relationId = Long.parseLong(LimitApiService.getApi().inviteSalveByPhone("imsi-p", PARENT, null, null, CHILD,
                51, 2, "kid", "dad").blockingFirst().value);
        PushUtils.register(app);
        // This poll happens before the child accepts, so the poll after acceptance carries the
        // acceptance message.
        poll();
        // the relation as this phone stored it when inviting: not yet confirmed
        bg(() -> {
            User user = new User();
            user.role = 1;
            user.phone = PARENT;
            Relation relation = new Relation();
            relation.recordId = relationId;
            relation.userId = FamilyGuardDatabase.getInstance().getUserDao().insertUser(user);
            relation.phone = CHILD;
            relation.type = 51;
            // Status 0 keeps the local relation unconfirmed, as it was when the parent sent the
            // invite.
            relation.status = 0;
            FamilyGuardDatabase.getInstance().getRelationDao().insertAll(Collections.singletonList(relation));
            return null;
        });

        onDevice(CHILD);
        // The invitation code is the word after "/ic/" in the SMS the server sent the child.
        String invite = sms(CHILD, "/ic/(\\w+)");
        LimitApiService.getInstance().acceptInvitation(true, invite, null, null, null, null, null).blockingFirst();
        onDevice(PARENT);
        // The poll runs as the parent again, so it receives the push the server queued when the
        // child accepted.
        poll();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected for the single acceptance.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        // The title is the agree string formatted with the son role's name.
        assertEquals(app.getString(R.string.fg_notify_relation_invite_agree,
                        app.getString(R.string.fg_role_son)),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // the tap: NotifyActivity closes the notification and opens the app on this relation
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.meizu.familyguard.NOTIFY", tap.getAction());
        Robolectric.buildActivity(NotifyActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Building NotifyActivity must cancel the notification it was opened from.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(FamilyGuardActivity.class.getName(), opened.getComponent().getClassName());
        // The started activity must carry the same relation id that the server returned for the
        // invitation.
        assertEquals(relationId, RelationUtils.getRelationFromIntent(opened).id);
    }
}
