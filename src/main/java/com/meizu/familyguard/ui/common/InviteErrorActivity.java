/*
 * Shows a full-screen page for a failed invitation, choosing its title and message from an int
 * "keyCode" extra and an optional RelationUser extra. Callers build the intent with createIntent
 * and may attach the relation with putRelation. onCreate reads both values, fills the two text
 * views and reports a statistics event. The single button closes the page, and unknown codes
 * finish the activity at once.
 */
package com.meizu.familyguard.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.StatisticsUtil;
import com.meizu.sceneinfo.R;

public class InviteErrorActivity extends BaseActivity {
    private TextView titleView;
    private TextView messageView;
    private Button actionButton;

    /**
     * Stores the relation under the same key that RelationUtils.getRelationFromIntent reads back
     * in onCreate.
     */
    public static void putRelation(Intent intent, RelationUser relationUser) {
        RelationUtils.putRelation(intent, relationUser);
    }

    private void onCloseClick(View view) {
        finish();
    }

    public static Intent createIntent(int keyCode) {
        Intent intent = new Intent(AppContextHolder.getContext(), InviteErrorActivity.class);
        // The "keyCode" key must match the getIntExtra call in onCreate.
        intent.putExtra("keyCode", keyCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(null);
        getSupportActionBar().setBackgroundDrawable(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.fragment_main_ui_sms_error);


        titleView = findViewById(R.id.text1);
        messageView = findViewById(R.id.text2);
        actionButton = findViewById(R.id.button1);
        actionButton.setOnClickListener(this::onCloseClick);


        Intent intent = getIntent();
        if(intent == null)  finish();

        // A missing extra yields 0, which matches no case, so the default branch finishes the
        // activity.
        int keyCode = intent.getIntExtra("keyCode", 0);
        RelationUser relationUser = RelationUtils.getRelationFromIntent(intent);
        switch (keyCode) {
            case 1: {
                // This is the fully qualified com.meizu.familyguard.RelationUtils, because the
                // same-package RelationUtils has no isChild or isGuardian. With no relation or a
                // child relation, the page shows the type-1 texts and reports 3; otherwise it
                // shows the type-2 texts and reports 2.
                if (relationUser == null || com.meizu.familyguard.RelationUtils.isChild(relationUser)) {
                    titleView.setText(R.string.fg_invite_error_title_1);
                    messageView.setText(R.string.fg_invite_error1);
                    StatisticsUtil.report(3);
                } else {
                    titleView.setText(R.string.fg_invite_error_title_2);
                    messageView.setText(R.string.fg_invite_error2);
                    StatisticsUtil.report(2);
                }
            }
            break;
            case 4:
                titleView.setText(R.string.fg_invite_error_title_4);
                messageView.setText(R.string.fg_invite_error4);
                StatisticsUtil.report(1);
                break;
            case 5:
                // When a relation is present and is not a guardian, nothing is set or reported, so
                // the views keep whatever text the layout gives them.
                if (relationUser == null || com.meizu.familyguard.RelationUtils.isGuardian(relationUser)) {
                    titleView.setText(R.string.fg_invite_error_title_2);
                    messageView.setText(R.string.fg_invite_error2);
                    StatisticsUtil.report(2);
                }
                break;
            default:
                finish();
        }
    }
}
