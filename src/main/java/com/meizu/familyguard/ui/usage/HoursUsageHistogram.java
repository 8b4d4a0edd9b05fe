/*
 * Configures the hourly usage chart as a HistogramView. createBalloon lets the superclass build
 * the view and then applies the padding. configureBalloon adds the bar layout, the bar drawable, a
 * top margin for the detail area, the value labels and a background grid to the builder.
 * Subclasses change the chart through barWidthDp and createGrid, as DaysUsageHistogram does, and
 * keep the rest.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.ui.widget.historgram.BalloonHistogramView;
import com.meizu.familyguard.ui.widget.historgram.BarLayoutCalculator;
import com.meizu.familyguard.ui.widget.historgram.HistogramDecorator;
import com.meizu.familyguard.ui.widget.historgram.HistogramView;
import com.meizu.familyguard.ui.widget.historgram.ResourceBarFactory;

/**
 * Today's chart: 24 bars, one per hour of the day, under a grid of four 6-hour columns whose
 * night hours (0-7 and 23) are shaded. The texts of the detail item sit above the bars.
 */
public class HoursUsageHistogram extends HistogramBalloonConfigurator {
    static final int HOURS = 24;

    /**
     * Full chart height including padding, in the same pixel units as the padding. The bars get
     * whatever is left after the top and bottom padding.
     */
    protected final int histogramHeight;
    /**
     * Used as the bars' top margin, which leaves that much space above the bars.
     */
    protected final int detailHeight;
    protected final int paddingLeft;
    protected final int paddingTop;
    protected final int paddingRight;
    protected final int paddingBottom;
    protected final int barDrawable;
    protected final int dividerColor;
    protected final int nightColor;
    protected final BalloonHistogramView.ValueLabelGenerator labels;

    public HoursUsageHistogram(int histogramHeight, int detailHeight, int paddingLeft, int paddingTop,
                               int paddingRight, int paddingBottom, int barDrawable, int dividerColor,
                               int nightColor, BalloonHistogramView.ValueLabelGenerator labels) {
        this.histogramHeight = histogramHeight;
        this.detailHeight = detailHeight;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.barDrawable = barDrawable;
        this.dividerColor = dividerColor;
        this.nightColor = nightColor;
        this.labels = labels;
    }

    /** Padding is set last: the balloon's room above the bars needs the balloon settings first. */
    @Override
    public HistogramView createBalloon(Context context) {
        HistogramView view = super.createBalloon(context);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return view;
    }

    @Override
    protected void configureBalloon(Context context, HistogramView.Builder builder) {
        super.configureBalloon(context, builder);
        float density = context.getResources().getDisplayMetrics().density;
        // Clamped at 0. For example, a height of 100 with padding 60 + 50 gives 0 instead of -10.
        int barHeight = Math.max(0, histogramHeight - paddingTop - paddingBottom);
        // barWidthDp is converted from dp to pixels here: 6 dp at density 3.0 is 18 px, and
        // DaysUsageHistogram's 16 dp is 48 px.
        builder.withLayoutManager(new BarLayoutCalculator(Math.round(barWidthDp() * density), barHeight, 0))
                .withBarFactory(new ResourceBarFactory(barDrawable))
                .withBarsMarginTop(detailHeight)
                .withValueLabelGenerator(labels)
                .withBackgroundPresenter(createGrid(context, Math.round(10 * density), Math.round(4 * density)));
    }

    /**
     * DaysUsageHistogram overrides this to widen its seven bars.
     */
    protected int barWidthDp() {
        return 6;
    }

    /** Four columns labelled with their first hour. */
    protected com.meizu.familyguard.ui.widget.historgram.GridDecorator createGrid(Context context, int labelSize, int labelOffset) {
        // 24 / 6 = 4 labels. i * 6 gives the hours 0, 6, 12 and 18, each formatted by
        // DateTimeUtils.formatHour.
        String[] hours = new String[HOURS / 6];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = DateTimeUtils.formatHour(context, i * 6);
        }
        // HistogramDecorator is returned as a GridDecorator, the same type DaysUsageHistogram's
        // override returns.
        return new HistogramDecorator(hours, labelOffset, labelOffset, labelSize, nightColor, dividerColor, nightColor);
    }
}
