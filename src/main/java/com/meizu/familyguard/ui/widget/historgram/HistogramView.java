/*
 * A BalloonHistogramView with two optional DecoratorPresenter layers, one drawn under the bars and
 * one over them. On each layout the base view lays out first, then the background presenter, then
 * the foreground presenter. Drawing goes background, then the base view, then foreground. Touches
 * go the other way, foreground first, then the base view, then background, stopping at the first
 * that returns true. Builder collects settings and applies all of them to a new view in build.
 */
package com.meizu.familyguard.ui.widget.historgram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

public class HistogramView extends BalloonHistogramView {
    private DecoratorPresenter backgroundPresenter;
    private DecoratorPresenter foregroundPresenter;

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);

    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor ends up here, so each instance draws in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Null until a presenter is set.
     */
    public DecoratorPresenter getBackgoundDecoratorPresenter() {
        return backgroundPresenter;
    }

    public DecoratorPresenter getForegoundDecoratorPresenter() {
        return foregroundPresenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super so the bars paint over it.
        if (backgroundPresenter != null) {
            backgroundPresenter.draw(canvas);
        }
        super.onDraw(canvas);
        // Drawn after super so it paints over the bars.
        if (foregroundPresenter != null) {
            foregroundPresenter.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The base layout runs first, so presenters read the view's size, padding and bars after
        // the base class has finished its layout work.
        super.onLayout(changed, left, top, right, bottom);
        if (backgroundPresenter != null) {
            backgroundPresenter.layout(this);
        }
        if (foregroundPresenter != null) {
            foregroundPresenter.layout(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A presenter returning true consumes the event; BaselineDecorator and GridDecorator
        // always return false, so with them touches pass through to the base view.
        if ((foregroundPresenter != null) && foregroundPresenter.onTouchEvent(event)) {
            return true;
        }
        if(super.onTouchEvent(event)){
            return true;
        }
        return backgroundPresenter != null && backgroundPresenter.onTouchEvent(event);
    }

    /**
     * The setter triggers no layout or redraw; the presenter joins in from the next layout and
     * draw.
     */
    public void setBackgoundDecoratorPresenter(DecoratorPresenter decoratorPresenter) {
        this.backgroundPresenter = decoratorPresenter;
    }

    public void setForegoundDecoratorPresenter(DecoratorPresenter decoratorPresenter) {
        this.foregroundPresenter = decoratorPresenter;
    }

    /**
     * Each with-method returns the builder for chaining; unset fields stay null or 0 and are still
     * passed to the view by build.
     */
    public static class Builder {
        private HistogramMeasurer layoutManager;
        private BarFactory barFactory;
        private DisplayPolicy displayPolicy;
        private int barsMarginTop;
        private DecoratorPresenter backgroundPresenter;
        private Drawable balloonDrawable;
        private int balloonHeight;
        private int balloonMarginBottom;
        private int valueLabelTextColor;
        private int valueLabelTextSize;
        private int valueLabelMarginLeft;
        private int indexLabelTextSize;
        private int indexLabelTextColor;
        private int balloonLineColor;
        private int balloonPaddingH;
        private int balloonPaddingV;
        private DecoratorPresenter foregroundPresenter;
        private BalloonHistogramView.ValueLabelGenerator valueLabelGenerator;

        public Builder withBackgroundPresenter(DecoratorPresenter presenter) {
            this.backgroundPresenter = presenter;
            return this;
        }

        public Builder withBalloonDrawable(Drawable balloonDrawable) {
            this.balloonDrawable = balloonDrawable;
            return this;
        }

        public Builder withBalloonHeight(int balloonHeight) {
            this.balloonHeight = balloonHeight;
            return this;
        }

        public Builder withIndexLabelTextColor(int indexLabelTextColor) {
            this.indexLabelTextColor = indexLabelTextColor;
            return this;
        }

        public Builder withIndexLabelTextSize(int indexLabelTextSize) {
            this.indexLabelTextSize = indexLabelTextSize;
            return this;
        }

        public Builder withBalloonLineColor(int balloonLineColor) {
            this.balloonLineColor = balloonLineColor;
            return this;
        }

        public Builder withBalloonMarginBottom(int balloonMarginBottom) {
            this.balloonMarginBottom = balloonMarginBottom;
            return this;
        }

        public Builder withBalloonPaddingH(int balloonPaddingH) {
            this.balloonPaddingH = balloonPaddingH;
            return this;
        }

        public Builder withBalloonPaddingV(int balloonPaddingV) {
            this.balloonPaddingV = balloonPaddingV;
            return this;
        }

        public Builder withValueLabelMarginLeft(int valueLabelMarginLeft) {
            this.valueLabelMarginLeft = valueLabelMarginLeft;
            return this;
        }

        public Builder withValueLabelTextColor(int valueLabelTextColor) {
            this.valueLabelTextColor = valueLabelTextColor;
            return this;
        }

        public Builder withValueLabelTextSize(int valueLabelTextSize) {
            this.valueLabelTextSize = valueLabelTextSize;
            return this;
        }

        public Builder withBarsMarginTop(int barsMarginTop) {
            this.barsMarginTop = barsMarginTop;
            return this;
        }

        public Builder withBarFactory(BarFactory barFactory) {
            this.barFactory = barFactory;
            return this;
        }

        public Builder withForegroundPresenter(DecoratorPresenter foregroundPresenter) {
            this.foregroundPresenter = foregroundPresenter;
            return this;
        }

        public Builder withLayoutManager(HistogramMeasurer layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder withDisplayPolicy(DisplayPolicy displayPolicy) {
            this.displayPolicy = displayPolicy;
            return this;
        }

        public Builder withValueLabelGenerator(BalloonHistogramView.ValueLabelGenerator generator) {
            this.valueLabelGenerator = generator;
            return this;
        }

        /**
         * Each call makes a new view without attributes; views from one builder share the same
         * presenter and drawable objects.
         */
        public HistogramView build(Context context) {
            HistogramView histogramView = new HistogramView(context);
            histogramView.setLayoutManager(layoutManager);
            histogramView.setFactory(barFactory);
            histogramView.setDisplayPolicy(displayPolicy);
            histogramView.setBarsMarginTop(barsMarginTop);
            histogramView.setBalloonPaddingH(balloonPaddingH);
            histogramView.setBalloonPaddingV(balloonPaddingV);
            histogramView.setBalloonHeight(balloonHeight);
            histogramView.setBalloonDrawable(balloonDrawable);
            histogramView.setBalloonMarginBottom(balloonMarginBottom);
            histogramView.setBalloonValueLabelTextColor(valueLabelTextColor);
            histogramView.setBalloonValueLabelTextSize(valueLabelTextSize);
            histogramView.setBalloonValueLabelMarginLeft(valueLabelMarginLeft);
            histogramView.setBalloonIndexLabelTextSize(indexLabelTextSize);
            histogramView.setBalloonIndexLabelTextColor(indexLabelTextColor);
            histogramView.setBalloonLineColor(balloonLineColor);
            histogramView.setBackgoundDecoratorPresenter(backgroundPresenter);
            histogramView.setForegoundDecoratorPresenter(foregroundPresenter);
            histogramView.setValueLabelGenerator(valueLabelGenerator);
            return histogramView;
        }
    }
}
