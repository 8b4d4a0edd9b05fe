/*
 * Builds the intent that brings FamilyGuardActivity forward, and can start it carrying a relation
 * user for it to show.
 */
package com.meizu.familyguard.ui;

import android.content.Intent;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;

public class FamilyGuardActivityUtils {

    public static Intent createIntent() {
        Intent intent = new Intent(AppContextHolder.getContext(), FamilyGuardActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses a running FamilyGuardActivity at the top of
        // the task and delivers the intent through onNewIntent. NEW_TASK is needed because the
        // start uses the application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The intent has no action, so FamilyGuardViewModel.handleIntent reads the relation from it
     * and posts it as the selected user. A null relation user just reopens the screen, and
     * failures are logged rather than thrown.
     */
    public static void reEnter(RelationUser relationUser) {
        try {
            Intent intent = createIntent();
            if (relationUser != null) {
                RelationUtils.putRelation(intent, relationUser);
            }
            AppContextHolder.getContext().startActivity(intent);
        } catch (Exception e) {
            AppLog.error("FGActivityUtils", "reEnter: ", e);
        }
    }

}
