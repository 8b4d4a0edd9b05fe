package com.meizu.familyguard.ui.relation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.push.PushUtils;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.main.MainUiInitFragment;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PushClient;
import com.meizu.sceneinfo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two phones in one test: one server stand-in, the device switched by its IMEI/IMSI, the local
 * database cleared when the other phone's app runs (or kept per phone: switchTo). Services the app
 * starts (TaskService) are handed to one service instance as the system would.
 */
public final class Devices {
    public static final String PARENT = "13800000001";
    public static final String CHILD = "13800000002";
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServerStandIn server;
    private TaskService service;
    private final Map<String, List<Object[]>> kept = new HashMap<>();
    private static int startId;

    public Devices() throws IOException {
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // Pushes come when the test polls for them (pollNow), not from the stand-in's own thread.
        System.setProperty("fg.pushInterval", "0");
        // A push client left registered by an earlier test would lend its id to this test's first phone:
        // unregistered, it waits for this test's app start.
        PushClient.register(null, null);
        // The phone's wellbeing service, which the app binds (device admin, limits).
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, DigitalWellbeingService.class),
                Robolectric.buildService(DigitalWellbeingService.class, bind).create().get().onBind(bind));
        clearDatabase();
    }

    public void close() {
        // Lets the work the last steps started reach the main thread (service connections) before the next test.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            deliver();
            idle();
        }
        server.stop();
        // fg.pushInterval stays 0: a start still running registers its push without polling on its own.
        System.clearProperty("fg.server");
    }

    public void on(String imei, String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(imei);
        shadowOf(tm).setSubscriberId(imsi);
    }

    public void parent() {
        on("imei-parent", "imsi-parent");
    }

    public void child() {
        on("imei-child", "imsi-child");
    }

    public void clearDatabase() {
        onIo(() -> FamilyGuardDatabase.getInstance().clearAllTables());
    }

    /**
     * Hands the device to the other phone, each phone keeping its own storage: this phone's rows
     * are put aside and the other phone's put back (none on its first turn).
     */
    public void switchTo(String imei, String imsi) {
        String current = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        onIo(() -> {
            FamilyGuardDatabase database = FamilyGuardDatabase.getInstance();
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            List<String> tables = new ArrayList<>();
            try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%'"
                    + " AND name NOT IN ('room_master_table', 'android_metadata')")) {
                while (c.moveToNext()) {
                    tables.add(c.getString(0));
                }
            }
            List<Object[]> rows = new ArrayList<>();
            for (String table : tables) {
                try (Cursor c = db.query("SELECT * FROM `" + table + "`")) {
                    while (c.moveToNext()) {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(c, values);
                        rows.add(new Object[]{table, values});
                    }
                }
            }
            kept.put(current, rows);
            database.runInTransaction(() -> {
                for (String table : tables) {
                    db.delete(table, null, null);
                }
                for (Object[] row : kept.getOrDefault(imei, new ArrayList<>())) {
                    db.insert((String) row[0], SQLiteDatabase.CONFLICT_REPLACE, (ContentValues) row[1]);
                }
            });
        });
        on(imei, imsi);
        // The other phone's push client: it registers anew (as its app's start does) under its own id.
        PushUtils.register(app);
    }

    /** The last SMS the server sent to the phone, matched against the regex (group 1). */
    public String sms(String phone, String regex) {
        List<String> sent = server.sentSms();
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    /** Signs the phone in on the server (this device), outside the app. */
    public void signIn(String phone) {
        LimitApiService.get().requestCode(phone).blockingFirst();
        String code = sms(phone, "sign-in code (\\d+)");
        LimitApiService.get().loginBySms(phone, code).flatMap(e -> LimitApiService.get().bindPhone(phone)).blockingFirst();
    }

    /** On the server only: the parent invites the child's number and the child accepts the link on its phone. */
    public long linkByPhone() {
        child();
        signIn(CHILD);
        parent();
        signIn(PARENT);
        String id = LimitApiService.get().inviteSalveByPhone("imsi-parent", PARENT, null, null, CHILD, 51, 2, "kid", "dad")
                .blockingFirst().value;
        child();
        LimitApiService.get().acceptInvitation(true, sms(CHILD, "/ic/(\\w+)"), null, null, null, null, null).blockingFirst();
        return Long.parseLong(id);
    }

    /** The parent signed in on the server and its SMS-code account stored on this (the parent's) phone. */
    public void signedInParent() {
        parent();
        signIn(PARENT);
        Account account = new Account(2, 1);
        account.phone = PARENT;
        account.imei = "imei-parent";
        onIo(() -> FamilyGuardDatabase.getInstance().getAccountDao().insert(account));
    }

    /** The device's own account has asked the server for its relations and found none. */
    public boolean deviceSignedOut() {
        Account account = onIo(() -> FamilyGuardDatabase.getInstance().getAccountDao().findByImei(
                ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getImei(), Account.GROUP_B_TYPES));
        return account != null && account.status == -1;
    }

    /**
     * The signed-out device's start has finished signing in: the IMEI token run and the SIM
     * check it falls back to (two LoginTask runs). A SIM check left running would sign out
     * the accounts a later step signs in.
     */
    public boolean startSignInDone() {
        return ShadowLog.getLogsForTag("TaskService").stream()
                .filter(log -> log.msg.startsWith("--- LoginTask(") && log.msg.contains("PROCESS COST")).count() >= 2;
    }

    /** The launcher start with the consent dialog accepted. */
    public ActivityController<FamilyGuardActivity> launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The main screen started by the intent, the consent dialog accepted. */
    public ActivityController<FamilyGuardActivity> launch(Intent launch) {
        ActivityController<FamilyGuardActivity> controller = Robolectric.buildActivity(FamilyGuardActivity.class, launch).setup();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return controller;
    }

    /** The child's phone starts signed out, its start's sign-in finished (see startSignInDone). */
    public ActivityController<FamilyGuardActivity> launchSignedOutChild() {
        child();
        ActivityController<FamilyGuardActivity> child = launch();
        waitFor(() -> main(child.get()) instanceof MainUiInitFragment && deviceSignedOut() && startSignInDone());
        return child;
    }

    public static Fragment main(FamilyGuardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The push stand-in delivers what the server queued for this device (off the main thread, as a
     * push service does, while the main thread runs: a handler may wait for a service binding), once
     * the app's start after consent has registered the phone.
     */
    public void poll() {
        waitFor(Devices::pushRegistered);
        CompletableFuture<Integer> polled = CompletableFuture.supplyAsync(() -> onIo(PushClient::pollNow));
        waitFor(polled::isDone);
        polled.join();
    }

    /** The app's background start has registered this phone with the push stand-in. */
    private static boolean pushRegistered() {
        try {
            Field listener = PushClient.class.getDeclaredField("listener");
            listener.setAccessible(true);
            return listener.get(null) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the services started so far to the service, as the system would. */
    public void deliver() {
        service = deliver(service);
    }

    /** Hands the app's started TaskService calls to the service (made on the first); returns it. */
    public static TaskService deliver(TaskService service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !TaskService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(TaskService.class).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        return service;
    }

    /** Runs the main looper and the started services until the condition holds (10 s at most). */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            deliver();
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Room refuses the main thread. */
    public static <T> T onIo(java.util.concurrent.Callable<T> work) {
        Object[] out = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                out[0] = work.call();
            } catch (Exception e) {
                out[0] = e;
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (out[0] instanceof Exception) {
            throw new AssertionError((Exception) out[0]);
        }
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    public static void onIo(Runnable work) {
        onIo(() -> {
            work.run();
            return null;
        });
    }
}
