/*
 * Exposes TimelineAdapter's static bindItem and createViewHolder through a class that cannot be
 * instantiated, so other lists create and fill timeline rows exactly as that adapter does.
 */
package com.meizu.familyguard.ui.timeline;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.meizu.flyme.policy.sdk.TimelineItem;

/**
 * Row binding of the capped timeline lists (main/TimelineAdapter): TimelineAdapter's statics.
 */
public final class TimelineBinder {
    /**
     * Private constructor: no instance can be created from outside.
     */
    private TimelineBinder() {
    }

    public static void bind(TimelineViewHolder holder, TimelineItem item) {
        TimelineAdapter.bindItem(holder, item);
    }

    public static TimelineViewHolder createViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutResId) {
        return TimelineAdapter.createViewHolder(context, parent, layoutResId);
    }
}
