/*
 * A FrameLayout, built only through constructors that take an AttributeSet, that holds a histogram
 * and an info child. It looks up the R.id.infos child once inflation finishes so it can be shown
 * or hidden. Each addView overload also records the latest BaseHistogramView child for
 * getHistogramView.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meizu.sceneinfo.R;

/**
 * Remembers the most recent BaseHistogramView added through any addView overload, and shows or hides
 * the R.id.infos child.
 */
public class HistogramWrapper extends FrameLayout {
    /**
     * Null until onFinishInflate finds a child with R.id.infos; hideInfo and showInfo need that
     * child to exist.
     */
    private View infoView;
    private BaseHistogramView histogramView;

    public HistogramWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramWrapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HistogramWrapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void hideInfo(){
        // INVISIBLE keeps the info view's space in the layout, unlike GONE.
        infoView.setVisibility(INVISIBLE);
    }

    public void showInfo(){
        infoView.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById searches descendants too, so the info view may be nested deeper than a
        // direct child.
        infoView =  findViewById(R.id.infos);
    }

    @Override
    public void addView(View child) {
        // Every overload records the child, so whichever path adds it, a later BaseHistogramView
        // replaces an earlier one.
        super.addView(child);
        if(child instanceof BaseHistogramView){
            histogramView = (BaseHistogramView) child;
        }
    }

    /**
     * Null until a BaseHistogramView has been added through one of the addView overloads.
     */
    public BaseHistogramView getHistogramView(){
        return histogramView;
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        if(child instanceof BaseHistogramView){
            histogramView = (BaseHistogramView) child;
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        if(child instanceof BaseHistogramView){
            histogramView = (BaseHistogramView) child;
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // LayoutInflater adds inflated children through this overload, so a histogram declared in
        // XML is recorded as well.
        super.addView(child, params);
        if(child instanceof BaseHistogramView){
            histogramView = (BaseHistogramView) child;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup routes the shorter overloads through this one, so a single add can set the
        // field more than once, always with the same child.
        super.addView(child, index, params);
        if(child instanceof BaseHistogramView){
            histogramView = (BaseHistogramView) child;
        }
    }
}
