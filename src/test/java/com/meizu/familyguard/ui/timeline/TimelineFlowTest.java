package com.meizu.familyguard.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.digitalwellbeing.server.DigitalWellbeingService;
import com.meizu.digitalwellbeing.server.IDigitalWellbeingInterface;
import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.task.LoadTimelineTask;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.main.MainUiMasterFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
public class TimelineFlowTest {
    /**
     * Phone numbers of the two sides. onDevice builds each phone's IMEI and subscriber id from the
     * number, so which phone the process acts as is chosen by number alone.
     */
    private static final String PARENT = "13800000031";
    private static final String CHILD = "13800000032";

    /**
     * A single thread, so every bg call runs one at a time and in submission order off the test
     * thread; tearDown shuts it down last, after its own bg call.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private ServerStandIn server;
    /**
     * Built on the first deliver and reused, so every delivered intent reaches the same
     * TaskService instance.
     */
    private TaskService service;
    /**
     * Grows by one per delivered intent, giving each onStartCommand a fresh start id.
     */
    private int startId;
    /**
     * Names of the tasks delivered so far, in order; tests check it for LoadMoreTimelineTask to
     * tell whether paging back was asked for.
     */
    private final List<String> tasksRun = new ArrayList<>();
    /**
     * The server's id for the first child's relation, parsed from the invitation reply in link.
     */
    private long relationId;

    @Before
    public void setUp() throws Exception {
        // Robolectric's application for this test; all shadows below (telephony, services, started
        // activities) are read from it.
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        resetDatabase();
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // Pushes are fetched only when a test asks (no poller thread outliving the test).
        System.setProperty("fg.pushInterval", "0");
        // The app binds its digital-wellbeing service when relations change (the current admin):
        // a binding that answers and does nothing (the limits are not these tests' concern).
        Intent bind = new Intent("com.meizu.digitalwellbeing.dws").setPackage(app.getPackageName());
        // attachInterface makes queryLocalInterface on this binder hand back the Default
        // implementation, so the app's client gets a local object whose calls return defaults.
        Binder idle = new Binder();
        idle.attachInterface(new IDigitalWellbeingInterface.Default(), IDigitalWellbeingInterface.class.getName());
        // Robolectric answers any bindService for this intent with the idle binder under the
        // DigitalWellbeingService component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DigitalWellbeingService.class), idle);
        // Must come last: it needs the server property and the service binding already in place.
        relationId = link();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped first, so nothing the app still sends during teardown reaches this test's
        // server.
        server.stop();
        System.clearProperty("fg.server");
        System.clearProperty("fg.pushInterval");
        // The app's client keeps its binding: drop the binding to this test's service.
        Field bound = DigitalWellbeingClient.class.getDeclaredField("service");
        bound.setAccessible(true);
        // The field is declared on DigitalWellbeingClient and cleared on the LimitSlaveClient
        // singleton, which would otherwise carry this test's binder into the next test.
        bound.set(LimitSlaveClient.getInstance(), null);
        // The close runs on the io thread like every other database call; resetDatabase after it
        // then drops the closed instance so the next getInstance builds a new one.
        bg(() -> {
            FamilyGuardDatabase.getInstance().close();
            return null;
        });
        resetDatabase();
        // shutdownNow comes after the last bg call, since bg needs the executor running.
        io.shutdownNow();
    }

    /** A fresh database, and no relation cache left over from another test's database. */
    private static void resetDatabase() throws Exception {
        // Both classes hold a static instance field; nulling the cached relation data along with
        // the database keeps it from pointing at a closed or earlier database.
        for (Class<?> type : new Class<?>[]{FamilyGuardDatabase.class, RelationLiveDataFactory.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private <T> T bg(Callable<T> call) throws Exception {
        // Blocks for at most ten seconds; a timeout, or an exception thrown by the call, surfaces
        // as an exception and fails the test.
        return io.submit(call).get(10, TimeUnit.SECONDS);
    }

    private void onDevice(String phone) {
        // Only the IMEI and subscriber id change; every other TelephonyManager value stays as it
        // was, so the phones differ to the app only in these two.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("imei-" + phone);
        shadowOf(tm).setSubscriberId("imsi-" + phone);
    }

    private String lastSms(String phone, String regex) {
        List<String> sent = server.sentSms();
        // regex needs exactly one capture group; the lazy .*? lets it skip text between the
        // recipient and that group, e.g. "sign-in code (\d+)" yields just the digits.
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        // On no match, the whole sent list is the failure message.
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String phone) {
        // The identity is set before any call, so the code request and login are made as this
        // phone.
        onDevice(phone);
        LimitApiService api = LimitApiService.get();
        api.requestCode(phone).blockingFirst();
        // The SMS code from requestCode logs in, flatMap then binds the phone on the same session,
        // and blockingFirst makes the whole chain finish before signIn returns.
        api.loginBySms(phone, lastSms(phone, "sign-in code (\\d+)")).flatMap(e -> api.bindPhone(phone)).blockingFirst();
    }

    /** Both phones signed in, the parent invites the child as son, the child accepts. */
    private long link() {
        return link(CHILD);
    }

    private long link(String child) {
        // The child signs in before the parent, so the parent's identity is current when the
        // invitation goes out.
        signIn(child);
        signIn(PARENT);
        // The reply's value is the new relation id as a string; "kid" and "dad" are the two
        // remarks the relation tests later read back.
        long id = Long.parseLong(LimitApiService.get().inviteSalveByPhone("imsi-" + PARENT, PARENT, null, null, child,
                51, 2, "kid", "dad").blockingFirst().value);
        // The acceptance is made as the child: the invitation code is the word after /ic/ in the
        // last SMS, which went to the child.
        onDevice(child);
        LimitApiService.get().acceptInvitation(true, lastSms(child, "/ic/(\\w+)"), null, null, null, null, null).blockingFirst();
        return id;
    }

    /** The child's phone reports an intercepted call from number (the content its call check sends). */
    private void childReportsCall(String number) throws Exception {
        reportCall(CHILD, relationId, number);
    }

    private void reportCall(String child, long relation, String number) throws Exception {
        // The upload carries the relation id given, so a call can be reported for any linked
        // child, not only the first.
        onDevice(child);
        // Upload kind 8 with the JSON body the child's call check sends; blockingFirst waits for
        // the server to store it.
        LimitApiService.get().upload(relation, 8, "{\"number\":\"" + number + "\",\"tag\":\"fraud\",\"duration\":95,"
                + "\"phoneConfig\":{\"behavior\":1,\"noticeLevel\":2}}").blockingFirst();
        // Keeps each upload at least two milliseconds after the previous one, so events reported
        // in a loop do not share a clock reading.
        Thread.sleep(2);
    }

    /** This phone as the guardian's, signed in and holding the confirmed relation. */
    private void parentPhone() throws Exception {
        phoneOf(PARENT, 1, CHILD);
    }

    /** This phone as one side of the relation (role 1 guardian, 0 child), signed in. */
    private void phoneOf(String phone, int role, String other) throws Exception {
        phoneOf(phone, role, Collections.singletonMap(relationId, other));
    }

    /** The same with relations (id to the other side's phone). */
    private void phoneOf(String phone, int role, Map<Long, String> others) throws Exception {
        // The identity switch comes first so the rows written below match what the app reads from
        // telephony.
        onDevice(phone);
        bg(() -> {
            FamilyGuardDatabase db = FamilyGuardDatabase.getInstance();
            User user = new User();
            user.role = role;
            user.phone = phone;
            user.imei = "imei-" + phone;
            // The Account row is written with raw SQL and bound arguments; its type is 1 for a
            // guardian and 3 otherwise, and status and featureVersion are fixed.
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO Account (type, status, phone, imei, featureVersion)"
                    + " VALUES (?, 1, ?, ?, 3)", new Object[]{role == 1 ? 1 : 3, phone, user.imei});
            long userId = db.getUserDao().insertUser(user);
            List<Relation> relations = new ArrayList<>();
            // One Relation per map entry, keyed by the server relation id; with an empty map only
            // the account and user are stored, leaving the relation for the app's own sync to
            // bring.
            for (Map.Entry<Long, String> other : others.entrySet()) {
                Relation relation = new Relation();
                relation.recordId = other.getKey();
                relation.userId = userId;
                relation.phone = other.getValue();
                relation.status = 1;
                relation.type = 51;
                relation.appVersion = 6000000;
                relations.add(relation);
            }
            db.getRelationDao().insertAll(relations);
            return null;
        });
    }

    /** Hands the task service the intents the app sent, as the system would. */
    private void deliver() {
        if (service == null) {
            // Robolectric does not run started services on its own, so the test builds the service
            // itself.
            service = Robolectric.buildService(TaskService.class).create().get();
        }
        Intent intent;
        // Drains every queued started-service intent; intents not addressed to TaskService are
        // consumed and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && TaskService.class.getName().equals(intent.getComponent().getClassName())) {
                // The task name is recorded before the task runs, so tasksRun shows a task even if
                // it fails.
                tasksRun.add(intent.getStringExtra("keyTaskName"));
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // A ten-second deadline from the first call; the deadline check comes only after a failed
        // condition, so a condition met in the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Delivering before idling lets tasks the UI queued in the previous round run, then
            // their posted results reach the views before the check.
            deliver();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the app's background threads time to finish work between
            // rounds.
            Thread.sleep(20);
        }
    }

    private FamilyGuardActivity launchAccepted() throws Exception {
        // The launcher intent, so the app starts the way the home screen would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FamilyGuardActivity activity = Robolectric.buildActivity(FamilyGuardActivity.class, launch).setup().get();
        // Idling lets the first dialog appear; the next line accepts it with its positive button
        // and fails with a cast error if no dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth first: each fragment is checked before its children, and the first match found is
        // returned.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Child managers are searched only for added fragments.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static List<String> rowTitles(RecyclerView list) {
        // Only the laid-out child views are read, so the titles are those on screen, not the
        // adapter's whole list.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** The parent home's first page, once its timeline card shows rows rows. */
    private MasterTimelineFragment card(FamilyGuardActivity activity, int rows) throws Exception {
        // A one-slot array lets the condition lambda hand back the fragment it found.
        MasterTimelineFragment[] card = new MasterTimelineFragment[1];
        // Waits until the card exists, has a view, and shows exactly the given number of row
        // views.
        waitFor(() -> (card[0] = find(activity.getSupportFragmentManager(), MasterTimelineFragment.class)) != null
                && card[0].getView() != null
                && ((RecyclerView) card[0].getView().findViewById(R.id.recycler_view)).getChildCount() == rows);
        return card[0];
    }

    private static TextView moreButton(Fragment card) {
        return card.getView().findViewById(R.id.button1_container).findViewById(R.id.button1);
    }

    /** The card's "more" opens the timeline screen of the child in guardian mode. */
    private ActivityController<TimelineActivity> openTimeline(FamilyGuardActivity activity, Fragment card) {
        // Robolectric only records the started activity; building it from that recorded intent
        // keeps the extras the card put in.
        moreButton(card).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TimelineActivity.class, next).setup();
    }

    private void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling runs the layout pass, so the rows at the new position get view holders.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(RecyclerView list, int position) {
        // Null when the row at that adapter position is not laid out, which the assertion reports
        // with its position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        return ((TextView) holder.itemView.findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void theChildsEventsReachTheParentsCardNewestFirstWithMore() throws Exception {
        // Five calls from 10001 to 10005, the last one newest.
        for (int i = 1; i <= 5; i++) {
            childReportsCall("1000" + i);
        }
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        // Of the five events the card shows three rows.
        MasterTimelineFragment card = card(activity, 3);

        List<String> titles = rowTitles(card.getView().findViewById(R.id.recycler_view));
        // Newest first: rows 0 to 2 hold 10005, 10004 and 10003.
        assertTrue(titles.toString(), titles.get(0).contains("10005") && titles.get(2).contains("10003"));
        // The more button counts the events not shown: 5 reported minus 3 rows = 2.
        assertEquals(app.getString(R.string.fg_timeline_more_num, 2), moreButton(card).getText().toString());
        // The server's counts: safe-zone events, risks (the intercepted calls).
        waitFor(() -> "5".equals(((TextView) card.getView().findViewById(R.id.text2)).getText().toString()));
        assertEquals("0", ((TextView) card.getView().findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void theTimelineScreenListsNewestFirstAndScrollingBackLoadsTheOlderPage() throws Exception {
        // 55 calls, numbered 20001 to 20055; more than the one page of 50 the fresh load brings.
        for (int i = 1; i <= 55; i++) {
            childReportsCall(String.valueOf(20000 + i));
        }
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        MasterTimelineFragment card = card(activity, 3);
        TimelineActivity timeline = openTimeline(activity, card).get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        // The card loaded the server's newest page (50 events); nothing older is asked for yet.
        waitFor(() -> list.getAdapter().getItemCount() == 50);
        // The newest page runs from 20055 down to 20006.
        assertTrue(title(list, 0).contains("20055"));
        assertTrue(!tasksRun.contains("LoadMoreTimelineTask"));

        // Showing the page's last row (position 49) is what triggers LoadMoreTimelineTask for the
        // remaining five.
        scrollTo(list, 49);
        waitFor(() -> list.getAdapter().getItemCount() == 55);
        assertTrue(tasksRun.contains("LoadMoreTimelineTask"));
        // Scrolls again each round, because the older rows arrive after the first scroll.
        waitFor(() -> {
            scrollTo(list, 54);
            return list.findViewHolderForAdapterPosition(54) != null;
        });
        // Position 54, the 55th row, is the oldest call.
        assertTrue(title(list, 54).contains("20001"));
    }

    @Test
    public void theBlacklistButtonOfACallBlacklistsTheNumberAndAnotherCallsButtonRestoresIt() throws Exception {
        // Two events from the same number, so after one is answered the other can show the
        // number's new state.
        childReportsCall("10086");
        childReportsCall("10086");
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        TimelineActivity timeline = openTimeline(activity, card(activity, 2)).get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // button3 is the row's per-event action; for an intercepted call it offers blacklisting.
        Button action = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button3);
        assertEquals(app.getString(R.string.fg_timeline_blacklist), action.getText().toString());

        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's blacklist for the relation is read back until the number shows up.
        waitFor(() -> !LimitApiService.get().getBlackList(relationId, 0).blockingFirst().value.isEmpty());
        assertEquals("10086", LimitApiService.get().getBlackList(relationId, 0).blockingFirst().value.get(0).phone);
        // The answered event leaves the timeline; the other call from the number now offers to restore it.
        String restore = app.getString(R.string.fg_timeline_restore_blacklist);
        Button[] other = new Button[1];
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && restore.equals((other[0] = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button3))
                .getText().toString()));

        // The restore button undoes the blacklisting on the server, and the remaining row then
        // leaves the list too.
        other[0].performClick();
        waitFor(() -> LimitApiService.get().getBlackList(relationId, 0).blockingFirst().value.isEmpty());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void clearAllEmptiesTheTimelineAndTheCard() throws Exception {
        childReportsCall("10001");
        childReportsCall("10002");
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        MasterTimelineFragment card = card(activity, 2);
        TimelineActivity timeline = openTimeline(activity, card).get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // A Robolectric menu filled by the activity's own onCreateOptionsMenu, so the clear item
        // is the one the screen manages.
        RoboMenu menu = new RoboMenu(timeline);
        timeline.onCreateOptionsMenu(menu);
        MenuItem clear = menu.findItem(R.id.menu_clear);
        // The clear item stays disabled until the screen has events.
        waitFor(clear::isEnabled);
        assertTrue(timeline.onOptionsItemSelected(clear));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        waitFor(() -> !clear.isEnabled());
        // The card on the home page reflects the clearing too: its content view turns visible.
        waitFor(() -> card.getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theChildHomeShowsTheLastTenLimitEventsAndMoreOpensTheTimeline() throws Exception {
        // This phone as the child, holding the relation to the parent.
        phoneOf(CHILD, 0, PARENT);
        bg(() -> {
            // Limits the guardian set, as this phone recorded them when they arrived.
            for (int i = 1; i <= 12; i++) {
                // The event's userId holds the relation id, and its imei field carries the limit's
                // JSON.
                RelationBase event = new RelationBase();
                event.userId = relationId;
                event.role = 112;
                event.imsi = "";
                event.imei = "{\"type\":0,\"packageName\":\"com.example.game" + i + "\",\"enable\":true,"
                        + "\"workdayLimit\":3600000,\"offDayLimit\":7200000}";
                // Six on one day, six on the next, a minute apart.
                event.lastModify = noonOf(i <= 6 ? 10 : 11) + i * 60_000L;
                // Inserted straight into this phone's timeline table, without the server.
                FamilyGuardDatabase.getInstance().getTimelineDao().insert(event);
            }
            return null;
        });
        FamilyGuardActivity activity = launchAccepted();
        MainUiSalveFragment[] home = new MainUiSalveFragment[1];
        // Waits for the child home page and its list holding exactly ten of the twelve events.
        waitFor(() -> (home[0] = find(activity.getSupportFragmentManager(), MainUiSalveFragment.class)) != null
                && home[0].getView() != null
                && ((RecyclerView) home[0].getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
        View view = home[0].getView();
        assertTrue(((TextView) view.findViewById(R.id.text1)).getText().length() > 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.button1_container).getVisibility());
        List<String> titles = rowTitles(view.findViewById(R.id.recycler_view));
        // game12 was recorded last, so it leads.
        assertTrue(titles.toString(), titles.get(0).contains("com.example.game12"));

        view.findViewById(R.id.button1_container).findViewById(R.id.button1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        // The timeline screen lists all twelve.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Newest first, the date heading the first row of each day.
        assertTrue(title(list, 0).contains("com.example.game12"));
        // Row 0 (game12) is the newest event of the later day, so it carries that day's heading;
        // row 1 is the same day and shows none.
        assertEquals(DateUtils.formatDateTime(app, noonOf(11), DateUtils.FORMAT_SHOW_DATE), header(list, 0));
        assertEquals(null, header(list, 1));
        waitFor(() -> {
            scrollTo(list, 6);
            return list.findViewHolderForAdapterPosition(6) != null;
        });
        // Position 6 is game6, the newest event of the earlier day, so the heading changes there.
        assertEquals(DateUtils.formatDateTime(app, noonOf(10), DateUtils.FORMAT_SHOW_DATE), header(list, 6));
    }

    /** Noon of the given day of March 2026, on this machine's clock. */
    private static long noonOf(int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the fields set() leaves alone, such as seconds and milliseconds, so the
        // same day always gives the same instant in the default time zone.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day, 12, 0);
        return calendar.getTimeInMillis();
    }

    /** The shown date heading of a row, null when hidden. */
    private static String header(RecyclerView list, int position) {
        // The heading view is present in every row; only its visibility says whether a date is
        // shown.
        TextView header = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.header);
        return header.getVisibility() == View.VISIBLE ? header.getText().toString() : null;
    }

    /** The timeline task as TaskService runs it: a fresh load (the newest page) or paging back (more). */
    private boolean loadTimeline(boolean more) throws Exception {
        // The task reads the current identity, so the parent's is set first.
        onDevice(PARENT);
        // A load-more bundle makes the task page back from what is stored; an empty bundle asks
        // for the newest page. Both carry the relation id.
        Bundle input = RelationUtils.putRelationId(more ? LoadTimelineTask.createLoadMoreBundle() : new Bundle(), relationId);
        // Runs the task on the io thread and returns its boolean result, which the tests expect
        // false once paging back has nothing left to ask for.
        return bg(() -> new LoadTimelineTask().run(input));
    }

    /** The spans of server time the loaded pages cover, as stored. */
    private String loadedSpans() throws Exception {
        // The relation's timeline config keeps its spans in the name field; several spans are
        // joined by ";", and a single span reads like stored's "newest:oldest".
        return bg(() -> FamilyGuardDatabase.getInstance().getTimelineConfigDao().findByRelation(relationId)).name;
    }

    /** newest:oldest createTime of the stored events and their count. */
    private String stored() throws Exception {
        return bg(() -> {
            FamilyGuardDatabase db = FamilyGuardDatabase.getInstance();
            // Gives "newest:oldest count", e.g. ending in " 50" after the first page; the first
            // token is what loadedSpans is compared with.
            return DaoSupport.number(db, "SELECT MAX(createTime) FROM Timeline") + ":"
                    + DaoSupport.number(db, "SELECT MIN(createTime) FROM Timeline") + " "
                    + DaoSupport.number(db, "SELECT COUNT(*) FROM Timeline");
        });
    }

    @Test
    public void pagingBackJoinsEachPageToTheLoadedSpanUntilAShortPageEndsIt() throws Exception {
        // 120 calls, more than two pages' worth.
        for (int i = 1; i <= 120; i++) {
            childReportsCall(String.valueOf(30000 + i));
        }
        parentPhone();
        assertTrue(loadTimeline(false));
        // The fresh load stores one page: 50 events.
        assertTrue(stored().endsWith(" 50"));
        assertTrue(loadTimeline(true));
        // The first page back brings the stored count to 99.
        assertTrue(stored().endsWith(" 99"));
        assertTrue(loadTimeline(true));
        String all = stored();
        // The second page back covers the rest, so all 120 are stored and a single span runs from
        // the newest to the oldest.
        assertTrue(all.endsWith(" 120"));
        assertEquals(all.split(" ")[0], loadedSpans());
        // Nothing older is left: paging back asks the server no more.
        assertFalse(loadTimeline(true));

        // Newer events: a fresh load joins them to the span.
        childReportsCall("40001");
        // The one new event joins at the top: 121 stored, still one span.
        assertTrue(loadTimeline(false));
        assertEquals(stored().split(" ")[0], loadedSpans());
        assertTrue(stored().endsWith(" 121"));
    }

    @Test
    public void moreThanAPageOfNewEventsLeavesAGapThatPagingBackCloses() throws Exception {
        // Ten old events, loaded into one span.
        for (int i = 1; i <= 10; i++) {
            childReportsCall(String.valueOf(30000 + i));
        }
        parentPhone();
        assertTrue(loadTimeline(false));
        for (int i = 1; i <= 60; i++) {
            childReportsCall(String.valueOf(40000 + i));
        }
        // Sixty newer events, but a fresh load takes only the newest 50: 10 + 50 = 60 stored.
        assertTrue(loadTimeline(false));
        assertTrue(stored().endsWith(" 60"));
        // The ten unloaded events between the two groups leave two spans.
        assertEquals(2, loadedSpans().split(";").length);
        assertTrue(loadTimeline(true));
        // Paging back fills the gap: 70 stored, and the spans merge into one.
        assertTrue(stored().endsWith(" 70"));
        assertEquals(stored().split(" ")[0], loadedSpans());
    }

    @Test
    public void leavingTheTimelineScreenMarksItsEventsRead() throws Exception {
        for (int i = 1; i <= 5; i++) {
            childReportsCall("1000" + i);
        }
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        MasterTimelineFragment card = card(activity, 3);
        // Three of five events shown, so the button first counts two more.
        waitFor(() -> moreButton(card).getText().toString().equals(app.getString(R.string.fg_timeline_more_num, 2)));
        // Opening and then destroying the timeline screen is what marks the events read; the
        // button then loses its count.
        openTimeline(activity, card).pause().stop().destroy();
        waitFor(() -> moreButton(card).getText().toString().equals(app.getString(R.string.fg_timeline_more)));
    }

    /** The child's phone asks to leave the relation (a child's request the guardian answers). */
    private void childAsksToQuit() {
        onDevice(CHILD);
        // Sent as the child, so the guardian's side receives it as the child's request.
        LimitApiService.get().updateRelation(0, null, 0, null, null, relationId, 51).blockingFirst();
    }

    private boolean relationStored() {
        try {
            // Checked exceptions turn into an AssertionError so this can be used inside a
            // BooleanSupplier.
            return bg(() -> FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relationId)) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void acceptingTheChildsQuitRequestEndsTheRelationAndClosesItsTimeline() throws Exception {
        // The quit request is the only event, so the card shows one row.
        childAsksToQuit();
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        TimelineActivity timeline = openTimeline(activity, card(activity, 1)).get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // button2 is the row's accept answer for the request.
        Button accept = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button2);
        assertEquals(app.getString(R.string.fg_timeline_accept), accept.getText().toString());

        accept.performClick();
        // The server ends the relation; the sync that follows removes it from this phone.
        waitFor(() -> !relationStored());
        waitFor(timeline::isFinishing);
    }

    @Test
    public void anAnswerThatCannotReachTheServerShowsTheNetworkErrorAndLeavesTheCard() throws Exception {
        childAsksToQuit();
        parentPhone();
        FamilyGuardActivity activity = launchAccepted();
        // The card is loaded before the server stops, so only the answer fails.
        MasterTimelineFragment card = card(activity, 1);
        View row = ((RecyclerView) card.getView().findViewById(R.id.recycler_view)).getChildAt(0);
        server.stop();

        ((Button) row.findViewById(R.id.button1)).performClick();
        String networkError = app.getString(R.string.fg_common_network_exception);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && networkError.equals(String.valueOf(shadowOf(d).getTitle()))));
        // The answered event leaves the card even though the server did not hear the answer.
        waitFor(() -> card.getView().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // The server never ended the relation, so the local one is kept.
        assertTrue(relationStored());
    }

    @Test
    public void theParentHomeHasAPagePerChildEachWithItsOwnTimeline() throws Exception {
        String secondChild = "13800000033";
        // A second relation, linked the same way as the first.
        long second = link(secondChild);
        childReportsCall("10001");
        reportCall(secondChild, second, "20001");
        reportCall(secondChild, second, "20002");
        // A TreeMap keeps the two relations in id order when the rows are written.
        Map<Long, String> children = new TreeMap<>();
        children.put(relationId, CHILD);
        children.put(second, secondChild);
        phoneOf(PARENT, 1, children);
        FamilyGuardActivity activity = launchAccepted();

        List<MasterTimelineFragment> cards = new ArrayList<>();
        waitFor(() -> {
            cards.clear();
            // Gathers every timeline card, one per child page, afresh each round.
            collect(activity.getSupportFragmentManager(), MasterTimelineFragment.class, cards);
            return cards.size() == 2 && cards.stream().allMatch(c -> c.getView() != null
                    && ((RecyclerView) c.getView().findViewById(R.id.recycler_view)).getChildCount() > 0);
        });
        List<String> pages = new ArrayList<>();
        for (MasterTimelineFragment card : cards) {
            pages.add(rowTitles(card.getView().findViewById(R.id.recycler_view)).toString());
        }
        // Sorting the page texts removes any dependence on the pager's page order.
        pages.sort(null);
        // Each card holds only its own child's calls: the first child's page shows 10001 and
        // nothing from the second child.
        assertTrue(pages.toString(), pages.get(0).contains("10001") && !pages.get(0).contains("2000"));
        assertTrue(pages.toString(), pages.get(1).contains("20002") && pages.get(1).contains("20001"));
        androidx.viewpager.widget.ViewPager pager = find(activity.getSupportFragmentManager(), MainUiMasterFragment.class)
                .getView().findViewById(R.id.viewpager);
        // One pager page per child.
        assertEquals(2, pager.getAdapter().getCount());
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> type, List<T> out) {
        // Unlike find, this collects every match, and does not search inside a matching fragment.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                out.add(type.cast(f));
            } else if (f.isAdded()) {
                collect(f.getChildFragmentManager(), type, out);
            }
        }
    }

    @Test
    public void theChildHomeShowsTheEventsOfARelationTheSyncBringsAfterItOpened() throws Exception {
        // Signed in on the child's phone, the relation not stored yet: the app's relation sync brings it.
        phoneOf(CHILD, 0, Collections.emptyMap());
        // An event for the relation stored before the relation itself is on this phone.
        bg(() -> {
            RelationBase event = new RelationBase();
            event.userId = relationId;
            event.role = 116;
            event.imsi = "";
            event.imei = "{}";
            event.lastModify = noonOf(10);
            FamilyGuardDatabase.getInstance().getTimelineDao().insert(event);
            return null;
        });
        FamilyGuardActivity activity = launchAccepted();
        MainUiSalveFragment[] home = new MainUiSalveFragment[1];
        // The home list shows the event once the sync has stored the relation.
        waitFor(() -> (home[0] = find(activity.getSupportFragmentManager(), MainUiSalveFragment.class)) != null
                && home[0].getView() != null
                && ((RecyclerView) home[0].getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        // The relation is now stored locally, which only the app's sync could have done.
        assertTrue(relationStored());
    }
}
