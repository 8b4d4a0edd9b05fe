/*
 * Shows the test layout and nothing else; it holds no state or logic of its own.
 */
package com.meizu.familyguard.ui;

import android.os.Bundle;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.sceneinfo.R;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
