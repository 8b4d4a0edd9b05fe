package com.meizu.familyguard.ui.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.net.entity.RelationEntity;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.task.RelationTask;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The guardian's relation list: renaming and removing a linked child through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RelationManagerActivityTest {
    private static final String PARENT = "13800000001";
    private static final String CHILD = "13800000002";
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        resetDatabase();
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        // The parent invites the child's phone and the child accepts the link (the server's side).
        onDevice("imei-child", "imsi-child");
        signIn(CHILD);
        onDevice("imei-parent", "imsi-parent");
        signIn(PARENT);
        LimitApiService.get().inviteSalveByPhone("imsi-parent", PARENT, null, null, CHILD, 51, 2, "kid", "dad").blockingFirst();
        onDevice("imei-child", "imsi-child");
        LimitApiService.get().acceptInvitation(true, sms(CHILD, "/ic/(\\w+)"), null, null, null, null, null).blockingFirst();
        onDevice("imei-parent", "imsi-parent");
        Account account = new Account(2, 1);
        account.phone = PARENT;
        account.imei = "imei-parent";
        io.submit(() -> {
            FamilyGuardDatabase.getInstance().getLocationDao().insert(account);
            return new RelationTask().run(null);
        }).get(10, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("fg.server");
        io.submit(() -> FamilyGuardDatabase.getInstance().close()).get(10, TimeUnit.SECONDS);
        resetDatabase();
        io.shutdownNow();
    }

    @Test
    public void guardianRenamesThenRemovesTheChild() throws Exception {
        RelationManagerActivity activity = Robolectric.buildActivity(RelationManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        await(() -> list.getCount() == 1);
        assertEquals("kid", list.getItemAtPosition(0));

        choose(list, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_role_name)).setText("Tom");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Tom".equals(relation().childRemark));
        assertEquals("dad", relation().remark);

        choose(list, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() == 0);
        assertTrue(LimitApiService.get().getRelations(PARENT).blockingFirst().value.isEmpty());
    }

    /** Taps the first relation and picks an action (0 rename, 1 remove) from its menu. */
    private void choose(ListView list, int action) {
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RelationEntity relation() {
        List<RelationEntity> relations = LimitApiService.get().getRelations(PARENT).blockingFirst().value;
        return relations.get(0);
    }

    private void onDevice(String imei, String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(imei);
        shadowOf(tm).setSubscriberId(imsi);
    }

    private String sms(String phone, String regex) {
        List<String> sent = server.sentSms();
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String phone) {
        LimitApiService.get().requestCode(phone).blockingFirst();
        String code = sms(phone, "sign-in code (\\d+)");
        LimitApiService.get().loginBySms(phone, code).flatMap(e -> LimitApiService.get().bindPhone(phone)).blockingFirst();
    }

    private static void resetDatabase() throws Exception {
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
