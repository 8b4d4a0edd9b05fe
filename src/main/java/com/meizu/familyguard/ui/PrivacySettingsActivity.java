/*
 * Shows the privacy settings layout only after consent. Without consent, the user is sent to
 * FamilyGuardActivity, which handles consent, and this screen closes.
 */
package com.meizu.familyguard.ui;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.sceneinfo.R;

public class PrivacySettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceCheck.isCtaPassed(this)) {
            startActivity(new Intent(this, FamilyGuardActivity.class));
            finish();
        } else {
            setContentView(R.layout.activity_privacy_settings);
        }
    }

}
