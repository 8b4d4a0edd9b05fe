/*
 * Passes nearly every Drawable call straight to one wrapped drawable, so drawing, bounds, state,
 * tint, alpha, visibility and inflation all act on that inner object. Subclasses such as
 * HistogramBar override a few methods and call super to reach it. setLevel is final on Drawable
 * and cannot be overridden, so level is forwarded through the onLevelChange hook instead.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/* package */ class DrawableWrapper extends Drawable {

    /**
     * Every method dereferences it, so the wrapper needs a non-null drawable from construction on.
     */
    protected Drawable drawable;

    public DrawableWrapper(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        drawable.applyTheme(theme);
    }

    @Override
    public boolean canApplyTheme() {
        return drawable.canApplyTheme();
    }

    @Override
    public void clearColorFilter() {
        drawable.clearColorFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getAlpha() {
        return drawable.getAlpha();
    }

    @Override
    public Callback getCallback() {
        // Returns the inner drawable's callback, which is the one invalidateSelf and scheduleSelf
        // below end up using.
        return drawable.getCallback();
    }

    @Override
    public int getChangingConfigurations() {
        return drawable.getChangingConfigurations();
    }

    @Override
    public ColorFilter getColorFilter() {
        return drawable.getColorFilter();
    }

    @Override
    public ConstantState getConstantState() {
        // Creating a drawable from this state yields a copy of the inner drawable, not a new
        // wrapper.
        return drawable.getConstantState();
    }

    @Override
    public Drawable getCurrent() {
        return drawable.getCurrent();
    }

    @Override
    public Rect getDirtyBounds() {
        // Reported by the inner drawable, whose bounds HistogramBar sets to its bar rect rather
        // than its full slot.
        return drawable.getDirtyBounds();
    }

    @Override
    @SuppressLint("NewApi")
    public void getHotspotBounds(Rect outRect) {
        drawable.getHotspotBounds(outRect);
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    @SuppressLint("NewApi")
    public int getLayoutDirection() {
        return drawable.getLayoutDirection();
    }

    @Override
    public int getMinimumHeight() {
        return drawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return drawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void getOutline(Outline outline) {
        drawable.getOutline(outline);
    }

    @Override
    public boolean getPadding(Rect padding) {
        return drawable.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return drawable.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return drawable.getTransparentRegion();
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        // Both inflate forms parse the XML into the inner drawable; the wrapper itself keeps no
        // attributes.
        drawable.inflate(r, parser, attrs);
    }

    @Override
    public void invalidateSelf() {
        // Goes through the inner drawable's callback, not through one set on the wrapper.
        drawable.invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return drawable.isAutoMirrored();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isFilterBitmap() {
        return drawable.isFilterBitmap();
    }

    @Override
    public boolean isStateful() {
        return drawable.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        drawable.jumpToCurrentState();
    }

    @Override
    public Drawable mutate() {
        // Returns whatever the inner drawable returns from mutate, normally the inner drawable
        // itself, so a caller keeping the result holds that object rather than the wrapper.
        return drawable.mutate();
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        return drawable.onLayoutDirectionChanged(layoutDirection);
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        drawable.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    @Override
    public void setBounds(Rect bounds) {
        // Both the Rect form and the four-int form are forwarded to the wrapped drawable.
        drawable.setBounds(bounds);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        drawable.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        drawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        drawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        drawable.setHotspot(x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // State goes to the wrapped drawable, so the pressed look BaseHistogramView sets shows
        // through whatever that drawable does with its state.
        return drawable.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        drawable.setTint(tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        drawable.setTintList(tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Visibility lives on the inner drawable; HistogramBar calls this to hide bars whose max
        // is not positive.
        return drawable.setVisible(visible, restart);
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        drawable.unscheduleSelf(what);
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
        drawable.inflate(r, parser, attrs, theme);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        drawable.setColorFilter(color, mode);
    }

    /**
     * Bounds and state are handled by the wrapped drawable through the forwarding setters above;
     * level is passed on to the wrapped drawable here.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
    }

    @Override
    protected boolean onLevelChange(int level) {
        // The return value is whether the inner drawable reported a change for the new level.
        return drawable.setLevel(level);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // setState above forwards straight to the inner drawable without calling this, so the
        // wrapper reports no change of its own.
        return false;
    }
}
