/*
 * Wraps a string so its whole length carries one foreground color span; the context parameter is
 * not used.
 */
package com.meizu.familyguard.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanColorUtils {

    // 文本改变颜色
    public static CharSequence colorText(Context context, int labelColor, String value) {
        SpannableString sp = new SpannableString(value);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(labelColor);
        // Inclusive flags make text inserted at either end also take the color.
        sp.setSpan(colorSpan, 0, sp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return sp;
    }

}
