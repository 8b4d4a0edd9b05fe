/*
 * Week usage screen for a family relation. It uses the week detail layout and a day-by-day
 * histogram that adds an average line color, reuses the week summary holder, and labels each bar
 * by day through WeekLabelProvider. inflateView also sets the family average line image on one row
 * and hides it at large font scales.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.ui.widget.historgram.BalloonHistogramView;
import com.meizu.familyguard.ui.widget.historgram.HistogramView;
import com.meizu.familyguard.ui.widget.historgram.BaseHistogramView;
import com.meizu.sceneinfo.R;

public class FamilyWeekUSAdapter extends FamilyUsageStatisticAdapter {

    public FamilyWeekUSAdapter(Context context, long relationId) {
        super(context, relationId);
    }

    @Override
    protected int getUsageDetailLayout() {
        // Swaps in the week detail layout in place of the default one.
        return R.layout.us_week_detail_layout;
    }

    @Override
    protected BaseHistogramView createUsingTimeHistogram(Context context) {
        Resources res = context.getResources();
        int divider = res.getColor(R.color.us_usage_histogram_divider_color);
        int nightColor = res.getColor(R.color.us_usage_night_color);
        int averageLine = res.getColor(R.color.us_family_usage_average_line);
        Drawable background = res.getDrawable(R.drawable.us_usage_histogram_bg);
        int paddingH = res.getDimensionPixelOffset(R.dimen.us_days_histogram_padding_h);
        int paddingTop = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_top);
        int paddingBottom = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_bottom);
        int histogramHeight = res.getDimensionPixelSize(R.dimen.us_usage_histogram_height);
        int detailHeight = res.getDimensionPixelSize(R.dimen.us_usage_detail_item_height);
        // Unlike the hours charts, DaysUsageHistogram also takes the averageLine color. No display
        // policy is set here.
        HistogramView histogram = new DaysUsageHistogram(
                histogramHeight, detailHeight, paddingH, paddingTop, paddingH, paddingBottom,
                R.drawable.us_usage_histogram, divider, nightColor, averageLine, new WeekLabelProvider())
                .createBalloon(context);
        histogram.setBackground(background);
        return histogram;
    }

    @Override
    protected UsingTimeHistogramViewHolder createUsingTimeHolder(View view) {
        return new WeekUsageStatisticsAdapter.UsageSummaryHolder(view);
    }

    @Override
    public View inflateView(Context context, ViewGroup parent, int position) {
        View view = super.inflateView(context, parent, position);
        // Only the row at position 6 is changed. A null view from super is returned untouched.
        if (view != null && position == 6) {
            ImageView avageLine = (ImageView) view.findViewById(R.id.average_line);
            avageLine.setImageResource(R.drawable.us_family_usage_average_line);
            Configuration configuration = view.getResources().getConfiguration();
            // Hide the average line when large fonts leave no room for it
            if (configuration.fontScale >= 1.18f) {
                // For example, fontScale 1.15 keeps the line visible, while 1.18 or 1.3 hides it.
                avageLine.setVisibility(View.GONE);
            } else {
                avageLine.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Maps a bar index to a day start through WeekUsageStatisticsAdapter.getDayStartMillis, using
     * the current time, so labels follow the clock.
     */
    class WeekLabelProvider implements BalloonHistogramView.ValueLabelGenerator {

        @Override
        public String getValueLabel(Context context, int index, long stats) {
            return DateTimeUtils.formatDuration(context, stats);
        }

        @Override
        public String getExtraLabel(Context context, int index, long stats) {
            long time = WeekUsageStatisticsAdapter.getDayStartMillis(System.currentTimeMillis(), index);
            // The extra label is the formatted date of that day's start.
            return DateTimeUtils.formatDateTime(context, time);
        }

        @Override
        public String getIndexLabel(Context context, int index, long stats) {
            long time = WeekUsageStatisticsAdapter.getDayStartMillis(System.currentTimeMillis(), index);
            // A day that starts at or after today's start is shown as today. Any earlier day gets
            // its weekday name inside the week total string.
            if (time >= DateTimeUtils.getTodayStart()) {
                return context.getString(R.string.us_today);
            }
            String day = DateTimeUtils.getDayOfWeekName(context,
                    WeekUsageStatisticsAdapter.getDayStartMillis(System.currentTimeMillis(), index));
            return context.getString(R.string.us_week_total, day);
        }

    }
}
