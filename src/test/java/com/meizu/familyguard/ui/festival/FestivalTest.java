package com.meizu.familyguard.ui.festival;

import static com.meizu.familyguard.ui.FamilyGuardActivityTest.idle;
import static com.meizu.familyguard.ui.FamilyGuardActivityTest.onIo;
import static com.meizu.familyguard.ui.FamilyGuardActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.RelationChangeMonitor;
import com.meizu.familyguard.db.entity.FestivalEntity;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.relation.Devices;
import com.meizu.flyme.activeview.views.ActiveView;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.sceneinfo.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The festival the server offers: synced when the home screen comes back, shown as card or dialog, its page and bridge. */
@RunWith(RobolectricTestRunner.class)
public class FestivalTest {
    private Application app;
    private Devices devices;
    private ServerStandIn server;
    private HttpServer files;
    /**
     * Every controller built in a test, taken down in tearDown so no view model keeps watching the
     * database.
     */
    private final java.util.List<ActivityController<?>> controllers = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        devices = new Devices();
        devices.parent();
        // The relation monitor the consent starts binds the wellbeing service: a bare binder answers it.
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, DigitalWellbeingService.class), new android.os.Binder());
        server = devices.server;
        // Port 0 lets the system pick a free port; files() reads it back from the server's
        // address.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".zip") ? zip() : "points: 3".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            // Only controllers not yet destroyed go through pause, stop and destroy.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        files.stop(0);
        devices.close();
        // The client singleton keeps this test's binder; the next test's app binds its own.
        java.lang.reflect.Method disconnect = com.meizu.familyguard.utils.DigitalWellbeingClient.class.getDeclaredMethod("disconnect");
        disconnect.setAccessible(true);
        disconnect.invoke(com.meizu.familyguard.ui.usage.LimitSlaveClient.getInstance());
        // The consent started the relation monitor, a singleton: stopped, the next test's app starts its own.
        RelationChangeMonitor monitor = RelationChangeMonitor.getInstance();
        java.lang.reflect.Field subscription = RelationChangeMonitor.class.getDeclaredField("subscription");
        subscription.setAccessible(true);
        Object disposable = subscription.get(monitor);
        // Both steps are needed: disposing ends the current subscription, and clearing started
        // lets the next start subscribe again.
        if (disposable != null) ((io.reactivex.disposables.Disposable) disposable).dispose();
        java.lang.reflect.Field started = RelationChangeMonitor.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(monitor, false);
    }

    @Test
    public void theSyncedFestivalShowsItsCardWhichOpensTheFestivalPage() throws Exception {
        JSONObject card = new JSONObject();
        card.put("id", 7);
        // Type 2 is the kind that shows as FestivalFloatingFragment; position is a Gravity mask
        // that ends up as the view's layout gravity.
        card.put("type", 2);
        card.put("url", files() + "spring.zip");
        card.put("width", 120);
        card.put("height", 80);
        card.put("position", Gravity.BOTTOM | Gravity.END);
        card.put("bottom", 16);
        offerFestival(card);

        ActivityController<FamilyGuardActivity> controller = started(devices.launch());
        // "Agree" started the app's setup: the home screen's next resume syncs the festival.
        controller.pause().resume();
        // devices.waitFor polls until the card's fragment is added under its tag.
        devices.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("FestivalFloatingFragment") != null);
        idle();

        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag("FestivalFloatingFragment");
        ActiveView activeView = fragment.getView().findViewById(R.id.festival_act);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activeView.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.END, params.gravity);
        // Width and bottom padding pass through TextSizeUtil.convertSize, so the assertions apply
        // the same conversion rather than fixed pixel counts.
        assertEquals(TextSizeUtil.convertSize(120), params.width);
        assertEquals(TextSizeUtil.convertSize(16), fragment.getView().getPaddingBottom());

        // dispatchEvent returns true when the click is handled; the open action must start
        // FestivalActivity with the festival's webUrl.
        assertTrue(activeView.dispatchEvent("click", "startActivity", "open"));
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.meizu.familyguard.ui.festival.FestivalActivity", page.getAction());
        assertEquals(server.url() + "festival", page.getStringExtra("url"));
        // A non-null resolveActivity shows the intent's action is declared by an activity in the
        // app.
        assertNotNull(app.getPackageManager().resolveActivity(page, 0));
    }

    @Test
    public void closingAOneTimeFestivalDialogRetiresIt() {
        // The festival window runs from one second ago to one hour ahead, so it is active when the
        // screen starts.
        long now = System.currentTimeMillis();
        onIo(() -> {
            FamilyGuardDatabase db = FamilyGuardDatabase.getInstance();
            // Columns such as end and delete share names with SQL keywords, hence the backticks.
            DaoSupport.insert(db, "INSERT INTO Festival (id, start, `end`, webUrl, serviceUpdateTime, `delete`, createTime, updateTime) VALUES (3, ?, ?, 'http://localhost/f', 0, 0, 0, 0)",
                    now - 1000, now + 3600000);
            // Type 1 with interval 0 and a past activeTime makes the event due now and shown as a
            // dialog that is not meant to repeat.
            DaoSupport.insert(db, "INSERT INTO FestivalEvent (id, festivalId, type, `interval`, url, width, height, position, `left`, `top`, `right`, `bottom`, file, activeTime, createTime, updateTime) VALUES (9, 3, 1, 0, 'http://localhost/a.zip', 10, 10, 17, 0, 0, 0, 0, 'act/3_a', ?, 0, 0)",
                    now - 1000);
        });
        ActivityController<FamilyGuardActivity> controller = started(devices.launch());
        devices.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("FestivalFloatingDialogFragment") != null);
        idle();

        Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("FestivalFloatingDialogFragment");
        ActiveView activeView = dialog.getView().findViewById(R.id.festival_act);
        // Closing the dialog must also mark the event as done in the database.
        assertTrue(activeView.dispatchEvent("click", "startActivity", "close"));
        devices.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("FestivalFloatingDialogFragment") == null);

        FestivalEntity[] stored = new FestivalEntity[1];
        // The query aliases activeTime to nextShowTime so DaoSupport.first can fill that
        // FestivalEntity field.
        onIo(() -> stored[0] = DaoSupport.first(FamilyGuardDatabase.getInstance(), FestivalEntity.class,
                "SELECT activeTime AS nextShowTime FROM FestivalEvent WHERE id = 9"));
        // Long.MAX_VALUE as the next show time means the event is never due again.
        assertEquals(Long.MAX_VALUE, stored[0].nextShowTime);
    }

    @Test
    public void thePageAsksThroughMzJsForDialogsRequestsAndExit() throws Exception {
        ActivityController<FestivalActivity> controller = started(Robolectric.buildActivity(FestivalActivity.class,
                FestivalActivity.createIntent(files() + "index.html")).setup());
        idle();
        // The WebView is the first child of the content view's first child, so a different layout
        // nesting breaks this lookup.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The object registered as mzJs is fetched and called directly, standing in for calls from
        // page JavaScript.
        FestivalProvider mzJs = (FestivalProvider) shadowOf(webView).getJavascriptInterface("mzJs");

        mzJs.showAlertDialog("a1", "{\"title\":\"Spring\",\"positive\":\"Join\",\"negative\":\"Later\"}");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The result goes back as a javascript: URL carrying the request id and the button
        // constant, BUTTON_NEGATIVE being -2.
        assertEquals("javascript:onDialogResult(\"a1\"," + DialogInterface.BUTTON_NEGATIVE + ")", shadowOf(webView).getLastLoadedUrl());

        mzJs.httpGet("h1", files() + "points");
        // httpGet answers from another thread, so waitFor polls until the result URL has been
        // loaded.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onHttpResult"));
        assertEquals("javascript:onHttpResult(\"h1\",\"points: 3\")", shadowOf(webView).getLastLoadedUrl());

        // The config JSON's title becomes the action bar title.
        mzJs.setConfig("{\"title\":\"Spring festival\"}");
        idle();
        assertEquals("Spring festival", controller.get().getSupportActionBar().getTitle());

        mzJs.exit();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aDialogAskedWhileARequestsAnswerIsOnItsWayLosesNeither() throws Exception {
        ActivityController<FestivalActivity> controller = started(Robolectric.buildActivity(FestivalActivity.class,
                FestivalActivity.createIntent(files() + "index.html")).setup());
        idle();
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        FestivalProvider mzJs = (FestivalProvider) shadowOf(webView).getJavascriptInterface("mzJs");

        mzJs.httpGet("h1", files() + "points");
        // The answer is handed to the main thread, and the page asks for a dialog before that thread takes it.
        long end = System.currentTimeMillis() + 5000;
        // isIdle turns false once the HTTP answer is queued on the main looper but not yet run;
        // the 5 s deadline bounds the wait.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        mzJs.showAlertDialog("a1", "{\"title\":\"Spring\",\"positive\":\"Join\"}");

        waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onHttpResult"));
        assertEquals("javascript:onHttpResult(\"h1\",\"points: 3\")", shadowOf(webView).getLastLoadedUrl());
        // Both the dialog and the HTTP result must survive when the dialog is asked for while the
        // result is queued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRepeatingReminderMovesToTheFirstPeriodAfterNowAndOnlyWhenDue() {
        long now = System.currentTimeMillis();
        FestivalEntity reminder = new FestivalEntity();
        reminder.interval = 300_000;
        reminder.nextShowTime = now - 700_000;
        assertTrue(FestivalFloatingViewModel.advanceReminder(reminder));
        // Worked example: with a 300000 ms interval and the last show 700000 ms ago, the first
        // period after now is 3 × 300000 = 900000 ms after it, that is now + 200000; the 2000 ms
        // delta allows for clock movement.
        assertEquals(now - 700_000 + 900_000, reminder.nextShowTime, 2000);

        long next = reminder.nextShowTime;
        // The reminder now lies in the future, so a second call reports false and leaves the time
        // unchanged.
        assertFalse(FestivalFloatingViewModel.advanceReminder(reminder));
        assertEquals(next, reminder.nextShowTime);
    }

    /** Destroyed after the test, so its view model stops watching the shared database. */
    private <T extends android.app.Activity> ActivityController<T> started(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    private void offerFestival(JSONObject activity) throws Exception {
        JSONObject festival = new JSONObject();
        festival.put("start", System.currentTimeMillis() - 1000);
        festival.put("end", System.currentTimeMillis() + 3600000);
        festival.put("webUrl", server.url() + "festival");
        festival.put("activities", new JSONArray(Collections.singletonList(activity)));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "v3/admin/festival").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(festival.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private String files() {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    }

    /**
     * A single index.json entry holding an empty JSON object; the card test only needs a zip to
     * download.
     */
    private static byte[] zip() throws java.io.IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip.toByteArray();
    }
}
