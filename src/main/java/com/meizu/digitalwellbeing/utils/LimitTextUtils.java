/*
 * Turns a limit duration into display text: -1 means no limit, 0 a total limit, and other values
 * become a spaced duration string from DateTimeUtils.
 */
package com.meizu.digitalwellbeing.utils;

import android.content.Context;

import com.meizu.sceneinfo.R;

public class LimitTextUtils {
    public static final String formatLimitText(Context context, long duration) {
        if (duration == -1) {
            return context.getString(R.string.us_no_limit);
        }
        if (duration == 0) {
            return context.getString(R.string.us_total_limit);
        }
        return DateTimeUtils.formatDurationDetail(context, duration, true);
    }
}
