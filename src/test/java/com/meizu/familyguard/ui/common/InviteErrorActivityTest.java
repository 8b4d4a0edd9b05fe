/*
 * Builds InviteErrorActivity from the intent createIntent returns for an error code, optionally
 * with a RelationUser attached through putRelation, and compares text1 and text2 with the string
 * resources for that case. With code 1 the texts depend on the relation's role: role 1 gets the _2
 * pair and role 0 the _1 pair. Code 4 has its own pair, and code 7 makes the activity finish
 * during setup.
 */
package com.meizu.familyguard.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The invite-error screen the invite link leads to: its text follows the error code and the relation's role. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InviteErrorActivityTest {

    @Before
    public void setUp() {
        // What FamilyGuardApp.onCreate does first (the screen is started from the app's context).
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void blacklistedGuardianAndChildGetTheirOwnTexts() {
        RelationUser guardian = new RelationUser();
        guardian.role = 1;
        assertTexts(start(1, guardian), R.string.fg_invite_error_title_2, R.string.fg_invite_error2);
        RelationUser child = new RelationUser();
        child.role = 0;
        assertTexts(start(1, child), R.string.fg_invite_error_title_1, R.string.fg_invite_error1);
        // keyCode 4 is the server's 300: the code is unknown or expired, and the screen says so.
        InviteErrorActivity expired = start(4, null);
        assertTexts(expired, R.string.fg_invite_error_title_4, R.string.fg_invite_error4);
        // Besides matching the resource, the title's text must mention expiry.
        assertTrue(((TextView) expired.findViewById(R.id.text1)).getText().toString().contains("expired"));
    }

    @Test
    public void buttonClosesAndUnknownCodeCloses() {
        InviteErrorActivity activity = start(4, null);
        activity.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        // Code 7 has no texts, so the activity finishes on its own without any click.
        assertTrue(start(7, null).isFinishing());
    }

    private static InviteErrorActivity start(int code, RelationUser user) {
        Intent intent = InviteErrorActivity.createIntent(code);
        // The relation extra is added only when a user is given; code 4 and code 7 run without
        // one.
        if (user != null) {
            InviteErrorActivity.putRelation(intent, user);
        }
        InviteErrorActivity activity = Robolectric.buildActivity(InviteErrorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertTexts(InviteErrorActivity activity, int title, int message) {
        // Expected texts come from getString, so the check follows whatever the resources hold,
        // not fixed wording.
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.text1)).getText().toString());
        assertEquals(activity.getString(message), ((TextView) activity.findViewById(R.id.text2)).getText().toString());
    }
}
