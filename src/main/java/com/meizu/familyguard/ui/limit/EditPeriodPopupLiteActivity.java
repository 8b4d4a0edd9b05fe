/*
 * Period editor screen opened by BaseLimitFragment: sets the editor layout and puts a custom view
 * into the action bar.
 */
package com.meizu.familyguard.ui.limit;

import android.os.Bundle;

import com.meizu.familyguard.ui.base.BaseToolbarActivity;
import com.meizu.sceneinfo.R;

public class EditPeriodPopupLiteActivity extends BaseToolbarActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.us_edit_period_activity);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.us_edit_action_bar_custom_view);
    }

}
