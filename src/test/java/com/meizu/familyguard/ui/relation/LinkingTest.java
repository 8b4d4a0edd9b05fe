package com.meizu.familyguard.ui.relation;

import static com.meizu.familyguard.ui.relation.Devices.CHILD;
import static com.meizu.familyguard.ui.relation.Devices.PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meizu.familyguard.ActivityMonitor;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.net.entity.RelationEntity;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.common.InviteErrorActivity;
import com.meizu.familyguard.ui.location.LocationActivity;
import com.meizu.familyguard.ui.main.MainUiMasterFragment;
import com.meizu.familyguard.ui.main.MainUiSalveFragment;
import com.meizu.familyguard.ui.qr.android.ScanActivity;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.RelationDao;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** A parent and a child linked through the server stand-in: by the child's QR code, by phone + invite link. */
@RunWith(RobolectricTestRunner.class)
public class LinkingTest {
    /**
     * Created anew in setUp for each test; linkThroughTheApp sets it directly on an instance that
     * JUnit never set up.
     */
    private Devices devices;

    @Before
    public void setUp() throws Exception {
        devices = new Devices();
    }

    @After
    public void tearDown() {
        devices.close();
    }

    @Test
    public void parentScansTheChildsQrCodeAndThePagerShowsTheChild() throws Exception {
        FamilyGuardActivity childMain = devices.launchSignedOutChild().get();
        // The QR code is decoded from the child's bitmap, and no camera frame is involved.
        Result qr = childsQrCode(childMain);

        // Same device, so the child's rows are removed before the parent's phone starts with only
        // its own stored account.
        devices.clearDatabase();
        devices.signedInParent();
        FamilyGuardActivity main = devices.launch().get();
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        MasterAddSalveActivity add = scanAsSonAndFather(main, qr);
        devices.waitFor(add::isFinishing);
        // Once finished, the add screen opens the main screen again.
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(FamilyGuardActivity.class.getName(), opened.getComponent().getClassName());
        // A scan links at once (status 1); a phone invite stays at 0 until it is accepted.
        RelationEntity relation = relations(PARENT).get(0);
        assertEquals("imei-child", relation.salveImei);
        assertEquals(1, relation.status);
        ViewPager pager = Devices.main(main).getView().findViewById(R.id.viewpager);
        // The pager reaches one page, the linked child, after the add screen returns.
        devices.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    @Test
    public void childsQrScreenClosesOnceAParentHasLinked() throws Exception {
        FamilyGuardActivity childMain = devices.launchSignedOutChild().get();
        // The child's button2 starts the QR screen; Robolectric does not launch it, so it is built
        // from the started intent.
        Devices.main(childMain).getView().findViewById(R.id.button2).performClick();
        SalveAddMasterActivity qrScreen = Robolectric.buildActivity(SalveAddMasterActivity.class,
                shadowOf(childMain).getNextStartedActivity()).setup().get();

        devices.parent();
        devices.signIn(PARENT);
        // The parent links the child by IMEI directly on the server, as a scan would, without the
        // parent's app.
        LimitApiService.get().inviteSalve("imsi-parent", PARENT, "imei-child", null, null, RoleInfo.ROLE_SON,
                RoleInfo.ROLE_FATHER, null, null, null).blockingFirst();
        // Back to the child's identity, so poll delivers the pushes queued for this phone.
        devices.child();
        devices.poll();
        devices.waitFor(qrScreen::isFinishing);
        // After the push, the child's main screen switches to the guarded child's fragment.
        devices.waitFor(() -> Devices.main(childMain) instanceof MainUiSalveFragment);
    }

    @Test
    public void aChildPhoneInTheBackgroundIsToldItWasLinked() throws Exception {
        ActivityController<FamilyGuardActivity> child = devices.launchSignedOutChild();
        // Only paused and stopped, so the activity stays alive in the background.
        child.pause().stop();
        // Activities earlier tests left started would keep the app in the foreground.
        Field started = ActivityMonitor.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        // ActivityMonitor's private counter is zeroed by reflection, so the push arrives while the
        // app counts as backgrounded and must notify.
        started.set(ActivityMonitor.getInstance(), 0);

        devices.parent();
        devices.signIn(PARENT);
        LimitApiService.get().inviteSalve("imsi-parent", PARENT, "imei-child", null, null, RoleInfo.ROLE_SON,
                RoleInfo.ROLE_FATHER, null, null, null).blockingFirst();
        devices.child();
        devices.poll();
        NotificationManager notifications = devices.app.getSystemService(NotificationManager.class);
        // Passes once any posted notification's title begins with "Linked with".
        devices.waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(shadowOf(n).getContentTitle()).startsWith("Linked with")));
    }

    @Test
    public void parentInvitesByPhoneAndTheChildAcceptsTheLink() {
        inviteByPhoneAndAccept();
        // After the child accepts, the parent's relation on the server has status 1.
        assertEquals(1, relations(PARENT).get(0).status);
    }

    /**
     * The parent invites the child's number from its add screen, its app then closed; the child's
     * phone (its own storage, see Devices.switchTo) opens the link in its app. The child's app, on
     * its home screen, is returned.
     */
    static ActivityController<FamilyGuardActivity> linkThroughTheApp(Devices devices) {
        // A new instance lets other test classes run the private flow; no JUnit setUp or tearDown
        // runs, so the caller owns the Devices and closes it.
        LinkingTest test = new LinkingTest();
        test.devices = devices;
        return test.inviteByPhoneAndAccept();
    }

    private ActivityController<FamilyGuardActivity> inviteByPhoneAndAccept() {
        devices.signedInParent();
        ActivityController<FamilyGuardActivity> parent = devices.launch();
        FamilyGuardActivity main = parent.get();
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        MasterAddSalveActivity add = addScreen(main);
        // On the add screen's first page, button2 starts the phone invite and button1 starts the
        // scan.
        page(add).getView().findViewById(R.id.button2).performClick();
        pick(add, RoleSalverFragment.class, RoleInfo.ROLE_SON);
        pick(add, RoleMasterFragment.class, RoleInfo.ROLE_FATHER);
        // After both roles are picked, the phone page is awaited before typing the number.
        devices.waitFor(() -> page(add) instanceof RolePhoneFragment && page(add).getView() != null);
        ((EditText) page(add).getView().findViewById(R.id.input_phone)).setText(CHILD);
        page(add).getView().findViewById(R.id.next).performClick();
        devices.waitFor(add::isFinishing);
        // Invited but not yet accepted: status 0.
        assertEquals(0, relations(PARENT).get(0).status);
        // Group 1 is the first run of non-space characters starting with "http" in the last SMS
        // the server sent to CHILD.
        String link = devices.sms(CHILD, "(http\\S+)");
        // The parent's app is destroyed before its storage is put aside by switchTo.
        parent.pause().stop().destroy();

        devices.switchTo("imei-child", "imsi-child");
        // Tapped in the SMS, the link goes to the app that the manifest's filters name for it.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY with the BROWSABLE category checks that the manifest's filters claim
        // the link for FamilyGuardActivity.
        ActivityInfo handler = devices.app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(FamilyGuardActivity.class.getName(), handler.name);
        // The launch keeps the VIEW action and the link's URI but names the resolved activity
        // explicitly; launch also accepts the consent dialog.
        ActivityController<FamilyGuardActivity> child = devices.launch(new Intent(view).setClassName(handler.packageName, handler.name));
        devices.waitFor(() -> Devices.main(child.get()) instanceof MainUiSalveFragment);
        return child;
    }

    @Test
    public void linkedPhonesShowWhatTheOtherPhoneSupports() {
        // Installed before linking, so the reports of both phones include the remote-assistance
        // package.
        installRemoteAssistance();
        View childPage = Devices.main(inviteByPhoneAndAccept().get()).getView();
        // A non-empty text2 marks the child's page as filled before its button is checked.
        devices.waitFor(() -> ((TextView) childPage.findViewById(R.id.text2)).length() > 0);
        assertEquals(View.VISIBLE, childPage.findViewById(R.id.remote_button).getVisibility());

        // Clears this device's storage and signs the parent in again, so the page is rebuilt from
        // the server.
        View page = parentsPageOfTheChild();
        assertEquals(View.VISIBLE, page.findViewById(R.id.remote_button).getVisibility());
        View health = page.findViewById(R.id.health_container);
        // The health card asks for the child's permission to its data, not for a newer system.
        TextView manage = health.findViewById(R.id.button1);
        // contentEquals compares the string resource with the button's CharSequence text, waiting
        // until the health card shows the permission text.
        devices.waitFor(() -> devices.app.getString(R.string.fg_master_health_permission).contentEquals(manage.getText()));
        // INVISIBLE, not GONE, so the description keeps its space in the card's layout.
        assertEquals(View.INVISIBLE, health.findViewById(R.id.empty_description).getVisibility());
        View location = page.findViewById(R.id.location_container);
        assertEquals(View.VISIBLE, location.findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, locationScreen(location).findViewById(R.id.trace_container).getVisibility());
    }

    @Test
    public void aChildOnAnOlderAppVersionGetsNoTraceOrSafeZoneUntilItsAppIsUpdated() {
        // Changes the installed package's versionCode in place, so the link reports the older
        // version; it is restored right after linking.
        PackageInfo app = shadowOf(devices.app.getPackageManager()).getInternalMutablePackageInfo(devices.app.getPackageName());
        int current = app.versionCode;
        app.versionCode = 5_900_000;
        inviteByPhoneAndAccept();
        app.versionCode = current;

        View location = parentsPageOfTheChild().findViewById(R.id.location_container);
        // With the older version reported, the location card's button1 is hidden with GONE.
        devices.waitFor(() -> location.findViewById(R.id.button1).getVisibility() == View.GONE);
        assertEquals(View.GONE, locationScreen(location).findViewById(R.id.trace_container).getVisibility());

        // The child's phone gets the current app and calls the server; the guardian's next start
        // stores the new version and the one the child came from.
        devices.child();
        LimitApiService.get().getRelations(CHILD).blockingFirst();
        devices.parent();
        // The parent launches without clearing its storage, so the stored relation row is updated
        // rather than created.
        pageOfTheChild(devices.launch().get());
        RelationDao stored = FamilyGuardDatabase.getInstance().getRelationDao();
        // Room refuses the main thread, so every poll reads the row through onIo until appVersion
        // equals the restored version.
        devices.waitFor(() -> Devices.onIo(() -> stored.loadRelationUsers().get(0).appVersion == current));
        // lastAppVersion keeps the version the child had before the update.
        assertEquals(5_900_000, Devices.onIo(() -> stored.loadRelationUsers().get(0).lastAppVersion).intValue());
    }

    @Test
    public void aCustomRoleSendsTheNamesTheParentGave() {
        devices.signedInParent();
        FamilyGuardActivity main = devices.launch().get();
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        MasterAddSalveActivity add = addScreen(main);
        page(add).getView().findViewById(R.id.button2).performClick();
        // Taps the grid item whose roleId is 99, after which the add screen shows
        // RoleCustomFragment.
        pick(add, RoleSalverFragment.class, 99);
        devices.waitFor(() -> page(add) instanceof RoleCustomFragment && page(add).getView() != null);
        View custom = page(add).getView();
        ((EditText) custom.findViewById(R.id.input_role_name)).setText(" Aunt May ");
        // With only the role name filled, next stays disabled; the sub-role name below enables it.
        assertFalse(custom.findViewById(R.id.next).isEnabled());
        ((EditText) custom.findViewById(R.id.input_sub_role_name)).setText("Peter");
        custom.findViewById(R.id.next).performClick();
        devices.waitFor(() -> page(add) instanceof RolePhoneFragment && page(add).getView() != null);
        ((EditText) page(add).getView().findViewById(R.id.input_phone)).setText(CHILD);
        page(add).getView().findViewById(R.id.next).performClick();
        devices.waitFor(add::isFinishing);

        RelationEntity relation = relations(PARENT).get(0);
        assertEquals(99, relation.role);
        // The custom role name is stored as childRemark and the sub-role name as remark.
        assertEquals("Aunt May", relation.childRemark);
        assertEquals("Peter", relation.remark);
    }

    @Test
    public void aPhoneThatGuardsSomeoneCannotAcceptAnInvite() {
        // The parent now guards the child on the server.
        devices.linkByPhone();
        // The child invites the parent's number, so accepting it would make a guarding phone a
        // guarded one.
        LimitApiService.get().inviteSalveByPhone("imsi-child", CHILD, null, null, PARENT, RoleInfo.ROLE_FATHER, RoleInfo.ROLE_SON,
                null, null).blockingFirst();
        String link = devices.sms(PARENT, "(http\\S+)");
        // Also switches the identity to the parent's phone and stores its account.
        devices.signedInParent();
        ActivityController<FamilyGuardActivity> main = devices.launch();
        devices.waitFor(() -> Devices.main(main.get()) instanceof MainUiMasterFragment);

        // The link arrives as a new intent to the main screen that is already running.
        main.newIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)));
        Intent[] error = new Intent[1];
        // A one-slot array lets the lambda keep the started intent it found.
        devices.waitFor(() -> (error[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
        assertEquals(InviteErrorActivity.class.getName(), error[0].getComponent().getClassName());
        assertEquals(1, error[0].getIntExtra("keyCode", 0));
        // The child's invitation of the parent stays unaccepted at status 0.
        assertEquals(0, relations(CHILD).stream().filter(r -> PARENT.equals(r.salvePhone)).findFirst().get().status);
    }

    @Test
    public void scanningAChildGuardedAlreadyShowsTheError() throws Exception {
        FamilyGuardActivity childMain = devices.launchSignedOutChild().get();
        Result qr = childsQrCode(childMain);
        devices.clearDatabase();
        devices.signedInParent();
        // The parent already guards the child on the server, so the scan that follows finds the
        // child taken.
        LimitApiService.get().inviteSalve("imsi-parent", PARENT, "imei-child", null, null, RoleInfo.ROLE_SON,
                RoleInfo.ROLE_FATHER, null, null, null).blockingFirst();
        FamilyGuardActivity main = devices.launch().get();
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        MasterAddSalveActivity add = scanAsSonAndFather(main, qr);
        // The error appears as an AlertDialog on the add screen.
        devices.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The add screen stays on the last role page it was on.
        assertTrue(page(add) instanceof RoleMasterFragment);
        // The failed scan adds no second relation.
        assertEquals(1, relations(PARENT).size());
    }

    /** The parent's app started again on its phone: its page of the linked child. */
    private View parentsPageOfTheChild() {
        devices.clearDatabase();
        devices.signedInParent();
        return pageOfTheChild(devices.launch().get());
    }

    private View pageOfTheChild(FamilyGuardActivity main) {
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        ViewPager pager = Devices.main(main).getView().findViewById(R.id.viewpager);
        // The child count is awaited too, so the pager has laid out its page view before it is
        // returned.
        devices.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1);
        return pager.getChildAt(0);
    }

    /** The location card's button opens the child's location screen, shown once it has the relation (its name). */
    private Activity locationScreen(View location) {
        // Drains the application's started-activity queue, so the next read after the click is the
        // location screen's intent.
        while (shadowOf(devices.app).getNextStartedActivity() != null) {
            // Screens opened before.
        }
        location.findViewById(R.id.button2).performClick();
        // Robolectric does not launch the started activity, so it is built from the intent.
        Activity screen = Robolectric.buildActivity(LocationActivity.class, shadowOf(devices.app).getNextStartedActivity()).setup().get();
        devices.waitFor(() -> ((TextView) screen.findViewById(R.id.text1)).length() > 0);
        return screen;
    }

    /** The remote-assistance app is on the phones. */
    private void installRemoteAssistance() {
        // A package holding only its name is enough for the package manager to list it as
        // installed.
        PackageInfo remote = new PackageInfo();
        remote.packageName = "com.meizu.remotecooperation";
        shadowOf(devices.app.getPackageManager()).installPackage(remote);
    }

    /** The parent's add screen scans the child's QR code, then picks son and father. */
    private MasterAddSalveActivity scanAsSonAndFather(FamilyGuardActivity main, Result qr) {
        MasterAddSalveActivity add = addScreen(main);
        page(add).getView().findViewById(R.id.button1).performClick();
        // button1 starts the scanner for a result; the intent and its request code are taken from
        // the shadow.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        // The decoded result goes straight to handleDecode, which must finish the scanner with a
        // result.
        scanner.handleDecode(qr);
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent to the add screen, as the system would on
        // return.
        shadowOf(add).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        pick(add, RoleSalverFragment.class, RoleInfo.ROLE_SON);
        pick(add, RoleMasterFragment.class, RoleInfo.ROLE_FATHER);
        return add;
    }

    private Result childsQrCode(FamilyGuardActivity childMain) throws Exception {
        Devices.main(childMain).getView().findViewById(R.id.button2).performClick();
        Intent intent = shadowOf(childMain).getNextStartedActivity();
        SalveAddMasterActivity qrScreen = Robolectric.buildActivity(SalveAddMasterActivity.class, intent).setup().get();
        ImageView image = qrScreen.findViewById(R.id.qr_code);
        devices.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Fills ARGB ints row by row, the layout RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                // The code has no quiet zone (margin 0): read it as the whole, pure image.
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }

    /** The parent pager's add menu opens the add screen. */
    private MasterAddSalveActivity addScreen(FamilyGuardActivity main) {
        // Calls the fragment's menu handler directly with a fake item carrying menu_add's id.
        Devices.main(main).onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        Intent intent = shadowOf(main).getNextStartedActivity();
        MasterAddSalveActivity add = Robolectric.buildActivity(MasterAddSalveActivity.class, intent).setup().get();
        // The screen reads the guardian's number in the background; a user is slower than that.
        RelationInviteViewModel model = new ViewModelProvider(add).get(RelationInviteViewModel.class);
        // Calls resetParams on each poll and waits until the view model's params carry the
        // guardian's number.
        devices.waitFor(() -> {
            model.resetParams();
            return model.getParams().masterPhone != null;
        });
        return add;
    }

    private static Fragment page(MasterAddSalveActivity add) {
        // The current page is whatever fragment is in fragment_container.
        return add.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the role in the page's grid, then next. */
    private void pick(MasterAddSalveActivity add, Class<? extends Fragment> expected, int role) {
        // Waits until the page has the expected type and its view exists.
        devices.waitFor(() -> expected.isInstance(page(add)) && page(add).getView() != null);
        ViewGroup grid = page(add).getView().findViewById(R.id.recycler_view);
        // The grid fills after the view is created, so its items are awaited.
        devices.waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Each item's tag is its RoleInfo; every item whose roleId matches is tapped.
            if (((RoleInfo) item.getTag()).roleId == role) {
                item.performClick();
            }
        }
        page(add).getView().findViewById(R.id.next).performClick();
        // Idles the main looper so the page change after next is processed.
        Devices.idle();
    }

    static List<RelationEntity> relations(String phone) {
        // Blocks on the server call and returns the list in its value.
        return LimitApiService.get().getRelations(phone).blockingFirst().value;
    }
}
