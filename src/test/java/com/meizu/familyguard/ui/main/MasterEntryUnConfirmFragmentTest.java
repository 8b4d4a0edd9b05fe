/*
 * A guardian signs in against the server started in setUp, invites a child by phone through
 * LimitApiService, and the pending relation is synced into the database by RelationTask on a
 * worker thread. MasterEntryUnConfirmFragment then shows that relation inside a bare
 * AppCompatActivity. RxJava's computation scheduler is swapped for a TestScheduler, so the
 * re-invite countdown advances only when a test moves that clock. UI taps are followed by draining
 * the main looper, and await polls conditions that depend on the server or background work.
 * tearDown stops the server, resets RxJava, and closes and clears the database singleton.
 */
package com.meizu.familyguard.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.task.RelationTask;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The guardian's page of an invite the child has not accepted yet: dial, re-invite after 60 s, SMS help, cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MasterEntryUnConfirmFragmentTest {
    private static final String PARENT = "13800000001";
    private static final String CHILD = "13800000002";
    /**
     * Virtual clock handed to RxJava as its computation scheduler in setUp.
     */
    private final TestScheduler clock = new TestScheduler();
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private ServerStandIn server;
    private AppCompatActivity host;
    /**
     * Relation id the server returned for the invite, used to read the relation back.
     */
    private long relationId;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        // Clears the database singleton so this test opens a new one.
        Field instance = FamilyGuardDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Timers on the computation scheduler now fire only when clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The same IMSI is passed to inviteSalveByPhone below.
        shadowOf(tm).setImei("imei-parent");
        shadowOf(tm).setSubscriberId("imsi-parent");
        // Port 0 lets the server take a free port; its url goes into fg.server before the first
        // LimitApiService call.
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        LimitApiService.get().requestCode(PARENT).blockingFirst();
        // The regular expression pulls the sign-in code out of the first SMS the server recorded.
        String code = server.sentSms().get(0).replaceAll(".*sign-in code (\\d+).*", "$1");
        // Login and phone binding run in sequence and block until done, so the invite below is
        // made as a signed-in guardian.
        LimitApiService.get().loginBySms(PARENT, code).flatMap(e -> LimitApiService.get().bindPhone(PARENT)).blockingFirst();
        // The invite's value is the relation id as a decimal string.
        relationId = Long.parseLong(LimitApiService.get().inviteSalveByPhone("imsi-parent", PARENT, null, null, CHILD, 51, 2,
                "kid", "dad").blockingFirst().value);
        Account account = new Account(2, 1);
        account.phone = PARENT;
        account.imei = "imei-parent";
        // The account row is inserted before RelationTask runs, and the relation is then read back
        // by the invite's id for the fragment.
        RelationUser pending = io.submit(() -> {
            FamilyGuardDatabase.getInstance().getAccountDao().insert(account);
            new RelationTask().run(null);
            return FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relationId);
        }).get(10, TimeUnit.SECONDS);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, and idle then runs what its start posted.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MasterEntryUnConfirmFragment.newInstance(pending)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server and clearing the property keeps later tests from reaching it.
        server.stop();
        System.clearProperty("fg.server");
        RxJavaPlugins.reset();
        io.submit(() -> FamilyGuardDatabase.getInstance().close()).get(10, TimeUnit.SECONDS);
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        io.shutdownNow();
    }

    @Test
    public void reInviteWaitsSixtySecondsThenSendsTheLinkAgain() throws Exception {
        // dial() also waits until the page holds its relation.
        dial();
        TextView reInvite = host.findViewById(R.id.button3);
        // One virtual second in, the button is disabled and its label counts down; the pattern
        // accepts 5 followed by one digit, as in 59.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reInvite.isEnabled());
        assertTrue(reInvite.getText().toString(), reInvite.getText().toString().matches("Invite again \\(5\\d\\)"));
        // After 61 virtual seconds in total, the countdown is over and the plain label is back.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reInvite.isEnabled());
        assertEquals(host.getString(R.string.fg_un_confirm_btn_re_invite), reInvite.getText().toString());

        // SMS are counted before the click so the new one is found at index sent.
        int sent = server.sentSms().size();
        reInvite.performClick();
        await(() -> server.sentSms().size() > sent);
        assertTrue(server.sentSms().get(sent).contains("to " + CHILD + ": " + PARENT + " invites you"));
    }

    @Test
    public void dialSmsHelpAndCancelTheInvite() throws Exception {
        // The dial intent carries the child's number as a tel: URI.
        Intent dial = dial();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + CHILD, dial.getDataString());

        // button4 opens a dialog that must be showing after draining.
        host.findViewById(R.id.button4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // button2 asks for confirmation; after the positive button, the test waits until the
        // server lists no relations for the guardian.
        host.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> LimitApiService.get().getRelations(PARENT).blockingFirst().value.isEmpty());
    }

    /** Taps dial until the page has its relation from the database (taps before that do nothing). */
    private Intent dial() throws Exception {
        // The one-element array lets the lambda hand out the intent it found.
        Intent[] started = new Intent[1];
        await(() -> {
            // Each round clicks again and takes the next started intent; the loop ends on the
            // first non-null one.
            host.findViewById(R.id.button1).performClick();
            return (started[0] = shadowOf(host).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    private static void await(Callable<Boolean> check) throws Exception {
        // Checks every 20 ms for up to 10 s and drains the main looper between checks so posted UI
        // work runs; once the deadline passes, the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!check.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
