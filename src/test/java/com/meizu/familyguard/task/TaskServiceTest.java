/*
 * Runs the app's background tasks end to end on what acts as the parent's phone. setUp starts
 * ServerStandIn on a free port, accepts the consent dialog, creates one TaskService and links the
 * two phone numbers through LimitApiService. Tests start work through TaskService's static calls,
 * which only queue intents; deliver then hands each intent to the service, and await or awaitTrue
 * wait for the callback or for a database condition. Results are checked in the Room database,
 * queried on a single worker thread, and on the server through LimitApiService. onDevice switches
 * the simulated IMEI and IMSI whenever a call must come from the child's phone.
 */
package com.meizu.familyguard.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.ContentRecord;
import com.meizu.familyguard.db.entity.GeneralConfig;
import com.meizu.familyguard.db.entity.RecordEntry;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.net.entity.TimelineEntity;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.task.core.ConsumerTaskCallback;
import com.meizu.familyguard.task.core.TaskCallback;
import com.meizu.familyguard.ui.CtaAwareActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.LimitApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each task started through TaskService's static calls, run by the service against the
 * in-process server stand-in, on a parent's phone linked to a child by the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskServiceTest {
    private static final String PARENT = "13800000001";
    private static final String CHILD = "13800000002";

    /**
     * Single thread for all Room work, which Room refuses on the test's main thread.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private ServerStandIn server;
    private TaskService service;
    /**
     * Start id handed to the service for each delivered intent, counting up from 1. It is compared
     * with the id the service stops itself with.
     */
    private int startId;
    /**
     * Server id of the parent-child relation that link created.
     */
    private long relationId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        resetDatabase();
        // Port 0 lets the system pick a free port. The resulting address goes into the fg.server
        // property, which tearDown clears.
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // The task service runs only after the user accepted the consent dialog.
        CtaAwareActivity activity = Robolectric.buildActivity(CtaAwareActivity.class).setup().get();
        // Shows the consent dialog. The main looper is idled so the dialog appears, and idled
        // again after the positive click so its handler runs, all before the service is created.
        DeviceCheck.showCta(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The service is built and created once; intents reach it only through deliver.
        service = Robolectric.buildService(TaskService.class).create().get();
        relationId = link();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("fg.server");
        bg(() -> {
            // Closed on the worker thread like other Room calls; the singleton is then cleared so
            // the next test opens a new instance.
            FamilyGuardDatabase.getInstance().close();
            return null;
        });
        resetDatabase();
        io.shutdownNow();
    }

    private static void resetDatabase() throws Exception {
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private <T> T bg(Callable<T> work) throws Exception {
        return io.submit(work).get(10, TimeUnit.SECONDS);
    }

    private static FamilyGuardDatabase db() {
        return FamilyGuardDatabase.getInstance();
    }

    private void onDevice(String imei, String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Later server calls are made as the device with these identifiers; link and the tests
        // switch them to act as either phone.
        shadowOf(tm).setImei(imei);
        shadowOf(tm).setSubscriberId(imsi);
    }

    private String lastSms(String phone, String regex) {
        List<String> sent = server.sentSms();
        // Looks only at the most recent SMS and returns the first group of the caller's pattern;
        // for "sign-in code (\d+)" that is the code's digits. With no SMS sent, get(-1) throws.
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String phone) {
        // Each blockingFirst waits for its call to finish. bindPhone runs only after the SMS login
        // succeeded.
        LimitApiService.get().requestCode(phone).blockingFirst();
        String code = lastSms(phone, "sign-in code (\\d+)");
        LimitApiService.get().loginBySms(phone, code).flatMap(e -> LimitApiService.get().bindPhone(phone)).blockingFirst();
    }

    /** The parent invites the child by phone and the child accepts; this phone is the parent's. */
    private long link() throws Exception {
        // The steps run in this order: the child signs in on its device, then the parent signs in
        // and invites, then the child accepts with the code from its last SMS. Finally the
        // parent's device is restored, so tests run as the parent.
        onDevice("imei-child", "imsi-child");
        signIn(CHILD);
        onDevice("imei-parent", "imsi-parent");
        signIn(PARENT);
        // The returned value is the relation id as a string, parsed at the end.
        String id = LimitApiService.get().inviteSalveByPhone("imsi-parent", PARENT, null, null, CHILD, 51, 2,
                "kid", "dad").blockingFirst().value;
        onDevice("imei-child", "imsi-child");
        // The invitation code is the word after /ic/ in the latest SMS to the child.
        LimitApiService.get().acceptInvitation(true, lastSms(CHILD, "/ic/(\\w+)"), null, null, null, null, null)
                .blockingFirst();
        onDevice("imei-parent", "imsi-parent");
        return Long.parseLong(id);
    }

    private void addAccount(int type, int status, String phone, String imei) throws Exception {
        Account account = new Account(type, status);
        account.phone = phone;
        account.imei = imei;
        // Type and status go to the constructor; the insert runs on the worker thread.
        bg(() -> db().getAccountDao().insert(account));
    }

    /** Hands the service the intents the static calls sent, as the system would. */
    private void deliver() {
        Intent intent;
        // Drains every queued start, oldest first, including starts queued by tasks that ran
        // earlier. It fails if any intent targets another service.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(TaskService.class.getName(), intent.getComponent().getClassName());
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private <T> T await(Consumer<TaskCallback<T>> start) throws Exception {
        // The callback completes the future with the task's result or its error. deliver must
        // follow the static call, which only queues an intent. A task error comes out of get as an
        // ExecutionException.
        CompletableFuture<T> result = new CompletableFuture<>();
        start.accept(new ConsumerTaskCallback<>(result::complete, result::completeExceptionally));
        deliver();
        return result.get(10, TimeUnit.SECONDS);
    }

    private List<RelationTask.UserRelation> relations(Consumer<TaskCallback<List<RelationTask.UserRelation>>> start)
            throws Exception {
        // Only narrows await's type parameter to the relation list.
        return await(start);
    }

    private void awaitTrue(Callable<Boolean> check) throws Exception {
        // The check runs on the worker thread. Each round delivers again, so intents that running
        // tasks queue are handled too; the loop fails after 10 seconds.
        deliver();
        long end = System.currentTimeMillis() + 10000;
        while (!bg(check)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            deliver();
        }
    }

    private static void admin(ServerStandIn server, String path, JSONObject body) throws Exception {
        // The path is appended after v3/, as in admin/config or admin/festival.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "v3/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test; closing the input stream ends the exchange.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private long count(String table) throws Exception {
        // The table name is pasted into the SQL, so only the fixed names used in these tests go
        // here.
        return bg(() -> DaoSupport.number(db(), "SELECT COUNT(*) FROM `" + table + "`"));
    }

    @Test
    public void relationSyncStoresTheLinkedChildAndSignsTheAccountIn() throws Exception {
        // The sync works from a stored account for the parent's phone and device.
        addAccount(2, 1, PARENT, "imei-parent");
        List<RelationTask.UserRelation> result = relations(cb -> TaskService.syncRelationsWithCallback(app, cb));
        assertEquals(1, RelationTask.countRelationsWithData(result));

        RelationUser user = bg(() -> db().getRelationDao().getRelationUser(relationId));
        // Seen from the parent's phone, the relation is the master side. slaveRole and alias are
        // the values link sent with the invitation.
        assertTrue(user.isMaster);
        assertEquals(CHILD, user.relationPhone);
        assertEquals(1, user.status);
        assertEquals(51, user.slaveRole);
        assertEquals("kid", user.alias);
        assertEquals(PARENT, bg(() -> db().getUserDao().getActiveUserAccount()).phone);

        // A relation the server dropped is dropped here too.
        LimitApiService.get().deleteRelation(0, 0, PARENT, CHILD, null, relationId, null).blockingFirst();
        relations(cb -> TaskService.syncRelationsWithCallback(app, cb));
        assertNull(bg(() -> db().getRelationDao().getRelationUser(relationId)));
    }

    @Test
    public void onlyALoginRunReadsAccountsStillWaitingForTheirState() throws Exception {
        // For a status 0 account, fetchRelations returns nothing, while a login run returns the
        // account with its relations.
        addAccount(1, 0, PARENT, "imei-parent");
        assertTrue(relations(cb -> TaskService.fetchRelations(app, cb)).isEmpty());
        List<RelationTask.UserRelation> login = relations(cb -> TaskService.loginWithCallback(app, cb));
        assertEquals(1, login.size());
        assertEquals(0, login.get(0).account.status);
        assertEquals(relationId, login.get(0).relations.get(0).relationId);
    }

    @Test
    public void timelineLoadKeepsTheChildsInterceptsAndTheLoadedRange() throws Exception {
        addAccount(2, 1, PARENT, "imei-parent");
        relations(cb -> TaskService.syncRelationsWithCallback(app, cb));
        onDevice("imei-child", "imsi-child");
        // Uploaded from the child's device: one record of type 8 and one of type 1.
        LimitApiService.get().upload(relationId, 8, "{\"number\":\"10086\"}").blockingFirst();
        LimitApiService.get().upload(relationId, 1, "plain").blockingFirst();
        onDevice("imei-parent", "imsi-parent");

        TaskService.startForRelation(app, relationId);
        // Waits until the task writes the loaded range into config.name.
        awaitTrue(() -> {
            GeneralConfig config = db().getTimelineConfigDao().findByRelation(relationId);
            return config != null && config.name != null;
        });
        // Of the two uploads, only one is stored locally.
        assertEquals(1, count("Timeline"));
        GeneralConfig config = bg(() -> db().getTimelineConfigDao().findByRelation(relationId));
        assertEquals(1, config.mark);
        assertEquals(1, config.type);
        assertTrue(config.enabled);
        List<TimelineEntity> items = LimitApiService.get().getTimeline(relationId, 0).blockingFirst().value.items;
        // The range is the second item's createTime and then the first's, joined by a colon. If
        // the server lists 2000 before 1000, the name must be 1000:2000.
        assertEquals(items.get(1).createTime + ":" + items.get(0).createTime, config.name);
    }

    @Test
    public void pendingUploadsReachTheServerAndLeaveTheQueue() throws Exception {
        ContentRecord record = new ContentRecord();
        record.relationId = relationId;
        record.type = 9;
        record.content = "{\"phonenum\":\"95555\"}";
        // Queued locally with no server call, so uploadTimeline has to find it in the queue.
        bg(() -> db().getTimelineUploadDao().insert(record));
        TaskService.uploadTimeline(app);
        // An empty queue means the upload finished and its row was removed.
        awaitTrue(() -> db().getTimelineUploadDao().getAll().isEmpty());
        TimelineEntity sent = LimitApiService.get().getTimeline(relationId, 0).blockingFirst().value.items.get(0);
        assertEquals(9, sent.type);
        assertEquals(record.content, sent.content);
    }

    @Test
    public void theChildTakesTheParentsBlacklist() throws Exception {
        // Added on the server while the parent's device is current; the child's device and account
        // are set up afterwards.
        LimitApiService.get().addBlackList(relationId, "13900000009").blockingFirst();
        onDevice("imei-child", "imsi-child");
        addAccount(2, 1, CHILD, "imei-child");
        relations(cb -> TaskService.syncRelationsWithCallback(app, cb));
        // On the child's phone the same relation is not the master side.
        assertFalse(bg(() -> db().getRelationDao().getRelationUser(relationId)).isMaster);

        TaskService.syncBlackList(app);
        awaitTrue(() -> db().getBlackListDao().isBlacklisted(relationId, "13900000009"));
        // The change is also written as one content provider operation under the blackList
        // authority.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentProviderOperations("blackList").size());
    }

    @Test
    public void configIsTakenOncePerDay() throws Exception {
        JSONObject phone = new JSONObject();
        phone.put("typeName", "fraud");
        phone.put("noticeLevel", 2);
        JSONObject body = new JSONObject();
        body.put("phone", new JSONArray(java.util.Collections.singletonList(phone)));
        // One phone rule in the server's config.
        admin(server, "admin/config", body);

        TaskService.syncConfig(app);
        awaitTrue(() -> db().getConfigDao().getLatest() != null);
        assertEquals(1, count("ConfigPhone"));

        // A second run the same day leaves the tables as they are, even with a newer config.
        body.put("phone", new JSONArray());
        admin(server, "admin/config", body);
        // Started directly with a callback, so the test waits for this run to end before counting.
        await(cb -> TaskService.startTask(app, 0, "ConfigSyncTask", ConfigSyncTask.class, null, cb, false));
        assertEquals(1, count("ConfigPhone"));
    }

    @Test
    public void aFailedGeofenceReportIsSentAgain() throws Exception {
        onDevice("imei-child", "imsi-child");
        addAccount(2, 1, CHILD, "imei-child");
        relations(cb -> TaskService.syncRelationsWithCallback(app, cb));
        RecordEntry record = new RecordEntry();
        record.relationId = relationId;
        record.fenceId = 41;
        // An unsent record (uploaded 0) for fence 41 with state 93.
        record.roleType = 93;
        record.uploaded = 0;
        bg(() -> {
            db().getLocationGeoFenceLastedStateDao().insertRecord(record);
            return null;
        });

        // The result is the number of records sent, 1 here; after that, uploaded is 1 and the
        // server counts one geofence event.
        assertEquals(Integer.valueOf(1), await(cb -> TaskService.startTask(app, 0, "GeoFenceSyncTask",
                GeoFenceSyncTask.class, GeoFenceSyncTask.bundle(false), cb, true)));
        assertEquals(1, bg(() -> db().getLocationGeoFenceLastedStateDao().getRecord(relationId)).uploaded);
        assertEquals(1, LimitApiService.get().getTimelineStat(relationId).blockingFirst().value.geofence);
        // Once through, only a run for all fences sends it again.
        assertEquals(Integer.valueOf(0), await(cb -> TaskService.startTask(app, 0, "GeoFenceSyncTask",
                GeoFenceSyncTask.class, GeoFenceSyncTask.bundle(false), cb, true)));
    }

    @Test
    public void aTaskErrorReachesTheCallerAndTheServiceGoesOn() throws Exception {
        CompletableFuture<Throwable> error = new CompletableFuture<>();
        // Relation 99 was never stored, so the task fails. The success consumer is null, since
        // only the error is expected.
        TaskService.startTask(app, 99, "LoadTimelineTask", LoadTimelineTask.class,
                com.meizu.familyguard.ui.common.RelationUtils.putRelationId(new android.os.Bundle(), 99),
                new ConsumerTaskCallback<Boolean>(null, error::complete), false);
        deliver();
        assertTrue(error.get(10, TimeUnit.SECONDS).getMessage().contains("can not find relation by id: 99"));

        addAccount(2, 1, PARENT, "imei-parent");
        // A later task through the same service still completes.
        assertNotNull(relations(cb -> TaskService.syncRelationsWithCallback(app, cb)));
    }

    /** A task that runs until the test lets it end. */
    public static class HeldTask implements com.meizu.familyguard.task.core.TaskRunnable<Boolean> {
        /**
         * Set by the test before each start, since the service creates the task from its class.
         * running signals that the task began; release lets it return true if it is released
         * within 10 s.
         */
        static java.util.concurrent.CountDownLatch running;
        static java.util.concurrent.CountDownLatch release;

        @Override
        public Boolean run(android.os.Bundle extra) throws Exception {
            running.countDown();
            return release.await(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void aRepeatedRequestWhileItsTaskRunsStopsTheServiceOnlyAfterTheTask() throws Exception {
        HeldTask.running = new java.util.concurrent.CountDownLatch(1);
        HeldTask.release = new java.util.concurrent.CountDownLatch(1);
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        TaskService.startTask(app, 0, "HeldTask", HeldTask.class, null,
                new ConsumerTaskCallback<>(done::complete, done::completeExceptionally), false);
        deliver();
        assertTrue(HeldTask.running.await(10, TimeUnit.SECONDS));

        // The same task name again with no callback; deliver gives it start id 2.
        TaskService.startTask(app, 0, "HeldTask", HeldTask.class, null, null, false);
        deliver();
        // The repeat is the service's latest start: stopping with its id would end the service under the task.
        assertTrue(shadowOf(service).getStopSelfId() != startId);

        HeldTask.release.countDown();
        assertTrue(done.get(10, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 10000;
        // After the task ends, the service must stop with the latest start id, 2.
        while (shadowOf(service).getStopSelfId() != startId) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The call log of the child's phone: one incoming call of 95 s from a stranger. */
    public static class CallLogProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers only when the first selection argument is 17000000000, with one row of type,
         * date and duration. MatrixCursor needs exactly as many values as the projection has
         * columns, so the query must ask for three.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                                       String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            if ("17000000000".equals(args[0])) {
                cursor.addRow(new Object[]{android.provider.CallLog.Calls.INCOMING_TYPE, 1000L, 95L});
            }
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Sets up the child's phone and stores server rules before any receiver runs: a phone rule
     * tagged fraud, and an SMS rule for risk code scam at level 3.
     */
    private void childWithRules() throws Exception {
        onDevice("imei-child", "imsi-child");
        addAccount(2, 1, CHILD, "imei-child");
        relations(cb -> TaskService.syncRelationsWithCallback(app, cb));
        JSONObject rule = new JSONObject();
        rule.put("typeName", "fraud");
        rule.put("noticeLevel", 2);
        rule.put("behavior", 1);
        rule.put("durationMin", 60);
        JSONObject sms = new JSONObject();
        sms.put("riskCode", "scam");
        sms.put("noticeLevel", 3);
        JSONObject body = new JSONObject();
        body.put("phone", new JSONArray(java.util.Collections.singletonList(rule)));
        body.put("sms", new JSONArray(java.util.Collections.singletonList(sms)));
        admin(server, "admin/config", body);
        // Awaited so the rules are in the database before a test fires a receiver.
        await(cb -> TaskService.startTask(app, 0, "ConfigSyncTask", ConfigSyncTask.class, null, cb, false));
    }

    private TimelineEntity reported() throws Exception {
        // Polls the server until the child's phone has reported something, then returns the first
        // item.
        awaitTrue(() -> !LimitApiService.get().getTimeline(relationId, 0).blockingFirst().value.items.isEmpty());
        return LimitApiService.get().getTimeline(relationId, 0).blockingFirst().value.items.get(0);
    }

    @Test
    public void aStrangersCallFittingARuleIsReportedToTheGuardian() throws Exception {
        childWithRules();
        // CallLog queries are answered by CallLogProvider above.
        Robolectric.setupContentProvider(CallLogProvider.class, android.provider.CallLog.AUTHORITY);
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        // An idle phone state for this number; the provider holds a call for it, so it should be
        // reported.
        new com.meizu.familyguard.identify.PhoneStateReceiver().onReceive(app,
                new Intent(idle).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "17000000000"));
        TimelineEntity event = reported();
        assertEquals(8, event.type);
        JSONObject call = com.alibaba.fastjson.JSON.parseObject(event.content);
        assertEquals("fraud", call.getString("tag"));
        // 95 is the duration value in the provider's row.
        assertEquals(95, call.getIntValue("duration"));

        // A number with no such call is not reported.
        new com.meizu.familyguard.identify.PhoneStateReceiver().onReceive(app,
                new Intent(idle).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "17000000001"));
        // deliver plus a pause lets any task from the second call run before the count is taken.
        deliver();
        Thread.sleep(300);
        assertEquals(1, LimitApiService.get().getTimeline(relationId, 0).blockingFirst().value.items.size());
    }

    @Test
    public void anSmsWithAKnownRiskCodeIsReportedWithItsLevel() throws Exception {
        childWithRules();
        // def holds a JSON array as a string; its defstatus scam matches the SMS rule.
        String analysis = "{\"phonenum\":\"10690000\",\"def\":\"[{\\\"defmessage\\\":\\\"pay\\\",\\\"defstatus\\\":\\\"scam\\\"}]\"}";
        new com.meizu.familyguard.identify.SmsReceiver().onReceive(app, new Intent().putExtra("parse_defraud", analysis));
        TimelineEntity event = reported();
        assertEquals(9, event.type);
        // 3 is the noticeLevel of the SMS rule for scam.
        assertEquals(3, com.alibaba.fastjson.JSON.parseObject(event.content).getIntValue("maxNoticeLevel"));
    }

    @Test
    public void aCurrentFestivalIsStoredWithItsUnpackedActivity() throws Exception {
        // A zip holding one index.html, built in memory and served by a local HTTP server for any
        // path.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("index.html"));
            out.write("<html/>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // Port 0 picks a free port, and the activity's url is built from it.
        com.sun.net.httpserver.HttpServer files = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip.toByteArray());
            }
        });
        files.start();
        try {
            JSONObject activity = new JSONObject();
            activity.put("id", 5);
            activity.put("type", 1);
            activity.put("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/spring.zip");
            JSONObject festival = new JSONObject();
            // The window runs from one second ago to an hour ahead, so the festival is current
            // when the sync runs.
            festival.put("start", System.currentTimeMillis() - 1000);
            festival.put("end", System.currentTimeMillis() + 3600000);
            festival.put("webUrl", server.url() + "festival");
            festival.put("activities", new JSONArray(java.util.Collections.singletonList(activity)));
            admin(server, "admin/festival", festival);

            await(cb -> TaskService.syncFestival(app, cb));
            List<com.meizu.familyguard.db.entity.Festival> stored = bg(() -> db().getFestivalDao().getAll());
            assertEquals(1, stored.size());
            // Expected to be unpacked under files/act, in a folder named from the stored id and
            // spring, the zip's name.
            java.io.File dir = new java.io.File(app.getFilesDir(), "act/" + stored.get(0).id + "_spring");
            assertTrue(new java.io.File(dir, "index.html").exists());
        } finally {
            // Stopped with no delay, even when an assertion failed.
            files.stop(0);
        }
    }
}
