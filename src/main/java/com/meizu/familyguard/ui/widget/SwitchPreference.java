package com.meizu.familyguard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The switch row of the limit screens (named in us_*_limit_preferences.xml). */
public class SwitchPreference extends androidx.preference.SwitchPreferenceCompat {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context) {
        this(context, null);
    }
}
