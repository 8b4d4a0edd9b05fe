/*
 * Today's usage chart for a family relation. It takes the relation-aware loaders and trimmed
 * sections from the family base adapter, and builds an hour-by-hour usage histogram from colors, a
 * background and sizes in resources. It reuses the label provider and view holder of the local
 * today adapter, so both screens show the same text.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meizu.familyguard.ui.widget.historgram.HistogramView;
import com.meizu.familyguard.ui.widget.historgram.BaseHistogramView;
import com.meizu.sceneinfo.R;

public class FamilyTodayUSAdapter extends FamilyUsageStatisticAdapter {

    public FamilyTodayUSAdapter(Context context, long relationId) {
        super(context, relationId);
    }

    @Override
    protected BaseHistogramView createUsingTimeHistogram(Context context) {
        Resources res = context.getResources();
        int divider = res.getColor(R.color.us_usage_histogram_divider_color);
        int nightColor = res.getColor(R.color.us_usage_night_color);
        Drawable background = res.getDrawable(R.drawable.us_usage_histogram_bg);
        int paddingH = res.getDimensionPixelOffset(R.dimen.us_hours_histogram_padding_h);
        int paddingTop = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_top);
        int paddingBottom = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_bottom);
        int histogramHeight = res.getDimensionPixelSize(R.dimen.us_usage_histogram_height);
        int detailHeight = res.getDimensionPixelSize(R.dimen.us_usage_detail_item_height);
        // paddingH is passed as both left and right padding. createBalloon wraps the histogram in
        // a balloon view for this context.
        HistogramView histogram = new HoursUsageHistogram(
                histogramHeight, detailHeight, paddingH, paddingTop, paddingH, paddingBottom,
                R.drawable.us_usage_histogram, divider, nightColor, new TodayUsageStatisticsAdapter.UsageLabelProvider())
                .createBalloon(context);
        // The same display policy the local today usage chart sets.
        histogram.setDisplayPolicy(new SecondIntervalProvider());
        histogram.setBackground(background);
        return histogram;
    }

    @Override
    protected UsingTimeHistogramViewHolder createUsingTimeHolder(View view) {
        // Works from here only because the holder is a static nested class of the today adapter.
        return new TodayUsageStatisticsAdapter.UsageStatsViewHolder(view);
    }
}
