package com.meizu.familyguard.ui.limit;

import static com.meizu.digitalwellbeing.server.DwHarness.GAME;
import static com.meizu.digitalwellbeing.server.DwHarness.MINUTE;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.pick;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.pref;
import static com.meizu.familyguard.ui.limit.OwnPhoneLimitScreensTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.alibaba.fastjson.JSON;
import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.digitalwellbeing.server.DwHarness;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.familyguard.admin.AdminController;
import com.meizu.familyguard.admin.AdminReceiver;
import com.meizu.familyguard.admin.AdminReceiverTest;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.PeriodLimitCache;
import com.meizu.familyguard.net.entity.RawLimitInfoEntity;
import com.meizu.digitalwellbeing.server.net.category.CategoryEntity;
import com.meizu.familyguard.push.PushContentEntity;
import com.meizu.familyguard.push.PushUtils;
import com.meizu.familyguard.ui.relation.RelationPushTest;
import com.meizu.familyguard.ui.usage.LimitSlaveClient;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.ConsumerTaskCallback;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;

/** A parent sets a limit for the child's phone; the child's phone takes it from the server and enforces it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdminReceiverTest.SystemDevicePolicyManager.class)
public class ChildLimitTest {
    private static final String PARENT = "13800000031";
    private static final String CHILD = "13800000032";

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private ServerStandIn server;
    private DwHarness dw;
    private TaskService tasks;
    private int startId;
    private final List<String> tasksRun = new java.util.ArrayList<>();
    private long relationId;
    private long from;

    @Before
    public void setUp() throws Exception {
        dw = new DwHarness();
        // The device admin controller, a singleton, keeps the policy manager of the app it was made in.
        Field admin = AdminController.class.getDeclaredField("instance");
        admin.setAccessible(true);
        admin.set(null, null);
        from = System.currentTimeMillis() - 75 * MINUTE;
        assumeTrue("needs 75 minutes of today", from > dw.todayStart());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> RelationPushTest.IO);
        AppContextHolder.init(dw.app);
        newPhone();
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // Pushes come when the test polls for them.
        System.setProperty("fg.pushInterval", "0");
        dw.install(GAME, "Game").acceptConsent();
        tasks = Robolectric.buildService(TaskService.class).create().get();
        relationId = link();
    }

    @After
    public void tearDown() throws Exception {
        if (server == null) return; // skipped before the phones were set up
        // A limit sync still under way on the child's phone ends before the phone is wiped (it would
        // wait for a service that is gone, holding the sync's lock).
        settle();
        RxJavaPlugins.reset();
        server.stop();
        System.clearProperty("fg.server");
        System.clearProperty("fg.pushInterval");
        newPhone();
        io.shutdownNow();
    }

    /** The other phone: an empty family-guard database and no connection to a wellbeing service yet. */
    private void newPhone() throws Exception {
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) != null) {
            io.submit(() -> FamilyGuardDatabase.getInstance().close()).get(10, TimeUnit.SECONDS);
        }
        field.set(null, null);
        Field client = LimitSlaveClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        for (String name : dw.app.databaseList()) {
            dw.app.deleteDatabase(name);
        }
    }

    /** Waits until the app's background work (server calls, syncs) has run out. */
    private void settle() throws Exception {
        until(RelationPushTest.ioRanOut()::getAsBoolean);
    }

    private void onDevice(String phone) {
        TelephonyManager tm = (TelephonyManager) dw.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("imei-" + phone);
        shadowOf(tm).setSubscriberId("imsi-" + phone);
    }

    private String sms(String phone, String regex) {
        List<String> sent = server.sentSms();
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String phone) throws Exception {
        onDevice(phone);
        LimitApiService.get().requestCode(phone).blockingFirst();
        String code = sms(phone, "sign-in code (\\d+)");
        LimitApiService.get().loginBySms(phone, code).flatMap(e -> LimitApiService.get().bindPhone(phone)).blockingFirst();
        Account account = new Account(2, 1);
        account.phone = phone;
        account.imei = "imei-" + phone;
        io.submit(() -> FamilyGuardDatabase.getInstance().getAccountDao().insert(account)).get(10, TimeUnit.SECONDS);
    }

    /** This phone takes its relations from the server. */
    private void syncRelations() throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        TaskService.syncRelationsWithCallback(dw.app, new ConsumerTaskCallback<>(done::complete, done::completeExceptionally));
        deliver();
        done.get(10, TimeUnit.SECONDS);
    }

    /** Hands the task service the work the app started, as the system would. */
    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(dw.app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TaskService.class.getName())) {
                tasksRun.add(intent.getStringExtra("keyTaskName"));
                tasks.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** The push stand-in hands this phone's app what the server queued for it. */
    private void receive() throws Exception {
        PushUtils.register(dw.app);
        io.submit(PushClient::pollNow).get(10, TimeUnit.SECONDS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The child's phone, signed in with its relations and its wellbeing service. */
    private void childPhone() throws Exception {
        newPhone();
        signIn(CHILD);
        syncRelations();
    }

    /** The child signs in on its phone, the parent on its own phone invites it, the child accepts. */
    private long link() throws Exception {
        signIn(CHILD);
        newPhone();
        signIn(PARENT);
        String id = LimitApiService.get().inviteSalveByPhone("imsi-" + PARENT, PARENT, null, null, CHILD, 51, 2,
                "kid", "dad").blockingFirst().value;
        onDevice(CHILD);
        LimitApiService.get().acceptInvitation(true, sms(CHILD, "/ic/(\\w+)"), null, null, null, null, null).blockingFirst();
        onDevice(PARENT);
        syncRelations();
        return Long.parseLong(id);
    }

    /** The parent sets limits for the child's game and social apps; the child's phone takes them. */
    private void parentSetsLimitsAndTheChildSyncs() throws Exception {
        // The parent's phone: the limit screen for the child's app.
        ActivityController<PackageLimitActivity> screen = OwnPhoneLimitScreensTest.open(PackageLimitActivity.class,
                PackageLimitActivity.createIntentWithRelation(dw.app, 1, GAME, "Game", relationId));
        pref(screen, R.string.us_limit_enable_key).performClick();
        // For a child, workdays are school days.
        assertEquals(dw.app.getString(R.string.us_school_day), pref(screen, R.string.us_work_day_limit_key).getTitle().toString());
        pick(pref(screen, R.string.us_work_day_limit_key), 1);
        pick(pref(screen, R.string.us_off_day_limit_key), 1);
        screen.pause().stop().destroy();
        ActivityController<CategoryLimitActivity> category = OwnPhoneLimitScreensTest.open(CategoryLimitActivity.class,
                CategoryLimitActivity.createIntentWithRelation(dw.app, 1, CategoryEntity.SOCIAL, "Social", relationId));
        until(() -> dw.app.getString(R.string.us_school_day).contentEquals(pref(category, R.string.us_work_day_limit_key).getTitle()));
        pref(category, R.string.us_limit_enable_key).performClick();
        pick(pref(category, R.string.us_work_day_limit_key), 3);
        category.pause().stop().destroy();
        until(() -> {
            PushContentEntity sent = LimitApiService.get().fetchLimits(relationId).blockingFirst().value;
            return sent != null && sent.content.contains("\"categoryId\":" + CategoryEntity.SOCIAL);
        });

        // The child's phone: it played the game for 30 minutes today; its service is there before any sync binds it.
        newPhone();
        dw.use(GAME, from, from + 30 * MINUTE).bind();
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(dw.app.getPackageName());
        shadowOf(dw.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(dw.app, DigitalWellbeingService.class), dw.controller.get().onBind(bind));
        signIn(CHILD);
        syncRelations();
        LimitApiService.get().sendOperation(relationId, 1).blockingFirst(); // the child lets the parent set limits
        // The limits the parent set reach the child's phone as pushes.
        receive();
    }

    @Test
    public void aLimitTheParentSetsIsEnforcedOnTheChildsPhone() throws Exception {
        parentSetsLimitsAndTheChildSyncs();
        until(() -> {
            PackageLimitInfo info = dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME));
            return info != null && info.getWorkdayLimit() == 15 * MINUTE;
        });
        assertEquals(relationId, (long) dw.call(() -> dw.binder.getCurrentAdmin()));
        until(() -> dw.call(() -> dw.binder.getLimitedCategoryInfo(true, CategoryEntity.SOCIAL)) != null);
        assertEquals(60 * MINUTE, dw.call(() -> dw.binder.getLimitedCategoryInfo(true, CategoryEntity.SOCIAL)).getWorkdayLimit());
        until(() -> {
            dw.flushSuspensions();
            return dw.isSuspended(GAME);
        });

        // The parent renames the child: the child's relation list changes again and it keeps the limit.
        onDevice(PARENT);
        LimitApiService.get().updateRelation(relationId, null, 2, 51, "dad", "kiddo").blockingFirst();
        onDevice(CHILD);
        tasksRun.clear();
        receive();
        // The relation monitor has handled the list before the rename and the renamed one (its blacklist sync for each).
        until(() -> {
            deliver();
            return tasksRun.stream().filter("RelationBlacklistTask"::equals).count() >= 2
                    && "kiddo".equals(io.submit(() -> FamilyGuardDatabase.getInstance().getRelationDao()
                    .getRelationUser(relationId).slaveRoleName).get(10, TimeUnit.SECONDS));
        });
        assertEquals(relationId, (long) dw.call(() -> dw.binder.getCurrentAdmin()));
        assertEquals(15 * MINUTE, dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)).getWorkdayLimit());

        // A later change on the parent's phone reaches the child too.
        newPhone();
        signIn(PARENT);
        syncRelations();
        ActivityController<PackageLimitActivity> screen = OwnPhoneLimitScreensTest.open(PackageLimitActivity.class,
                PackageLimitActivity.createIntentWithRelation(dw.app, 1, GAME, "Game", relationId));
        pref(screen, R.string.us_limit_enable_key).performClick();
        pick(pref(screen, R.string.us_work_day_limit_key), 2);
        screen.pause().stop().destroy();
        until(() -> LimitApiService.get().fetchLimits(relationId).blockingFirst().value.content.contains(String.valueOf(30 * MINUTE)));
        childPhone();
        receive();
        // On the wiped phone the service has no admin until the relations are back (no limit meanwhile).
        until(() -> {
            PackageLimitInfo info = dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME));
            return info != null && info.getWorkdayLimit() == 30 * MINUTE;
        });
    }

    @Test
    public void theChildsPhoneTurnsOnDeviceAdminWithTheGrantTheServerGives() throws Exception {
        parentSetsLimitsAndTheChildSyncs();
        DevicePolicyManager dpm = dw.app.getSystemService(DevicePolicyManager.class);
        until(() -> dpm.isAdminActive(new ComponentName(dw.app, AdminReceiver.class)));
    }

    @Test
    public void theChildsOwnScreenShowsWhoSetTheLimitAndLocksIt() throws Exception {
        parentSetsLimitsAndTheChildSyncs();
        until(() -> dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)) != null);
        ActivityController<PackageLimitActivity> own = OwnPhoneLimitScreensTest.open(PackageLimitActivity.class,
                PackageLimitActivity.createIntent(dw.app, 0, GAME, "Game"));
        Preference admin = pref(own, R.string.us_limit_admin_info_key);
        until(admin::isVisible);
        assertTrue(admin.getTitle().toString().contains("dad"));
        until(() -> !pref(own, R.string.us_limit_enable_key).isEnabled());
        assertEquals("15min", pref(own, R.string.us_work_day_limit_key).getSummary().toString());
        assertEquals(dw.app.getString(R.string.us_school_day), pref(own, R.string.us_work_day_limit_key).getTitle().toString());
        // Leaving the locked screen stores nothing over the parent's limit.
        own.pause().stop().destroy();
        Thread.sleep(300);
        assertEquals(15 * MINUTE, dw.call(() -> dw.binder.getLimitedPackageInfo(true, GAME)).getWorkdayLimit());
    }

    @Test
    public void restPeriodsNeedTheChildsAppToKnowThem() throws Exception {
        // The child's phone runs an app version that knows no rest periods (below 6006000) and tells the server
        // with its calls; the parent's phone takes it with the relation.
        PackageInfo app = shadowOf(dw.app.getPackageManager()).getInternalMutablePackageInfo(dw.app.getPackageName());
        int current = app.versionCode;
        app.versionCode = 6_000_000;
        assertFalse(turnRestPeriodsOnAfterTheChildCalls());
        assertEquals(dw.app.getString(R.string.us_salve_unlimitable_des, dw.app.getString(R.string.fg_common_him)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the current app on the child's phone they can be turned on.
        app.versionCode = current;
        assertTrue(turnRestPeriodsOnAfterTheChildCalls());
    }

    @Test
    public void restPeriodsSwitchedOffOnALaterVisitStayOff() throws Exception {
        ActivityController<PackageLimitActivity> screen = openGameAfterTheChildCalls();
        pref(screen, R.string.us_period_limit_enable_key).performClick();
        // The parent switches to another app (leaving saves) and comes back.
        screen.pause().stop();
        until(() -> Boolean.TRUE.equals(sentRestPeriodsOn()));
        screen.start().resume();
        pref(screen, R.string.us_period_limit_enable_key).performClick();
        screen.pause().stop().destroy();
        until(() -> Boolean.FALSE.equals(sentRestPeriodsOn()));
    }

    /** Whether the rest periods of the child's game are on in the limits the server holds (null: none sent). */
    private Boolean sentRestPeriodsOn() {
        PushContentEntity sent = LimitApiService.get().fetchLimits(relationId).blockingFirst().value;
        if (sent == null) return null;
        for (PeriodLimitCache limit : JSON.parseObject(sent.content, RawLimitInfoEntity.class).periodLimitList) {
            if (GAME.equals(limit.getPackageName())) return limit.isEnable();
        }
        return null;
    }

    /** The child's phone calls the server, the parent's syncs and opens the limit screen of the child's game. */
    private ActivityController<PackageLimitActivity> openGameAfterTheChildCalls() throws Exception {
        // What the parent's phone started before goes out under its own identity.
        settle();
        onDevice(CHILD);
        LimitApiService.get().getRelations(CHILD).blockingFirst();
        onDevice(PARENT);
        syncRelations();
        return OwnPhoneLimitScreensTest.open(PackageLimitActivity.class,
                PackageLimitActivity.createIntentWithRelation(dw.app, 1, GAME, "Game", relationId));
    }

    /** The parent taps the rest-period switch of the child's game after the child called: whether it is on. */
    private boolean turnRestPeriodsOnAfterTheChildCalls() throws Exception {
        ActivityController<PackageLimitActivity> screen = openGameAfterTheChildCalls();
        TwoStatePreference periods = (TwoStatePreference) pref(screen, R.string.us_period_limit_enable_key);
        periods.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean on = periods.isChecked();
        screen.pause().stop().destroy();
        return on;
    }
}
