/*
 * Hosts the per-app limit screen. The static helpers build an intent whose extras carry the
 * package name, app label, proxy flag and relation id, with -1 as the relation id when none is
 * given. onCreate hands those extras unchanged to a new PackageLimitFragment as its arguments and
 * uses the app label as the window and action bar title. The home button acts like back.
 */
package com.meizu.familyguard.ui.limit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.WindowUtils;

public class PackageLimitActivity extends BaseActivity {

    /**
     * Passes the intent extras through unchanged, so the fragment reads the same keys that
     * createIntentWithRelation writes.
     */
    private Bundle extractArguments(Intent intent) {
        return intent.getExtras();
    }

    public static Intent createIntent(Context context, int proxy, String packageName, String appLabel) {
        return createIntentWithRelation(context, proxy, packageName, appLabel, -1L);
    }

    /**
     * The key names here must match the ones PackageLimitFragment reads from its arguments.
     */
    public static Intent createIntentWithRelation(Context context, int proxy, String packageName, String appLabel, long relationId) {
        Intent intent = new Intent();
        intent.setClass(context, PackageLimitActivity.class);
        Bundle arg = new Bundle();
        arg.putString("packageName", packageName);
        arg.putString("app_label", appLabel);
        arg.putInt("proxy", proxy);
        arg.putLong("relationId", relationId);
        intent.putExtras(arg);
        return intent;
    }

    public static void start(Context context, int proxy, String packageName, String appLabel) {
        context.startActivity(createIntent(context, proxy, packageName, appLabel));
    }

    public static void startWithRelation(Context context, int proxy, String packageName, String appLabel, long relationId) {
        context.startActivity(createIntentWithRelation(context, proxy, packageName, appLabel, relationId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = findViewById(android.R.id.content);
        // Content is not padded for the system bars before the window style is applied.
        content.setFitsSystemWindows(false);
        WindowUtils.applyWindowStyle(getWindow());

        PackageLimitFragment fragment = new PackageLimitFragment();
        fragment.setArguments(extractArguments(getIntent()));
        Bundle bundle = getIntent().getExtras();
        // The extras are assumed to exist, so the activity has to be started with one of the
        // intents built here.
        setTitle(bundle.getString("app_label", null));
        getSupportActionBar().setTitle(bundle.getString("app_label", null));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
}
