/*
 * Opens the category limit screen. Static helpers pack the category id, label, proxy type and
 * relation id into intent extras. onCreate shows the label as the title and hosts a
 * CategoryLimitFragment, which receives those extras as its arguments.
 */
package com.meizu.familyguard.ui.limit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.WindowUtils;

public class CategoryLimitActivity extends BaseActivity {

    private Bundle extractArguments(Intent intent) {
        return intent.getExtras();
    }

    /**
     * Uses -1 as the relation id, the same default CategoryLimitFragment reads when the extra is
     * absent.
     */
    public static Intent createIntent(Context context, int proxy, int categoryId, String categoryLabel) {
        return createIntentWithRelation(context, proxy, categoryId, categoryLabel, -1L);
    }

    /**
     * These keys must match the ones CategoryLimitFragment reads in createViewModel.
     */
    public static Intent createIntentWithRelation(Context context, int proxy, int categoryId, String categoryLabel, long relationId) {
        Intent intent = new Intent();
        intent.setClass(context, CategoryLimitActivity.class);
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putString("category_label", categoryLabel);
        args.putInt("proxy", proxy);
        args.putLong("relationId", relationId);
        intent.putExtras(args);
        return intent;
    }

    public static void start(Context context, int proxy, int categoryId, String categoryLabel) {
        context.startActivity(createIntent(context, proxy, categoryId, categoryLabel));
    }

    public static void startWithRelation(Context context, int proxy, int categoryId, String categoryLabel, long relationId) {
        context.startActivity(createIntentWithRelation(context, proxy, categoryId, categoryLabel, relationId));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getExtras().getString("category_label", null));
        findViewById(android.R.id.content).setFitsSystemWindows(false);
        WindowUtils.setupSystemBars(getWindow());
        Fragment fragment = new CategoryLimitFragment();
        // The fragment gets the whole extras bundle, so it sees the same keys
        // createIntentWithRelation wrote.
        fragment.setArguments(extractArguments(getIntent()));
        getSupportActionBar().setTitle(getIntent().getExtras().getString("category_label", null));
        // commitAllowingStateLoss lets the replace go through even after state was saved, at the
        // cost of the change not being in that saved state.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }
}
