/*
 * Collects at most one action per lifecycle event through chained setters. build then makes
 * callbacks that run each set action with the activity, and created also gets the saved state.
 * Pause and save-instance-state events do nothing here.
 */
package com.meizu.flyme.policy.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.function.BiConsumer;

/**
 * Builds an {@link Application.ActivityLifecycleCallbacks} from the events a caller cares about;
 * events with no action do nothing.
 */
public final class LifecycleCallbacksBuilder {
    private BiConsumer<Activity, Bundle> created;
    private Action<Activity> started;
    private Action<Activity> resumed;
    private Action<Activity> stopped;
    private Action<Activity> destroyed;

    private LifecycleCallbacksBuilder() {
    }

    /**
     * The constructor is private, so every chain starts here with all events unset.
     */
    public static LifecycleCallbacksBuilder create() {
        return new LifecycleCallbacksBuilder();
    }

    /**
     * Each setter replaces any earlier action for its event, and passing null clears it.
     */
    public LifecycleCallbacksBuilder onCreated(BiConsumer<Activity, Bundle> action) {
        created = action;
        return this;
    }

    public LifecycleCallbacksBuilder onStarted(Action<Activity> action) {
        started = action;
        return this;
    }

    public LifecycleCallbacksBuilder onResumed(Action<Activity> action) {
        resumed = action;
        return this;
    }

    public LifecycleCallbacksBuilder onStopped(Action<Activity> action) {
        stopped = action;
        return this;
    }

    public LifecycleCallbacksBuilder onDestroyed(Action<Activity> action) {
        destroyed = action;
        return this;
    }

    /**
     * The actions are copied into final locals, so setter calls after build leave callbacks
     * already built unchanged, and one builder can build several.
     */
    public Application.ActivityLifecycleCallbacks build() {
        final BiConsumer<Activity, Bundle> created = this.created;
        final Action<Activity> started = this.started;
        final Action<Activity> resumed = this.resumed;
        final Action<Activity> stopped = this.stopped;
        final Action<Activity> destroyed = this.destroyed;
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // savedInstanceState is null on a first creation and is passed on as it is.
                if (created != null) {
                    created.accept(activity, savedInstanceState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                run(started, activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                run(resumed, activity);
            }

            // Pauses are not forwarded because the builder has no setter for them.
            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                run(stopped, activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                run(destroyed, activity);
            }
        };
    }

    private static void run(Action<Activity> action, Activity activity) {
        if (action != null) {
            action.invoke(activity);
        }
    }
}
