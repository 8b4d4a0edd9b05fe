/*
 * Describes one action button of a timeline item: title string, action code and enabled flag.
 */
package com.meizu.familyguard.ui.timeline;

import androidx.annotation.StringRes;

@SuppressWarnings("WeakerAccess")
public class TimelineActionItem {
    public @StringRes int titleRes;
    public int actionCode;
    public boolean enabled = true;
}
