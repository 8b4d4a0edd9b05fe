package com.meizu.familyguard.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import com.meizu.familyguard.ui.main.MainUiSalveFragment;
import com.meizu.familyguard.ui.usage.LimitSlaveClient;
import com.meizu.familyguard.utils.DigitalWellbeingClient;
import com.meizu.familyguard.ui.main.MasterTimelineFragment;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The guardian's phone: events the child's phone reported to the server stand-in reach the
 * timeline card of the parent home and the timeline screen, as the app started from its launcher
 * loads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineFlowTest {
    private static final String PARENT = "13800000031";
    private static final String CHILD = "13800000032";

    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private ServerStandIn server;
    private TaskService service;
    private ServiceController<DigitalWellbeingService> wellbeing;
    private int startId;
    private final List<String> tasksRun = new ArrayList<>();
    private long relationId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        resetDatabase();
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // Pushes are fetched only when a test asks (no poller thread outliving the test).
        System.setProperty("fg.pushInterval", "0");
        // The app binds its digital-wellbeing service when relations change (the current admin).
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(app.getPackageName());
        wellbeing = Robolectric.buildService(DigitalWellbeingService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DigitalWellbeingService.class), wellbeing.get().onBind(bind));
        relationId = link();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("fg.server");
        System.clearProperty("fg.pushInterval");
        // The app's client keeps its binding: drop the binding to this test's service.
        Field bound = DigitalWellbeingClient.class.getDeclaredField("service");
        bound.setAccessible(true);
        bound.set(LimitSlaveClient.getInstance(), null);
        wellbeing.destroy();
        bg(() -> {
            FamilyGuardDatabase.getInstance().close();
            return null;
        });
        resetDatabase();
        io.shutdownNow();
    }

    /** A fresh database, and no relation cache left over from another test's database. */
    private static void resetDatabase() throws Exception {
        for (Class<?> type : new Class<?>[]{FamilyGuardDatabase.class, RelationLiveDataFactory.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private <T> T bg(Callable<T> call) throws Exception {
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    private void onDevice(String phone) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("imei-" + phone);
        shadowOf(tm).setSubscriberId("imsi-" + phone);
    }

    private String lastSms(String phone, String regex) {
        List<String> sent = server.sentSms();
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String phone) {
        onDevice(phone);
        LimitApiService api = LimitApiService.get();
        api.requestCode(phone).blockingFirst();
        api.loginBySms(phone, lastSms(phone, "sign-in code (\\d+)")).flatMap(e -> api.bindPhone(phone)).blockingFirst();
    }

    /** Both phones signed in, the parent invites the child as son, the child accepts. */
    private long link() {
        signIn(CHILD);
        signIn(PARENT);
        long id = Long.parseLong(LimitApiService.get().inviteSalveByPhone("imsi-" + PARENT, PARENT, null, null, CHILD,
                51, 2, "kid", "dad").blockingFirst().value);
        onDevice(CHILD);
        LimitApiService.get().acceptInvitation(true, lastSms(CHILD, "/ic/(\\w+)"), null, null, null, null, null).blockingFirst();
        return id;
    }

    /** The child's phone reports an intercepted call from number (the content its call check sends). */
    private void childReportsCall(String number) throws Exception {
        onDevice(CHILD);
        LimitApiService.get().upload(relationId, 8, "{\"number\":\"" + number + "\",\"tag\":\"fraud\",\"duration\":95,"
                + "\"phoneConfig\":{\"behavior\":1,\"noticeLevel\":2}}").blockingFirst();
        Thread.sleep(2);
    }

    /** This phone as the guardian's, signed in and holding the confirmed relation. */
    private void parentPhone() throws Exception {
        phoneOf(PARENT, 1, CHILD);
    }

    /** This phone as one side of the relation (role 1 guardian, 0 child), signed in. */
    private void phoneOf(String phone, int role, String other) throws Exception {
        onDevice(phone);
        bg(() -> {
            FamilyGuardDatabase db = FamilyGuardDatabase.getInstance();
            User user = new User();
            user.role = role;
            user.phone = phone;
            user.imei = "imei-" + phone;
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO Account (type, status, phone, imei, featureVersion)"
                    + " VALUES (?, 1, ?, ?, 3)", new Object[]{role == 1 ? 1 : 3, phone, user.imei});
            Relation relation = new Relation();
            relation.recordId = relationId;
            relation.userId = db.getBatteryInfoDao().insertUser(user);
            relation.phone = other;
            relation.status = 1;
            relation.type = 51;
            relation.appVersion = 6000000;
            db.getBlackListUploadDao().insertAll(Collections.singletonList(relation));
            return null;
        });
    }

    /** Hands the task service the intents the app sent, as the system would. */
    private void deliver() {
        if (service == null) {
            service = Robolectric.buildService(TaskService.class).create().get();
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && TaskService.class.getName().equals(intent.getComponent().getClassName())) {
                tasksRun.add(intent.getStringExtra("keyTaskName"));
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            deliver();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private FamilyGuardActivity launchAccepted() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FamilyGuardActivity activity = Robolectric.buildActivity(FamilyGuardActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** The parent home's first page, once its timeline card shows rows rows. */
    private MasterTimelineFragment card(FamilyGuardActivity activity, int rows) throws Exception {
        MasterTimelineFragment[] card = new MasterTimelineFragment[1];
        waitFor(() -> (card[0] = find(activity.getSupportFragmentManager(), MasterTimelineFragment.class)) != null
                && card[0].getView() != null
                && ((RecyclerView) card[0].getView().findViewById(R.id.recycler_view)).getChildCount() == rows);
        return card[0];
    }

    private static TextView moreButton(Fragment card) {
        return card.getView().findViewById(R.id.button1_container).findViewById(R.id.button1);
    }

    /** The card's "more" opens the timeline screen of the child in guardian mode. */
    private TimelineActivity openTimeline(FamilyGuardActivity activity, Fragment card) {
        moreButton(card).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
    }

    private void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        return ((TextView) holder.itemView.findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void theChildsEventsReachTheParentsCardNewestFirstWithMore() throws Exception {
        for (int i = 1; i <= 5; i++) {
            childReportsCall("1000" + i);
        }
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        MasterTimelineFragment card = card(activity, 3);

        List<String> titles = rowTitles(card.getView().findViewById(R.id.recycler_view));
        assertTrue(titles.toString(), titles.get(0).contains("10005") && titles.get(2).contains("10003"));
        assertEquals(app.getString(R.string.fg_timeline_more_num, 2), moreButton(card).getText().toString());
    }

    @Test
    public void theTimelineScreenListsNewestFirstAndScrollingBackLoadsTheOlderPage() throws Exception {
        for (int i = 1; i <= 55; i++) {
            childReportsCall(String.valueOf(20000 + i));
        }
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        MasterTimelineFragment card = card(activity, 3);
        TimelineActivity timeline = openTimeline(activity, card);
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        // The card loaded the server's newest page (50 events); nothing older is asked for yet.
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        assertTrue(title(list, 0).contains("20055"));
        assertTrue(!tasksRun.contains("LoadMoreTimelineTask"));

        scrollTo(list, 49);
        waitFor(() -> list.getAdapter().getItemCount() == 55);
        assertTrue(tasksRun.contains("LoadMoreTimelineTask"));
        waitFor(() -> {
            scrollTo(list, 54);
            return list.findViewHolderForAdapterPosition(54) != null;
        });
        assertTrue(title(list, 54).contains("20001"));
    }

    @Test
    public void theBlacklistButtonOfACallConfirmsAndBlacklistsTheNumberForTheChild() throws Exception {
        childReportsCall("10086");
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        TimelineActivity timeline = openTimeline(activity, card(activity, 1));
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        Button action = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button3);
        assertEquals(app.getString(R.string.fg_timeline_blacklist), action.getText().toString());

        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !LimitApiService.get().getBlackList(relationId, 0).blockingFirst().value.isEmpty());
        assertEquals("10086", LimitApiService.get().getBlackList(relationId, 0).blockingFirst().value.get(0).phone);
        // The answered event leaves the timeline.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void clearAllEmptiesTheTimelineAndTheCard() throws Exception {
        childReportsCall("10001");
        childReportsCall("10002");
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        MasterTimelineFragment card = card(activity, 2);
        TimelineActivity timeline = openTimeline(activity, card);
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        RoboMenu menu = new RoboMenu(timeline);
        timeline.onCreateOptionsMenu(menu);
        MenuItem clear = menu.findItem(R.id.menu_clear);
        waitFor(clear::isEnabled);
        assertTrue(timeline.onOptionsItemSelected(clear));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        waitFor(() -> !clear.isEnabled());
        waitFor(() -> card.getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theChildHomeShowsTheLastTenLimitEventsAndMoreOpensTheTimeline() throws Exception {
        phoneOf(CHILD, 0, PARENT);
        bg(() -> {
            // Limits the guardian set, as this phone recorded them when they arrived.
            for (int i = 1; i <= 12; i++) {
                RelationBase event = new RelationBase();
                event.userId = relationId;
                event.role = 112;
                event.imsi = "";
                event.imei = "{\"type\":0,\"packageName\":\"com.example.game" + i + "\",\"enable\":true,"
                        + "\"workdayLimit\":3600000,\"offDayLimit\":7200000}";
                event.lastModify = 1_000_000L * i;
                FamilyGuardDatabase.getInstance().getLocationConfigDao().insert(event);
            }
            return null;
        });
        FamilyGuardActivity activity = launchAccepted();
        MainUiSalveFragment[] home = new MainUiSalveFragment[1];
        waitFor(() -> (home[0] = find(activity.getSupportFragmentManager(), MainUiSalveFragment.class)) != null
                && home[0].getView() != null
                && ((RecyclerView) home[0].getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
        View view = home[0].getView();
        assertTrue(((TextView) view.findViewById(R.id.text1)).getText().length() > 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.button1_container).getVisibility());
        List<String> titles = rowTitles(view.findViewById(R.id.recycler_view));
        assertTrue(titles.toString(), titles.get(0).contains("com.example.game12"));

        view.findViewById(R.id.button1_container).findViewById(R.id.button1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }
}
