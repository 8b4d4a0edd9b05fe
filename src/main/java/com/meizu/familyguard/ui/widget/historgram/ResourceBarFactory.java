/*
 * Bar factory that gives every bar a drawable loaded from one resource with the context's theme,
 * ignoring the index, and wraps that drawable with the bar's value in a plain HistogramBar.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceBarFactory extends BarFactory {
    private int drawableResId;

    public ResourceBarFactory(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    @Override
    public Drawable createBarDrawable(Context ctx, int index) {
        return ctx.getResources().getDrawable(drawableResId, ctx.getTheme());
    }

    @Override
    public HistogramBar createBar(int index, Drawable drawable, long value) {
        return new HistogramBar(drawable, value);
    }
}
