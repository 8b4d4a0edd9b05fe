/*
 * Standalone base activity, not derived from BaseActivity, that applies window flags plus status
 * and navigation styling on creation, enables the up arrow when an action bar exists, and finishes
 * on up navigation.
 */
package com.meizu.familyguard.ui.base;

import android.os.Bundle;

import com.meizu.common.util.WindowFlagUtils;
import com.meizu.flyme.policy.sdk.ActivityStyleUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

public abstract class BaseToolbarActivity extends AppCompatActivity {
  private int actionBarMode = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowFlagUtils.apply(this.getWindow(), true, true);
    ActivityStyleUtils.applyStatusStyle(this, true);
    ActivityStyleUtils.applyNavigationStyle(this, true);
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayOptions(2);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

  }

  @Override
  public boolean onSupportNavigateUp() {
    this.finish();
    return true;
  }
}
