/*
 * Exercises FragmentOperationQueue on a bare FragmentActivity whose content is one FrameLayout
 * with a generated id. Each call builds a queue from builder(fm), commits it and then drains the
 * main looper, so the transaction has run before the FragmentManager is checked by tag or
 * container id. Every fragment and dialog supplier counts its calls in created, which shows
 * whether a tag already present was built again.
 */
package com.meizu.familyguard.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fragment queue the main screen shows its screens with: one fragment per tag, dialogs not doubled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentOperationQueueTest {
    private FragmentManager fm;
    private int container;
    /**
     * JUnit makes a new instance per test, so the count starts at 0 in each.
     */
    private int created;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // generateViewId gives an id that no resource uses, so the container is the only view
        // found by it.
        container = View.generateViewId();
        frame.setId(container);
        activity.setContentView(frame);
        fm = activity.getSupportFragmentManager();
    }

    @Test
    public void replaceKeepsAFragmentAlreadyThereAndRemoveTakesItAway() {
        replace("Init");
        Fragment first = fm.findFragmentByTag("Init");
        replace("Init");
        assertSame(first, fm.findFragmentByTag("Init"));
        // The second replace with tag Init kept the first fragment and never called its supplier,
        // so the count stays at 1.
        assertEquals(1, created);

        replace("Master");
        // Master is now the fragment in the container, so replace swapped it in where Init was.
        assertSame(fm.findFragmentByTag("Master"), fm.findFragmentById(container));

        FragmentOperationQueue.builder(fm).remove("Master").build().commit();
        idle();
        assertNull(fm.findFragmentByTag("Master"));
        // a supplier giving nothing commits nothing
        FragmentOperationQueue.builder(fm).add("None", container, () -> null).build().commit();
        idle();
        assertNull(fm.findFragmentByTag("None"));
    }

    @Test
    public void aDialogIsShownOnceAndDismissedByTag() {
        // showDialogIfAbsent and dismissDialog are called on the builder itself, with no build or
        // commit.
        FragmentOperationQueue.builder(fm).showDialogIfAbsent("Loading", this::dialog);
        idle();
        FragmentOperationQueue.builder(fm).showDialogIfAbsent("Loading", this::dialog);
        idle();
        // The second call found Loading present and did not call dialog().
        assertEquals(1, created);
        DialogFragment shown = (DialogFragment) fm.findFragmentByTag("Loading");
        assertNotNull(shown);

        FragmentOperationQueue.builder(fm).dismissDialog("Loading");
        idle();
        assertNull(fm.findFragmentByTag("Loading"));
        // After the dismissal the old dialog fragment is no longer added to the activity.
        assertFalse(shown.isAdded());
    }

    private void replace(String tag) {
        FragmentOperationQueue.builder(fm).replace(tag, container, () -> {
            created++;
            return new Fragment();
        }).build().commit();
        idle();
    }

    private DialogFragment dialog() {
        created++;
        return new DialogFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
