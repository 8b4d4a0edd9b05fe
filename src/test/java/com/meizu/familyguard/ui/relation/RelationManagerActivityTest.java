package com.meizu.familyguard.ui.relation;

import static com.meizu.familyguard.ui.relation.Devices.PARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.meizu.familyguard.net.entity.RelationEntity;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.main.MainUiMasterFragment;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.sceneinfo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The guardian's relation list, opened from its home: renaming and removing a linked child through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RelationManagerActivityTest {
    private Devices devices;

    @Before
    public void setUp() throws Exception {
        devices = new Devices();
        // The parent invites the child's phone and the child accepts the link; the parent's phone is signed in.
        devices.linkByPhone();
        devices.signedInParent();
    }

    @After
    public void tearDown() {
        devices.close();
    }

    @Test
    public void guardianRenamesThenRemovesTheChild() {
        FamilyGuardActivity main = devices.launch().get();
        devices.waitFor(() -> Devices.main(main) instanceof MainUiMasterFragment);
        ViewPager pager = Devices.main(main).getView().findViewById(R.id.viewpager);
        devices.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        Devices.main(main).onOptionsItemSelected(new RoboMenuItem(R.id.menu_manager));
        RelationManagerActivity activity = Robolectric.buildActivity(RelationManagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.list);
        devices.waitFor(() -> list.getCount() == 1);
        assertEquals("kid", list.getItemAtPosition(0));

        choose(list, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_role_name)).setText("Tom");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        devices.waitFor(() -> "Tom".equals(relations().get(0).childRemark));
        // The guardian sees the save land, which also takes down the rename's loading dialog.
        devices.waitFor(() -> activity.getString(R.string.fg_relation_master_update_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("dad", relations().get(0).remark);

        choose(list, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        devices.waitFor(() -> list.getCount() == 0);
        assertTrue(relations().isEmpty());
        // The last child gone, the guardian's home keeps no page of it.
        devices.waitFor(() -> pager.getAdapter().getCount() == 0);
    }

    /** Taps the first relation and picks an action (0 rename, 1 remove) from its menu. */
    private void choose(ListView list, int action) {
        list.performItemClick(null, 0, 0);
        Devices.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        Devices.idle();
    }

    private static List<RelationEntity> relations() {
        return LimitApiService.get().getRelations(PARENT).blockingFirst().value;
    }
}
