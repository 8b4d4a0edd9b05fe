/*
 * Application entry point that gates startup on device provisioning and a CTA check, then wires
 * app-wide hooks. onCreate sets up logging, ends the process if device setup is unfinished, and
 * otherwise calls registerUserPresentReceiver. That method runs once per instance: it registers
 * the unlock receiver, the activity lifecycle callbacks and map privacy consent, then starts a
 * low-priority thread for processBackgroundTask. The background task initialises analytics and
 * push and applies the stored push preference. It then starts package, workday, timeline, battery,
 * geofence and clone-package work. ActivityCallback limits festival syncs to one per five hours
 * when the main activity resumes.
 */
package com.meizu.familyguard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.a;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.ServiceSettings;
import com.meizu.digitalwellbeing.server.limit.SuspendManager;
import com.meizu.digitalwellbeing.server.limit.UserPresentReceiver;
import com.meizu.digitalwellbeing.utils.ClonePackageReceiverUtils;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.digitalwellbeing.utils.WorkdayManager;
import com.meizu.familyguard.push.PushUtils;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.ConsumerTaskCallback;
import com.meizu.familyguard.ui.FamilyGuardActivity;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import com.meizu.familyguard.ui.limit.CategoryLimitActivity;
import com.meizu.familyguard.ui.limit.PackageLimitActivity;
import com.meizu.familyguard.ui.location.GeoFenceNotifyManager;
import com.meizu.familyguard.ui.usage.UsageActivity;
import com.meizu.familyguard.utils.BatteryBroadcastReceiver;
import com.meizu.familyguard.utils.BatteryHelper;
import com.meizu.flyme.policy.sdk.Action;
import com.meizu.flyme.policy.sdk.Analytics;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.BackgroundInitializer;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.EnvConfig;
import com.meizu.flyme.policy.sdk.LifecycleCallbacksBuilder;
import com.meizu.sceneinfo.R;

public class FamilyGuardApp extends Application {
    /**
     * Set only at the end of a full registration, so later calls to registerUserPresentReceiver
     * register nothing a second time.
     */
    private boolean initialized = false;

    /**
     * Marks AMap map and search privacy as both shown and agreed; it runs on the calling thread
     * before the background task starts.
     */
    private void initAMapPrivacy(Context context) {
        AppLog.debug("FamilyGuardApp", "initAMapPrivacy start");
        MapsInitializer.updatePrivacyAgree(context, true);
        MapsInitializer.updatePrivacyShow(context, true, true);

        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
        AppLog.debug("FamilyGuardApp", "initAMapPrivacy end");
    }


    private void processBackgroundTask() {
        Analytics.init();
        PushUtils.register(AppContextHolder.getContext());
        //获取用户开关设置
        try {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to true, so push stays enabled until the user turns the preference off.
            boolean receivePush = preference.getBoolean(getString(R.string.fg_push_key), true);
            PushUtils.switchPush(this, receivePush);
            AppLog.debug("FamilyGuardApp", "processBackgroundTask receivePush = "+receivePush);
        } catch (Exception e) {
            AppLog.debug("FamilyGuardApp", "processBackgroundTask e = "+e);
            // An exception while reading or applying the preference skips every step below,
            // including package, workday, timeline and receiver setup.
            return;
        }
        PackageUtils.getInstance(this).requestPackages();
        WorkdayManager.getInstance().updateWorkdays();
        TaskService.uploadTimeline(AppContextHolder.getContext());

        BatteryHelper.getInstance().registerReceiver2(new BatteryBroadcastReceiver());
        GeoFenceNotifyManager.getInstance();
        ClonePackageReceiverUtils.registerClonePackageReceiver(this);

        BackgroundInitializer.init();
    }


    @SuppressLint("NewApi")
    public void registerUserPresentReceiver() {
        // The guard makes the whole block run once; the flag is set only after the background
        // thread has started.
        if (!initialized) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(new UserPresentReceiver(), filter);

            registerActivityLifecycleCallbacks(
                    LifecycleCallbacksBuilder.create()
                            .onCreated((activity, savedInstanceState) -> {
                                // These three activities skip the register call; onDestroyed uses
                                // the same test, so register and unregister stay paired for every
                                // other activity.
                                if (activity instanceof UsageActivity || activity instanceof PackageLimitActivity || activity instanceof CategoryLimitActivity) {

                                } else {
                                    RelationLiveDataFactory.getInstance().register();
                                }

                            })
                            .onStarted(activity -> {
                                ActivityMonitor.getInstance().onActivityStarted(activity);
                            })
                            .onResumed(new ActivityCallback())
                            .onStopped(activity -> {
                                ActivityMonitor.getInstance().onActivityStopped(activity);
                            })
                            .onDestroyed(activity -> {
                                if (activity instanceof UsageActivity || activity instanceof PackageLimitActivity || activity instanceof CategoryLimitActivity) {

                                } else {
                                    RelationLiveDataFactory.getInstance().unregister();
                                }
                            })
                            .build());
            AppLog.debug("FamilyGuardApp", "register UserPresentReceiver");

            //初始化高德地图
            initAMapPrivacy(this);

            // Background setup runs off the main thread; the handler set below logs any uncaught
            // throwable instead of passing it to the default handler.
            Thread thread = new Thread(() -> {
                processBackgroundTask();
            });
            thread.setUncaughtExceptionHandler((t, e) -> {
                AppLog.error("FamilyGuardApp", e);
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            initialized = true;
        }
    }

    @Override
    public void onCreate() {
        LogUtil.setLogFilter((tag, level) -> {
            // A message passes when AppLog treats the tag as loggable at that level, or when its
            // level is above AppLog.logLevel.
            return AppLog.isLoggable(tag, level) || level > AppLog.logLevel;
        });
        // The log level comes from the environment config before any other log call in this
        // method.
        AppLog.setLogLevel(EnvConfig.getInstance(this).getConfig().getLogLevel());
        AppLog.debug("FamilyGuardApp", "onCreate start");
        Log.i("mzInfo", " e706f72");
        super.onCreate();
        DeviceCheck.init(this);
        // DEVICE_PROVISIONED also reads as 0 when it is unset; in that case the process ends
        // itself before any further initialisation.
        if (Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 0) {
            Log.w("FamilyGuardApp", "FamilyGuardApp in DEVICE_PROVISIONED");
            Process.killProcess(Process.myPid());
            return;
        }
        a.a(getPackageName());

        AppContextHolder.init(this);

        SuspendManager.getInstance().release();

        try {
            // When the CTA check fails, the app registers no receiver, no callbacks and no
            // background task.
            if (!DeviceCheck.isCtaPassed(this)) {
                AppLog.info("FamilyGuardApp", "not pass cta return");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // When the check throws, only the unlock receiver is registered, and initialized stays
            // false.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(new UserPresentReceiver(), filter);
            return;
        }
        registerUserPresentReceiver();
    }

    /**
     * Resume hook that starts a festival sync at most once per interval, only for
     * FamilyGuardActivity and only after the CTA check passes.
     */
    private static class ActivityCallback implements Action<Activity> {
        /**
         * Starts at 0, so the first qualifying resume always passes the interval test.
         */
        private long lastShowTime;
        /**
         * 5 × 60 × 60 × 1000 = 18,000,000 ms, which is five hours and fits in int arithmetic.
         */
        private final long intervalMillis = 5 * 60 * 60 * 1000;

        private void onTaskError(Throwable throwable) {
            // Setting -1 makes the next qualifying resume retry at once instead of waiting five
            // hours.
            lastShowTime = -1;
        }

        @Override
        public void invoke(Activity activity) {
            if (activity instanceof FamilyGuardActivity) {
                if (System.currentTimeMillis() - lastShowTime >= intervalMillis) {
                    if (DeviceCheck.isCtaPassed(activity)) {
                        // The time is recorded before the sync starts, so resumes during a running
                        // sync do not start another.
                        lastShowTime = System.currentTimeMillis();
                        TaskService.syncFestival(activity.getApplicationContext(),
                                new ConsumerTaskCallback<>(null, this::onTaskError));

                    }
                }
            }
        }
    }
}
