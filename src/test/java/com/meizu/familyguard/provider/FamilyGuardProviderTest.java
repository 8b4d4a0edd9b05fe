package com.meizu.familyguard.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.familyguard.ui.RoleInfo;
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
 * Another app queries the provider's authority: status, anti support, the ad (from the keyword
 * map in res/raw and the server's users, cached for a day) and its ignore path, and the
 * penetrate/proxy relays to the server stand-in with their sealed bodies and error answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FamilyGuardProviderTest {
    private static final String BASE = "content://com.meizu.familyguard.provider.BreakingScamContentProvider/";
    private static final String FLYME_USER = "13800000009";

    private final ExecutorService binder = Executors.newSingleThreadExecutor();
    private Application app;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        Field field = FamilyGuardDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        server = ServerStandIn.start(0);
        System.setProperty("fg.server", server.url());
        Robolectric.setupContentProvider(FamilyGuardProvider.class,
                "com.meizu.familyguard.provider.BreakingScamContentProvider");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fg.server");
        binder.shutdownNow();
    }

    /** Provider calls arrive on a binder thread, not the main thread. */
    private <T> T bg(Callable<T> call) throws Exception {
        return binder.submit(call).get(20, TimeUnit.SECONDS);
    }

    private JSONObject[] rows(String uri) throws Exception {
        return bg(() -> {
            try (Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
                if (c == null) {
                    return null;
                }
                JSONObject[] out = new JSONObject[c.getCount()];
                for (int i = 0; c.moveToNext(); i++) {
                    out[i] = new JSONObject(true);
                    for (String column : c.getColumnNames()) {
                        out[i].put(column, c.getString(c.getColumnIndexOrThrow(column)));
                    }
                }
                return out;
            }
        });
    }

    private JSONObject result(String uri) throws Exception {
        JSONObject[] rows = rows(uri);
        assertEquals(1, rows.length);
        return JSON.parseObject(rows[0].getString("result"));
    }

    private void signInOnServer(String phone) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("imei-" + phone);
        LimitApiService api = LimitApiService.get();
        api.requestCode(phone).blockingFirst();
        List<String> sent = server.sentSms();
        Matcher m = Pattern.compile("sign-in code (\\d+)").matcher(sent.get(sent.size() - 1));
        assertTrue(m.find());
        api.loginBySms(phone, m.group(1)).flatMap(entity -> api.bindPhone(phone)).blockingFirst();
    }

    @Test
    public void answersEachPath() throws Exception {
        assertNull(rows(BASE + "breakingscam_status"));
        assertNull(rows(BASE + "unknown"));

        // anti support: the first relation, on a system older than Flyme 8, when its user's role is 0
        assertEquals(0, rows(BASE + "anti/support").length);
        bg(() -> {
            User user = new User();
            user.role = 0;
            user.phone = "13800000001";
            Relation relation = new Relation();
            relation.recordId = 7L;
            relation.userId = FamilyGuardDatabase.getInstance().getUserDao().insertUser(user);
            relation.phone = "13800000002";
            relation.type = 51;
            FamilyGuardDatabase.getInstance().getRelationDao().insertAll(Collections.singletonList(relation));
            return null;
        });
        assertEquals(0, rows(BASE + "anti/support").length);
        System.setProperty("fg.flymeVersion", "7");
        try {
            JSONObject anti = result(BASE + "anti/support");
            assertEquals(7, anti.getIntValue("id"));
            assertEquals("13800000002", anti.getString("relationPhone"));
        } finally {
            System.clearProperty("fg.flymeVersion");
        }

        // ad: a contact named like a role, with a number that is a user of the server
        signInOnServer(FLYME_USER);
        String ad = BASE + "breakingscam_ad?ad_query_name=my%20dad&ad_query_phones=" + FLYME_USER
                + "&ad_query_phones=13700000000";
        JSONObject row = rows(ad)[0];
        assertEquals(app.getPackageName(), row.getString("ad_res_package"));
        assertEquals(R.string.fg_ad_title, row.getIntValue("ad_res_id_title"));
        assertEquals(RoleInfo.forType(RoleInfo.ROLE_FATHER).adRes, row.getIntValue("ad_res_id_end_img"));
        Uri click = Uri.parse(row.getString("ad_click_view_action_data"));
        assertEquals("familyguard_ad", click.getScheme());
        assertEquals(Collections.singletonList(FLYME_USER), click.getQueryParameters("ad_query_phones"));
        assertTrue(row.getString("ad_ignore_query_uri").contains("breakingscam_ad/ignore"));
        // no role keyword, or no number that is a user: no ad
        assertNull(rows(BASE + "breakingscam_ad?ad_query_name=bob&ad_query_phones=" + FLYME_USER));
        assertNull(rows(BASE + "breakingscam_ad?ad_query_name=dad&ad_query_phones=13700000000"));

        // penetrate: a form to v3/<path>, imsi sent as relationId; the sealed answer comes back plain
        JSONObject conf = result(BASE + "penetrate/anti/conf/list.do?imei=x&imsi=42&rImsi=42");
        assertEquals(404, conf.getIntValue("code"));
        assertEquals(200, result(BASE + "penetrate/config?imsi=5&lastModify=0").getIntValue("code"));
        // proxy: sealed JSON params to <path>
        JSONObject proxied = result(BASE + "proxy/config?params=%7B%22lastModify%22%3A0%7D");
        assertEquals(200, proxied.getIntValue("code"));
        assertFalse(proxied.getJSONObject("value").getBooleanValue("updated"));

        // the number found a minute ago is still known with the server gone; ignoring the name ends the ad
        server.stop();
        assertNotNull(rows(ad));
        assertNull(rows(row.getString("ad_ignore_query_uri")));
        assertNull(rows(ad));
        // a relay with the server gone answers an error entity, not a failure
        assertEquals(1000, result(BASE + "penetrate/config?imsi=5").getIntValue("code"));
        assertEquals(1000, result(BASE + "proxy/config").getIntValue("code"));
    }
}
