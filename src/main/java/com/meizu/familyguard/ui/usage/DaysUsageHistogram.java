/*
 * Turns the hourly chart setup into a seven-day chart. The builder first gets everything
 * HoursUsageHistogram configures, and then a BaselineDecorator drawn in averageLineColor is added
 * in the foreground. Bars are widened from 6 dp to 16 dp, and the grid gets one weekday label per
 * bar instead of four hour labels.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.text.format.DateUtils;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.ui.widget.historgram.BalloonHistogramView;
import com.meizu.familyguard.ui.widget.historgram.BaselineDecorator;
import com.meizu.familyguard.ui.widget.historgram.GridDecorator;
import com.meizu.familyguard.ui.widget.historgram.HistogramView;

/**
 * The last 7 days' chart: 7 bars, oldest day first and today last, each column labelled with its
 * weekday, and a dashed line at the daily average.
 */
public class DaysUsageHistogram extends HoursUsageHistogram {
    /**
     * Also the number of grid labels built in createGrid.
     */
    static final int DAYS = 7;

    private final int averageLineColor;

    public DaysUsageHistogram(int histogramHeight, int detailHeight, int paddingLeft, int paddingTop,
                              int paddingRight, int paddingBottom, int barDrawable, int dividerColor,
                              int nightColor, int averageLineColor, BalloonHistogramView.ValueLabelGenerator labels) {
        super(histogramHeight, detailHeight, paddingLeft, paddingTop, paddingRight, paddingBottom, barDrawable,
                dividerColor, nightColor, labels);
        this.averageLineColor = averageLineColor;
    }

    @Override
    protected void configureBalloon(Context context, HistogramView.Builder builder) {
        super.configureBalloon(context, builder);
        builder.withForegroundPresenter(new BaselineDecorator(averageLineColor));
    }

    @Override
    protected int barWidthDp() {
        return 16;
    }

    @Override
    protected GridDecorator createGrid(Context context, int labelSize, int labelOffset) {
        String[] days = new String[DAYS];
        long today = DateTimeUtils.getTodayStart();
        for (int i = 0; i < DAYS; i++) {
            // i = 0 is six days before today's start and i = 6 is today. On a Wednesday, for
            // example, the labels run from Thursday to Wednesday.
            days[i] = DateTimeUtils.getDayOfWeekName(context, today - (DAYS - 1 - i) * DateUtils.DAY_IN_MILLIS);
        }
        // A negative offset centres each label in its column.
        return new GridDecorator(days, -1, labelOffset, labelSize, nightColor, dividerColor);
    }
}
