/*
 * Hosts the main screen, and holds back its setup until consent is given. Once consent is given,
 * it wires FamilyGuardViewModel's LiveData to fragment changes and activity starts. If DeviceCheck
 * reports consent at onCreate, setup happens there; otherwise onStart shows the consent flow, and
 * onCtaResult does the same setup plus the startup services, then handles any intent held back by
 * onNewIntent. Fragment specs from the main, top and festival streams all go through showFragment,
 * which turns them into FragmentOperationQueue operations. Every overridden lifecycle method exits
 * early under monkey runs, and onResume may offer, at most once per 30 days, to enable a launcher
 * alias.
 */
package com.meizu.familyguard.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.RelationChangeMonitor;
import com.meizu.familyguard.db.entity.UserAccount;
import com.meizu.familyguard.login.SimLoginManager;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import com.meizu.familyguard.ui.festival.FestivalFloatingViewModel;
import com.meizu.familyguard.utils.FragmentOperationQueue;
import com.meizu.flyme.policy.sdk.Analytics;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.StartupTasks;
import io.reactivex.disposables.Disposable;
import com.meizu.sceneinfo.R;

import java.util.Objects;

public class FamilyGuardActivity extends CtaAwareActivity {

    /**
     * Null until consent has passed, either in onCreate or in onCtaResult. onNewIntent only
     * reaches it after its own consent check.
     */
    private FamilyGuardViewModel viewModel;
    private FragmentManager fragmentManager;
    private Disposable disposable;
    /**
     * Latest intent received by onNewIntent before consent. A newer one overwrites it, and
     * onCtaResult handles it and then clears it.
     */
    private Intent pendingIntent;

    /**
     * Called back from the consent flow started in onStart. A refusal finishes the activity. On
     * acceptance it repeats the view-model wiring from onCreate, then handles the launch intent
     * and starts the background work.
     */
    private void onCtaResult(boolean ok) {
        if (!ok) {
            finish();
            return;
        }

        Analytics.init();

        viewModel = new ViewModelProvider(this).get(FamilyGuardViewModel.class);
        viewModel.getMainFragment().observe(this, this::showFragment);
        viewModel.getTopFragment().observe(this, this::showFragment);
        viewModel.getCurrentUser().observe(this, this::onUserChanged);
        viewModel.getIntentEvent().observe(this, this::launchIntent);
        showFestivals();

        RelationLiveDataFactory.getInstance().register();
        // The launch intent is handled here because onCreate skipped it while consent was missing.
        viewModel.handleIntent(getIntent());

        startDigitalWellbeingService();
        StartupTasks.run();
        RelationChangeMonitor.getInstance().start();
        SimLoginManager.getInstance().startAutoLogin();

        //处理合规延后的intent
        if (pendingIntent != null) {
            // setIntent keeps getIntent() pointing at the latest intent, as onNewIntent does.
            setIntent(pendingIntent);
            viewModel.handleIntent(pendingIntent);
            pendingIntent = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isUserAMonkey is true under automated monkey runs; in that case the activity closes at
        // once.
        if (ActivityManager.isUserAMonkey()) {
            //monkey时不需要显示
            finish();
            return;
        }
        // The layout is set before the consent check, so the fragment containers exist by the time
        // specs arrive.
        setContentView(R.layout.activity_family_guard);
        // When consent passed on an earlier start, this branch starts the relation monitor and SIM
        // auto login before the view model exists. Analytics.init, the digital wellbeing service
        // and StartupTasks are started only in onCtaResult.
        if (DeviceCheck.isCtaPassed(this)) {
            RelationChangeMonitor.getInstance().start();
            SimLoginManager.getInstance().startAutoLogin();
            viewModel = new ViewModelProvider(this).get(FamilyGuardViewModel.class);
            viewModel.getMainFragment().observe(this, this::showFragment);
            viewModel.getTopFragment().observe(this, this::showFragment);
            viewModel.getCurrentUser().observe(this, this::onUserChanged);
            viewModel.getIntentEvent().observe(this, this::launchIntent);
            showFestivals();
            // Consent given on an earlier start: no consent callback comes, so the start intent
            // (deep link, relation to show) is handled here.
            if (savedInstanceState == null) {
                // Skipping this after recreation from saved state avoids handling the same launch
                // intent twice.
                viewModel.handleIntent(getIntent());
            }
        }

        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(null);
        actionBar.setBackgroundDrawable(null);
        // The observers above are registered before this assignment. That order works because
        // LiveData delivers values only once the owner is started, which is after onCreate
        // returns.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first here. Stopping TaskService ends that service together with
        // this screen.
        super.onDestroy();

        if (ActivityManager.isUserAMonkey()) {
            return;
        }

        if (disposable != null) {
            disposable.dispose();
        }

        Intent intent = new Intent();
        intent.setClass(this, TaskService.class);
        stopService(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (ActivityManager.isUserAMonkey()) {
            return;
        }

        // Before consent the intent is stored rather than handled, since viewModel may still be
        // null.
        if (!DeviceCheck.isCtaPassed(this)) {
            AppLog.info("FamilyGuardActivity", "onNewIntent not pass cta return");
            pendingIntent = intent;
            return;
        }

        // setIntent makes later getIntent() calls return this intent instead of the launch one.
        setIntent(intent);
        viewModel.handleIntent(intent);
    }

    /**
     * Returns true when the alias component is disabled. onResume goes on to offer the add-icon
     * dialog only in that case.
     */
    private boolean isLauncherAliasEnabled() {
        String packageName = getApplicationContext().getPackageName();
        ComponentName componentName = new ComponentName(packageName, "com.meizu.familyguard.alias.compat.FamilyGuardActivityLauncher");
        int componentEnabledSetting = getPackageManager().getComponentEnabledSetting(componentName);
        return componentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Only the positive button enables the alias. DONT_KILL_APP keeps the running process alive
     * across the component change. Every button path then dismisses the dialog.
     */
    private void onAddIconConfirmed(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            String packageName = getApplicationContext().getPackageName();
            ComponentName componentName = new ComponentName(packageName, "com.meizu.familyguard.alias.compat.FamilyGuardActivityLauncher");
            getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        //检查是否需要弹出图标弹框
        if (!isLauncherAliasEnabled()) {
            return;
        }

        //上次弹出小于30天就不再弹出
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default of -1 means the dialog was never shown, so the first qualifying resume
        // always passes the time check.
        long lastShowTime = preferences.getLong("last_show_add_icon_pop", -1L);
        // Example: if the dialog was shown at time T and the screen resumes at T plus 29 days, the
        // gap is under 30 × 86,400,000 ms, so no dialog. At T plus 31 days it shows again.
        if (lastShowTime >= 0 && System.currentTimeMillis() - lastShowTime <= DateUtils.DAY_IN_MILLIS * 30) {
            return;
        }

        Dialog dialog = new flyme.support.v7.app.AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Alert_Color_LimeGreen)
                .w(R.string.fg_add_icon)
                .o(R.string.fg_common_cancel, null)
                .t(R.string.fg_common_ok, this::onAddIconConfirmed)
                .c();
        Window window = dialog.getWindow();
        Objects.requireNonNull(window);
        // The window type is set before show(); requireNonNull throws if the dialog has no window.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        // The time is saved when the dialog is shown, whichever button is chosen, so cancelling
        // still starts a new 30-day wait.
        preferences.edit().putLong("last_show_add_icon_pop", System.currentTimeMillis()).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        // The consent flow reports back through onCtaResult. The refresh or state update below
        // runs in the same onStart whether or not the flow was shown.
        if (DeviceCheck.shouldShowCta(this)) {
            DeviceCheck.showCta(this, this::onCtaResult);
        }
        if (DeviceCheck.needsCtaRefresh(this)) {
            DeviceCheck.refreshCta(this);
        } else if (DeviceCheck.isCtaPassed(this)) {
            DeviceCheck.updateCtaState(this);
        }
    }

    /**
     * Each case is keyed by the fragment's simple class name. Add, replace and remove build a
     * queue and commit it; the two dialog cases call showDialogIfAbsent or dismissDialog on the
     * builder. A spec whose action is not one of these five is ignored.
     */
    private void showFragment(FragmentSpec spec) {
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        switch (spec.actionType) {
            case FragmentSpec.ACTION_ADD:
                FragmentOperationQueue.builder(fragmentManager)
                        .add(spec.getFragmentName(), spec.containerId, spec::createFragment)
                        .build()
                        .commit();
                break;
            case FragmentSpec.ACTION_REPLACE:
                FragmentOperationQueue.builder(fragmentManager)
                        .replace(spec.getFragmentName(), spec.containerId, spec::createFragment)
                        .build()
                        .commit();
                break;
            case FragmentSpec.ACTION_REMOVE:
                FragmentOperationQueue.builder(fragmentManager)
                        .remove(spec.getFragmentName())
                        .build()
                        .commit();
                break;
            case FragmentSpec.ACTION_SHOW_DIALOG_IF_ABSENT:
                FragmentOperationQueue.builder(fragmentManager)
                        .showDialogIfAbsent(spec.getFragmentName(), () -> (androidx.fragment.app.DialogFragment) spec.createFragment());
                break;
            case FragmentSpec.ACTION_DISMISS_DIALOG:
                FragmentOperationQueue.builder(fragmentManager)
                        .dismissDialog(spec.getFragmentName());
                break;
        }
    }

    /** The festival dialog or floating card of the synced festival, as its view model routes them. */
    private void showFestivals() {
        // FestivalFloatingViewModel is scoped to this activity, like the main view model, and its
        // route goes through the same showFragment.
        new ViewModelProvider(this).get(FestivalFloatingViewModel.class).getFragmentRoute().observe(this, this::showFragment);
    }

    private void onUserChanged(UserAccount user) {

    }

    /**
     * clearIntent sets the event to null right after the start. A LiveData redelivery to a new
     * observer, such as after recreation, then carries null instead of starting the activity
     * twice, and the null check skips that cleared value.
     */
    private void launchIntent(Intent intent) {
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        if (intent != null) {
            startActivity(intent);
            viewModel.clearIntent();
        }
    }

    private void startDigitalWellbeingService() {
        Intent intent = new Intent();
        // The intent is implicit but limited to this package by setPackage; command_id is passed
        // as an extra to the receiving service.
        intent.setPackage(this.getPackageName());
        intent.setAction("com.meizu.digitalwellbeing.dws");
        intent.putExtra("command_id", 10);
        // From API 26, startForegroundService is used, and the started service must then call
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
