/*
 * Drives LimitApiService through whole scenarios against a ServerStandIn that is started for each
 * test, and blocks on each call with blockingFirst so every step ends before the next one begins.
 * The client gets the server's address from the fg.server system property, and the device's IMEI
 * and IMSI from Robolectric's TelephonyManager shadow. Sign-in codes and invite links are read
 * back from the server's list of sent SMS. failure() returns the error of a failed call, and
 * FamilyGuardErrors maps that error to a code and a user message.
 */
package com.meizu.flyme.policy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.meizu.digitalwellbeing.server.net.category.CategoryEntity;
import com.meizu.digitalwellbeing.server.net.category.CategoryRepository;
import com.meizu.digitalwellbeing.server.net.category.PackageCategoryParam;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayEntity;
import com.meizu.digitalwellbeing.server.net.workday.WorkdayRepository;
import com.meizu.familyguard.net.entity.RelationEntity;
import com.meizu.familyguard.stub.ServerStandIn;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server client against the in-process server stand-in: two phones sign in by SMS code, one
 * invites the other by phone, the other accepts through the link, both see the relation; server
 * error codes reach the user as FamilyGuardErrors messages; app categories and workdays come from the
 * server's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LimitApiServiceTest {
    private static final String PARENT = "13800000001";
    private static final String CHILD = "13800000002";

    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the client code the Robolectric application before any call is made.
        AppContextHolder.init(app);
        server = ServerStandIn.start(0);
        // Set after start, because the server's URL is known only then; every call in the test
        // goes to that address.
        System.setProperty("fg.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop(); // a second stop after the offline check does nothing
        System.clearProperty("fg.server");
    }

    /**
     * Sets the IMEI and IMSI that later client calls see; they hold until the next onDevice, so
     * every step after this call acts as that device.
     */
    private void onDevice(String imei, String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(imei);
        shadowOf(tm).setSubscriberId(imsi);
    }

    private String lastSms(String phone, String regex) {
        List<String> sent = server.sentSms();
        // Only the newest SMS is searched, for the text "to <phone>:" followed by the regex. The
        // regex must hold one group, and the match of that group is returned. If the newest SMS
        // went to another phone, the assert fails and prints every sent message.
        Matcher m = Pattern.compile("to " + phone + ": .*?" + regex).matcher(sent.get(sent.size() - 1));
        assertTrue(sent.toString(), m.find());
        return m.group(1);
    }

    private void signIn(String phone) {
        LimitApiService api = LimitApiService.get();
        api.requestCode(phone).blockingFirst();
        String code = lastSms(phone, "sign-in code (\\d+)");
        // bindPhone runs only after loginBySms emits, so a wrong code stops the chain before the
        // phone is bound.
        api.loginBySms(phone, code).flatMap(entity -> api.bindPhone(phone)).blockingFirst();
    }

    private static Throwable failure(io.reactivex.Observable<?> call) {
        try {
            call.blockingFirst();
        } catch (RuntimeException e) {
            // blockingFirst rethrows a checked error wrapped in a RuntimeException, so the cause
            // is returned when there is one; FamilyGuardErrors then sees the error the call failed
            // with.
            return e.getCause() != null ? e.getCause() : e;
        }
        fail("call succeeded");
        return null;
    }

    @Test
    public void signInInviteAcceptAndBothSeeTheRelation() {
        onDevice("imei-parent", "imsi-parent");
        signIn(PARENT);
        onDevice("imei-child", "imsi-child");
        signIn(CHILD);

        onDevice("imei-parent", "imsi-parent");
        // The value is the new relation's id as text, checked below against relationId on both
        // sides; 51 is the role that both sides later read back.
        String relationId = LimitApiService.getApi().inviteSalveByPhone("imsi-parent", PARENT, null, null, CHILD,
                51, 2, "kid", "dad").blockingFirst().value;
        // Still waiting for the invitee.
        assertEquals(0, LimitApiService.get().getRelations(PARENT).blockingFirst().value.get(0).status);

        onDevice("imei-child", "imsi-child");
        // The invite sent the child an SMS with a link, and the code after /ic/ is what
        // acceptInvitation takes.
        String inviteCode = lastSms(CHILD, "/ic/(\\w+)");
        LimitApiService.getInstance().acceptInvitation(true, inviteCode, null, null, null, null, null).blockingFirst();

        // Both accounts must see the same single relation, now with status 1 where it was 0 before
        // the accept.
        for (String phone : new String[]{PARENT, CHILD}) {
            List<RelationEntity> relations = LimitApiService.get().getRelations(phone).blockingFirst().value;
            assertEquals(1, relations.size());
            RelationEntity r = relations.get(0);
            assertEquals(Long.parseLong(relationId), r.relationId);
            assertEquals(1, r.status);
            assertEquals(PARENT, r.masterPhone);
            assertEquals(CHILD, r.salvePhone);
            assertEquals("imei-child", r.salveImei);
            assertEquals(51, r.role);
        }
        // The phone is now found by the child's SIM.
        assertEquals(CHILD, LimitApiService.get().getPhoneByImsi("imsi-child").blockingFirst().value);

        // The same link a second time is refused as expired.
        Throwable again = failure(LimitApiService.get().acceptInvitation(true, inviteCode, null, null, null, null, null));
        // 300 is the code the server gives for a link that was already used.
        assertEquals(300, FamilyGuardErrors.getErrorCode(again));
    }

    @Test
    public void categoriesAndWorkdaysComeFromTheServer() {
        server.putCategory("com.example.game", CategoryEntity.GAME_VIDEO);
        // Dates are built from the current year, so the test holds in any year; the day two years
        // back is older than the start of last year and is expected to be dropped.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        server.putWorkday((year - 2) + "-10-01", 1);
        server.putWorkday(year + "-10-01", 1);
        server.putWorkday(year + "-10-08", 2);

        // Three packages are sent: one the server has a category for, one it does not know, and
        // one passed with true. The results come back in that order as GAME_VIDEO, OTHER and
        // SYSTEM_APP.
        List<CategoryEntity> categories = CategoryRepository.getInstance(app).getCategories(Arrays.asList(
                new PackageCategoryParam("com.example.game", false), new PackageCategoryParam("com.example.new", false),
                new PackageCategoryParam("com.android.settings", true))).blockingFirst().value;
        assertEquals(3, categories.size());
        assertEquals(CategoryEntity.GAME_VIDEO, categories.get(0).cateId);
        assertEquals(CategoryEntity.OTHER, categories.get(1).cateId);
        assertEquals(CategoryEntity.SYSTEM_APP, categories.get(2).cateId);

        // Only days from the start of last year on.
        List<WorkdayEntity> days = WorkdayRepository.getInstance().getWorkdays().blockingFirst().value;
        // Two of the three days remain, in date order, so index 1 is the 10-08 day with status 2.
        assertEquals(2, days.size());
        assertEquals(year + "-10-01", days.get(0).date);
        assertEquals(2, days.get(1).status);
    }

    @Test
    public void serverErrorsBecomeUserMessages() {
        onDevice("imei-parent", "imsi-parent");
        // A code is requested first so that the server holds one; "x" then fails as a wrong code,
        // 305, and is shown with the app's invalid-code text.
        LimitApiService.get().requestCode(PARENT).blockingFirst();
        Throwable wrongCode = failure(LimitApiService.get().loginBySms(PARENT, "x"));
        assertEquals(305, FamilyGuardErrors.getErrorCode(wrongCode));
        assertEquals(app.getString(R.string.fg_error_login_code_invalid), FamilyGuardErrors.getErrorMessage(wrongCode));

        // A second request straight after the first one is refused as too frequent.
        Throwable tooOften = failure(LimitApiService.get().requestCode(PARENT));
        assertEquals(app.getString(R.string.fg_error_login_code_frequently), FamilyGuardErrors.getErrorMessage(tooOften));

        // CHILD signs in while the device is still the parent's; inviting CHILD's own number is
        // then refused with the guard-self text.
        signIn(CHILD);
        Throwable self = failure(LimitApiService.get().inviteSalveByPhone(null, CHILD, null, null, CHILD, 51, 2, "a", "b"));
        assertEquals(app.getString(R.string.fg_not_support_guard_self), FamilyGuardErrors.getErrorMessage(self));

        // A code the app has no text for shows the server's message.
        Throwable unknown = failure(LimitApiService.get().deleteRelation(0, 0, CHILD, PARENT, null, 999, null));
        assertEquals(404, FamilyGuardErrors.getErrorCode(unknown));
        assertEquals("relation does not exist", FamilyGuardErrors.getErrorMessage(unknown));

        // With the server down the call gets no reply at all, which gives code 0 and the generic
        // network text.
        server.stop();
        Throwable offline = failure(LimitApiService.get().getRelations(CHILD));
        assertEquals(0, FamilyGuardErrors.getErrorCode(offline));
        assertEquals(app.getString(R.string.fg_common_network_exception), FamilyGuardErrors.getErrorMessage(offline));
    }
}
