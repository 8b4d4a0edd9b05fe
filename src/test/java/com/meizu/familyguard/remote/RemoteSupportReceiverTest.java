/*
 * Checks the guardian's phone when an explicit REMOTE_SUPPORT broadcast carries a room JSON naming
 * a helper and a patient by a ten-digit remote number. Both numbers are signed in on a local
 * server and the invitation is accepted. A single PushClient is registered per identity, and the
 * messages its listener receives are collected into childMessages. The guardian's database gets an
 * account and the relation, then the broadcast is sent. Because the receiver finishes off the main
 * thread, receive polls Analytics for two new "remote_" events. With the child's push on, the
 * request is recorded with result=1 and the child gets the room. With it off, the result is 2. A
 * failed room or an unknown number records no events.
 */
package com.meizu.familyguard.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.flyme.policy.sdk.Analytics;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The remote-assistance app tells the guardian's phone (through the manifest receiver) that it
 * opened a room for the child: the relation is found by the child's remote number and the room
 * goes to the child's phone through the server; with the child's push off the request fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteSupportReceiverTest {
    private static final String PARENT = "13800000011";
    private static final String CHILD = "13800000012";

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private ServerStandIn server;
    /**
     * Filled by the listener registered in listen and emptied right after each registration, so it
     * holds only what the following poll delivered.
     */
    private final List<String> childMessages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        System.setProperty("fg.pushInterval", "0");
    }

    @After
    public void tearDown() {
        // PushClient's enabled flag outlives the test, and the test turns it off, so it is turned
        // back on here.
        PushClient.setEnabled(true);
        server.stop();
        System.clearProperty("fg.server");
        io.shutdownNow();
    }

    private void onDevice(String phone) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("imei-" + phone);
    }

    private String signIn(String phone) {
        onDevice(phone);
        LimitApiService api = LimitApiService.get();
        api.requestCode(phone).blockingFirst();
        // The code is used for login and binding inside the consumer, then returned.
        return lastSms(phone, "sign-in code (\\d+)", code -> api.loginBySms(phone, code).flatMap(e -> api.bindPhone(phone)).blockingFirst());
    }

    /**
     * then may be null when only the captured text is needed. Only the last SMS sent is searched.
     */
    private String lastSms(String phone, String regex, java.util.function.Consumer<String> then) {
        List<String> sent = server.sentSms();
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        if (then != null) {
            then.accept(m.group(1));
        }
        return m.group(1);
    }

    private void listen(String phone) throws Exception {
        PushClient.setEnabled(true);
        // Registration is keyed by the same "imei-" id that onDevice sets, and the listener
        // appends every message to childMessages.
        PushClient.register("imei-" + phone, (type, message) -> childMessages.add(message));
        childMessages.clear();
        // The poll runs on the calling thread, so messages are in childMessages when listen
        // returns.
        PushClient.pollNow();
    }

    private <T> T bg(Callable<T> call) throws Exception {
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    /**
     * Only events whose names start with "remote_" count, so other analytics events do not affect
     * the counts below.
     */
    private List<String> remoteEvents() {
        List<String> out = new ArrayList<>();
        for (String event : Analytics.getEvents()) {
            if (event.startsWith("remote_")) {
                out.add(event);
            }
        }
        return out;
    }

    private void receive(String json) throws Exception {
        receive(json, 5000);
    }

    private void receive(String json, long waitMs) throws Exception {
        // The package is set so that the broadcast reaches this app's manifest receiver.
        app.sendBroadcast(new Intent("com.meizu.familyguard.action.REMOTE_SUPPORT").setPackage(app.getPackageName())
                .putExtra("remote_data_key", json));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + waitMs;
        int before = remoteEvents().size();
        // Waits until two new events appear (receiver and request) or waitMs passes. A timeout
        // returns silently, so the callers' assertions decide. With 500 ms and no events expected,
        // the wait always takes the full 500 ms.
        while (System.currentTimeMillis() < end && remoteEvents().size() < before + 2) {
            Thread.sleep(20);
        }
    }

    @Test
    public void roomReachesTheChildThroughTheServer() throws Exception {
        signIn(PARENT);
        signIn(CHILD);
        onDevice(PARENT);
        long relationId = Long.parseLong(LimitApiService.getApi().inviteSalveByPhone("imsi-p", PARENT, null, null, CHILD,
                51, 2, "kid", "dad").blockingFirst().value);
        onDevice(CHILD);
        // The child accepts with the code from its invitation SMS. No message is needed, so the
        // consumer is null.
        LimitApiService.getInstance().acceptInvitation(true, lastSms(CHILD, "/ic/(\\w+)", null), null, null, null, null, null)
                .blockingFirst();
        // both phones online (one push client here, so each registers before acting as itself)
        listen(CHILD);
        onDevice(PARENT);
        listen(PARENT);

        // the guardian's phone: its signed-in user and the relation to the child
        onDevice(PARENT);
        // The receiver must find this relation locally by the child's remote number.
        bg(() -> {
            FamilyGuardDatabase db = FamilyGuardDatabase.getInstance();
            Account account = new Account(2, 1);
            account.phone = PARENT;
            db.getAccountDao().insert(account);
            User user = new User();
            user.role = 1;
            user.phone = PARENT;
            Relation relation = new Relation();
            relation.recordId = relationId;
            relation.userId = db.getUserDao().insertUser(user);
            relation.phone = CHILD;
            relation.type = 51;
            db.getRelationDao().insertAll(Collections.singletonList(relation));
            return null;
        });

        // Remote numbers are "10" plus the phone without its first two digits: 13800000011 becomes
        // 10800000011 and 13800000012 becomes 10800000012.
        String room = "{\"roomId\":\"r-1\",\"statusCode\":200,\"helper\":{\"phone\":\"10" + PARENT.substring(2)
                + "\"},\"patienter\":{\"phone\":\"10" + CHILD.substring(2) + "\"}}";
        receive(room);
        List<String> events = remoteEvents();
        // The receiver records the relation id, type 51 and role 0, and then the request records
        // result=1 for success.
        assertEquals("remote_receiver id=" + relationId + ",type=51,role=0", events.get(events.size() - 2));
        assertEquals("remote_request id=" + relationId + ",type=51,role=0,result=1", events.get(events.size() - 1));
        onDevice(CHILD);
        // Registering and polling as the child picks up the message the server queued for the
        // child's phone.
        listen(CHILD);
        assertEquals(1, childMessages.size());
        JSONObject message = JSONObject.parseObject(childMessages.get(0));
        // The push wraps the room with the relation id, and the room JSON is kept as a string in
        // content.
        assertEquals(relationId, message.getLongValue("relationId"));
        // the room and the data the assistance app gave
        JSONObject content = JSONObject.parseObject(message.getString("content"));
        assertEquals("r-1", content.getString("roomId"));
        assertEquals("10" + PARENT.substring(2), content.getJSONObject("helper").getString("phone"));

        // the child's push is off: the server refuses (offline) and the failure is recorded
        PushClient.setEnabled(false);
        onDevice(PARENT);
        receive(room);
        events = remoteEvents();
        // The same room with the child's push turned off is recorded as result=2.
        assertEquals("remote_request id=" + relationId + ",type=51,role=0,result=2", events.get(events.size() - 1));

        // a failed room or an unknown number asks nothing of the server
        int count = remoteEvents().size();
        // "200" occurs in the room only as statusCode, so this sends statusCode 500. The numbers
        // 10800000011 and 10800000012 contain no "200".
        receive(room.replace("200", "500"), 500);
        // The patient number 10999999999 matches no relation on this phone.
        receive(room.replace("10" + CHILD.substring(2), "10999999999"), 500);
        // Neither case adds a "remote_" event.
        assertEquals(count, remoteEvents().size());
    }
}
