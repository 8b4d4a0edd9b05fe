/*
 * Drives DigitalWellbeingService from tests along the routes Android and a user would take. It
 * resets the process-wide singletons, puts packages and usage events into Robolectric's shadows,
 * accepts the consent dialog, creates and binds the service, and forwards queued start requests to
 * it. Binder calls run on one background executor, while the main looper, the service's worker
 * handler and the SuspendManager handler are advanced by hand. bind must come before call,
 * deliverStarts, idleWorker or flushSuspensions can be used on the service. Private handler fields
 * are reached through handlerOf by reflection.
 */
package com.meizu.digitalwellbeing.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.meizu.digitalwellbeing.DigitalWellbeingDatabaseHolder;
import com.meizu.digitalwellbeing.server.limit.SuspendManager;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.digitalwellbeing.utils.WorkdayManager;
import com.meizu.flyme.policy.sdk.DeviceCheck;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Drives the wellbeing service as Android and a user would, for the service's tests. */
public final class DwHarness {

    public static final String GAME = "com.example.game";
    /**
     * Milliseconds, the unit of every time passed to the service.
     */
    public static final long MINUTE = 60_000L;

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until bind runs.
     */
    public ServiceController<DigitalWellbeingService> controller;
    public IDigitalWellbeingInterface binder;
    /**
     * One thread runs binder calls in order and keeps them off the main looper, which the tests
     * advance by hand.
     */
    private final ExecutorService binderThread = Executors.newSingleThreadExecutor();
    /**
     * Goes up by one for each delivered start, so the ids run 1, 2, 3 and so on, as Android's do.
     */
    private int startId;

    /** A fresh process: the singletons a new process would not have. */
    public DwHarness() throws Exception {
        // Clearing each static instance field makes the next getInstance build a new object; if a
        // class has no such field, getDeclaredField throws.
        for (Class<?> c : new Class<?>[]{DigitalWellbeingDatabaseHolder.class, PackageUtils.class, WorkdayManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The app's start (FamilyGuardApp) starts SuspendManager's thread long before anything is suspended.
        SuspendManager.getInstance().release();
        // After release, the handler field is polled every 5 ms until it is set again, so
        // flushSuspensions never reads a null handler.
        while (handlerOf(SuspendManager.getInstance(), "handler") == null) {
            Thread.sleep(5);
        }
    }

    /** The user accepts the consent dialog. */
    public DwHarness acceptConsent() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class);
        // The appcompat AlertDialog needs an AppCompat theme on its activity.
        screen.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        Activity activity = screen.setup().get();
        DeviceCheck.showCta(activity, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted to the main looper.
        idleMain();
        return this;
    }

    /** Installs an app with a launcher activity. */
    public DwHarness install(String packageName, String label) {
        PackageManager pm = app.getPackageManager();
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.name = label;
        ai.nonLocalizedLabel = label;
        ai.enabled = true;
        // The package is marked enabled and installed so package queries list it.
        ai.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = ai;
        shadowOf(pm).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = packageName + ".Main";
        ri.activityInfo.applicationInfo = ai;
        // A MAIN/LAUNCHER match makes the package appear among launchable apps.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        return this;
    }

    /** The app is in front from one time to another. */
    public DwHarness use(String packageName, long from, long to) {
        // A resume event followed by a pause gives from-to of foreground time.
        event(packageName, UsageEvents.Event.ACTIVITY_RESUMED, from);
        return event(packageName, UsageEvents.Event.ACTIVITY_PAUSED, to);
    }

    /**
     * Events carry the class packageName + ".Main", the same activity install registers.
     */
    public DwHarness event(String packageName, int type, long time) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setClass(packageName + ".Main").setTimeStamp(time).setEventType(type).build());
        return this;
    }

    /** Android starts the service and binds to it. */
    public DwHarness bind() {
        // Setting the package makes the intent explicit to this app.
        Intent intent = new Intent("com.meizu.digitalwellbeing.dws").setPackage(app.getPackageName());
        // create runs onCreate; onBind is then called directly, since Robolectric performs no real
        // bind.
        controller = Robolectric.buildService(DigitalWellbeingService.class, intent).create();
        IBinder b = controller.get().onBind(intent);
        // Within one process asInterface returns the local stub, so binder calls are plain Java
        // calls on the service.
        binder = IDigitalWellbeingInterface.Stub.asInterface(b);
        // Runs the work that onCreate posted to the worker.
        idleWorker();
        return this;
    }

    /** A binder call, made off the main thread as binder calls are. */
    public <T> T call(Callable<T> call) throws Exception {
        // Waits at most 10 seconds; a timeout throws TimeoutException, and an exception from the
        // call arrives wrapped in ExecutionException.
        return binderThread.submit(call).get(10, TimeUnit.SECONDS);
    }

    /** Hands every start request made since (by receivers) to the service, as Android does. */
    public void deliverStarts() {
        Intent intent;
        // Drains the queue of start requests; each one goes through onStartCommand with a new id.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        idleWorker();
    }

    public void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void idleWorker() {
        idleMain();
        // The main looper is run before and after the worker so that work moving between the two
        // is finished.
        shadowOf(handlerOf(controller.get(), "handler").getLooper()).idle();
        idleMain();
    }

    /** Lets the suspension batch (sent a second later) run. */
    public void flushSuspensions() {
        // Advancing the main clock 2 seconds releases the batch posted with a 1-second delay; then
        // the SuspendManager looper runs what that batch posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(handlerOf(SuspendManager.getInstance(), "handler").getLooper()).idle();
    }

    public boolean isSuspended(String packageName) throws Exception {
        return app.getPackageManager().isPackageSuspended(packageName);
    }

    public long todayStart() {
        return com.meizu.digitalwellbeing.utils.DateTimeUtils.getTodayStart();
    }

    private static Handler handlerOf(Object owner, String name) {
        try {
            // getDeclaredField searches only the object's own class, so the field must be declared
            // there; a missing field becomes an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (Handler) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
