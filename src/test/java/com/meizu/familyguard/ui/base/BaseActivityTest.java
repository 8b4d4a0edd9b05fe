/*
 * Tests BaseActivity behaviour through two concrete screens: CtaAwareActivity for state handling
 * and AboutWebViewActivity for the action bar. alert() builds a STATE_ALERT UiState that carries
 * the model, the message and optional button labels and listeners, hands it straight to
 * handleUiState, and checks that the dialog shows the message as its title. The tests then click
 * dialog buttons and read back the recorded clicks, the buttons' labels and visibility, and the
 * model's state, all after idling the main looper so posted work has run.
 */
package com.meizu.familyguard.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.ActionBar;

import com.meizu.familyguard.ui.AboutWebViewActivity;
import com.meizu.familyguard.ui.CtaAwareActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseActivity screen opens with its action bar title and home-as-up, and an ALERT state becomes a dialog whose
 * buttons reach the model's listeners and return the model to idle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    private BaseActivity open() {
        // CtaAwareActivity serves as the BaseActivity under test; idling after setup runs startup
        // work before any state is handed in.
        BaseActivity activity = Robolectric.buildActivity(CtaAwareActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AlertDialog alert(BaseActivity activity, StateViewModel model, String button,
                              DialogInterface.OnClickListener ok, String cancel,
                              DialogInterface.OnClickListener no) {
        // handleUiState is called directly rather than through the model's observed state, so the
        // dialog appears without the model emitting anything.
        activity.handleUiState(new StateViewModel.UiState(StateViewModel.STATE_ALERT, model, "Try again?",
                button, ok, cancel, no, null));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message passed to UiState is what shows in the alertTitle view, so the check reads
        // the title.
        assertEquals("Try again?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void screenOpensWithActionBarTitle() {
        // With a plain Application configured, the holder the app would set up is initialised by
        // hand before the activity is built.
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AboutWebViewActivity activity = Robolectric.buildActivity(AboutWebViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        flyme.support.v7.app.ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertEquals(activity.getString(R.string.app_name), bar.getTitle().toString());
        // The bar's display options are tested against the androidx DISPLAY_HOME_AS_UP bit by
        // masking.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The up button on the bar must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertButtonsReachTheListeners() {
        BaseActivity activity = open();
        StateViewModel model = new StateViewModel(RuntimeEnvironment.getApplication());
        List<String> clicks = new ArrayList<>();

        AlertDialog dialog = alert(activity, model, "Retry", (d, w) -> clicks.add("retry"),
                "Later", (d, w) -> clicks.add("later"));
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("retry"), clicks);
        assertTrue(!dialog.isShowing());
        // Either button returns the model to STATE_NORMAL, which is what lets the same model raise
        // a second alert below.
        assertEquals(StateViewModel.STATE_NORMAL, model.getState().getValue().type);

        dialog = alert(activity, model, "Retry", (d, w) -> clicks.add("retry"),
                "Later", (d, w) -> clicks.add("later"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("retry", "later"), clicks);
    }

    @Test
    public void alertWithoutButtonsHasOnlyOk() {
        BaseActivity activity = open();
        StateViewModel model = new StateViewModel(RuntimeEnvironment.getApplication());
        AlertDialog dialog = alert(activity, model, null, null, null, null);
        // With no labels given, the positive button falls back to the fg_common_ok text and the
        // negative one is hidden.
        assertEquals(activity.getString(R.string.fg_common_ok),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }
}
