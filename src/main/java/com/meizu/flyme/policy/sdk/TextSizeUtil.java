package com.meizu.flyme.policy.sdk;

import android.util.TypedValue;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Text sizes against the user's font scale, and dp to px conversions on the app's display.
 */
public final class TextSizeUtil {
    /** Each view's size before its first cap, so capping a re-bound view again does not shrink it further. */
    private static final Map<TextView, Float> ORIGINAL_SIZES = Collections.synchronizedMap(new WeakHashMap<>());

    private TextSizeUtil() {
    }

    /**
     * Shrinks the view's text so the system font scale counts at most {@code maxScale}; with a
     * smaller font scale the text is left as it is.
     */
    public static void applyMaxFontScale(float maxScale, TextView textView) {
        if (textView == null) {
            return;
        }
        float fontScale = textView.getResources().getConfiguration().fontScale;
        if (fontScale > maxScale) {
            float size = ORIGINAL_SIZES.computeIfAbsent(textView, TextView::getTextSize);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / fontScale * maxScale);
        }
    }

    /** dp to whole pixels. */
    public static int dpToPx(float dp) {
        float density = AppContextHolder.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** A size given by the server in dp, in whole pixels. */
    public static int convertSize(int dp) {
        return dpToPx(dp);
    }
}
