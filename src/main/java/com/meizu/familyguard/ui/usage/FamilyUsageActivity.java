/*
 * Opens the usage screen for one family relation. launch builds an explicit intent that carries
 * the proxy and relationId values as extras. onCreate applies the green family usage theme on top
 * of the inherited usage activity.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.sceneinfo.R;

public class FamilyUsageActivity extends UsageActivity {

    public static void launch(Context context, int proxy, long relationId) {
        Intent intent = new Intent(context, FamilyUsageActivity.class);
        intent.putExtra("proxy", proxy);
        intent.putExtra("relationId", relationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.DigitalWellbeingGreenTheme_FamilyUsageActivity);
    }

}
