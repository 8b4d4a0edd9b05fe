/*
 * Builds the local today statistics screen. It makes three hour-by-hour histograms, for
 * notifications, pickups and usage time, each from its own colors, drawable and sizes, wrapped in
 * a balloon view. View holders turn each stats array into primary, secondary and tertiary text.
 * The notification and pickup holders cap their bar count at the hours elapsed today. Label
 * providers give each bar its value, hour range and day text. The usage holder and usage label
 * provider are static, so the family today adapter reuses them.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.ui.widget.historgram.BalloonHistogramView;
import com.meizu.familyguard.ui.widget.historgram.HistogramView;
import com.meizu.familyguard.ui.widget.historgram.BaseHistogramView;
import com.meizu.sceneinfo.R;

public class TodayUsageStatisticsAdapter extends BaseUsageStatisticsAdapter {

    public TodayUsageStatisticsAdapter(Context context) {
        super(context);
    }

    // Hours elapsed since the start of today, rounded up
    private static int getHoursSinceDayStart() {
        // Elapsed milliseconds are divided by 3.6E06F, the milliseconds in an hour, then rounded
        // up. For example, 2 h 10 min gives 2.17, which becomes 3. Exactly at day start the result
        // is 0.
        return (int) Math.ceil((System.currentTimeMillis() - DateTimeUtils.getTodayStart()) / 3.6E06F);
    }

    @Override
    protected BaseHistogramView createNotificationHistogram(Context context) {
        Resources res = context.getResources();
        int divider = res.getColor(R.color.us_notification_histogram_divider_color);
        int nightColor = res.getColor(R.color.us_notification_night_color);
        Drawable background = res.getDrawable(R.drawable.us_notification_histogram_bg);
        int paddingH = res.getDimensionPixelOffset(R.dimen.us_hours_histogram_padding_h);
        int paddingTop = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_top);
        int paddingBottom = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_bottom);
        int histogramHeight = res.getDimensionPixelSize(R.dimen.us_notification_histogram_height);
        int detailHeight = res.getDimensionPixelSize(R.dimen.us_notification_detail_item_height);
        // The notification chart uses TimesLabelProvider and sets no display policy.
        HistogramView histogram = new HoursUsageHistogram(
                histogramHeight, detailHeight, paddingH, paddingTop, paddingH, paddingBottom,
                R.drawable.us_notification_histogram, divider, nightColor, new TimesLabelProvider())
                .createBalloon(context);
        histogram.setBackground(background);
        return histogram;
    }

    @Override
    protected NotificationHistogramViewHolder createNotificationHolder(View view) {
        return new NotificationStatsViewHolder(view);
    }

    @Override
    protected BaseHistogramView createPickupHistogram(Context context) {
        Resources res = context.getResources();
        int divider = res.getColor(R.color.us_pickup_histogram_divider_color);
        int nightColor = res.getColor(R.color.us_pickup_night_color);
        Drawable background = res.getDrawable(R.drawable.us_pickup_histogram_bg);
        int paddingH = res.getDimensionPixelOffset(R.dimen.us_hours_histogram_padding_h);
        int paddingTop = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_top);
        int paddingBottom = res.getDimensionPixelOffset(R.dimen.us_histogram_padding_bottom);
        int histogramHeight = res.getDimensionPixelSize(R.dimen.us_pickup_histogram_height);
        int detailHeight = res.getDimensionPixelSize(R.dimen.us_pickup_detail_item_height);
        // The pickup chart labels bar values with PickupLabelProvider, using the us_times string.
        HistogramView histogram = new HoursUsageHistogram(
                histogramHeight, detailHeight, paddingH, paddingTop, paddingH, paddingBottom,
                R.drawable.us_pickup_histogram, divider, nightColor, new PickupLabelProvider())
                .createBalloon(context);
        histogram.setBackground(background);
        return histogram;
    }

    @Override
    protected PickupHistogramViewHolder createPickupHolder(View view) {
        return new PickupStatsViewHolder(view);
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
        HistogramView histogram = new HoursUsageHistogram(
                histogramHeight, detailHeight, paddingH, paddingTop, paddingH, paddingBottom,
                R.drawable.us_usage_histogram, divider, nightColor, new UsageLabelProvider())
                .createBalloon(context);
        // Only the usage chart among the three sets this display policy.
        histogram.setDisplayPolicy(new SecondIntervalProvider());
        histogram.setBackground(background);
        return histogram;
    }

    @Override
    protected UsingTimeHistogramViewHolder createUsingTimeHolder(View view) {
        return new UsageStatsViewHolder(view);
    }

    /**
     * An inner class, so it can only be created with an adapter instance, as
     * createNotificationHolder does.
     */
    class NotificationStatsViewHolder extends NotificationHistogramViewHolder {

        public NotificationStatsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected String getSecondaryText(Context context, NotificationTimesStats[] stats) {
            // Each text getter returns null for null stats before touching the array.
            if (stats == null) {
                return null;
            }
            long average = getAverage(stats);
            return context.getString(R.string.us_notification_hour_average, average);
        }

        @Override
        protected String getTertiaryText(Context context, NotificationTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            // indexOfMax picks the busiest hour, which is shown as an hour range. getMax supplies
            // the count for the format, and its int cast selects the plural form, so a maximum of
            // 1 picks the singular text.
            int maxHour = indexOfMax(stats);
            String resultText = context.getResources().
                    getQuantityString(R.plurals.us_hours_most_notifications, (int) getMax(stats),
                            DateTimeUtils.formatHourRange(context, maxHour),
                            getMax(stats));
            return resultText;
        }

        @Override
        protected int getCount(NotificationTimesStats[] stats) {
            // At 09:30 the elapsed hours give ceil(9.5) = 10, so at most 10 bars count even when
            // super reports more.
            return Math.min(super.getCount(stats), getHoursSinceDayStart());
        }

        @Override
        protected String getPrimaryText(Context context, NotificationTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            // Uses us_times_t. The pickup holder's primary text uses us_times instead.
            return context.getString(R.string.us_times_t, getSum(stats));
        }

    }

    /**
     * Mirrors the notification holder with pickup strings and the same hour cap.
     */
    class PickupStatsViewHolder extends PickupHistogramViewHolder {

        public PickupStatsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected String getSecondaryText(Context context, PickupTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            long average = getAverage(stats);
            return context.getString(R.string.us_pick_up_hour_average, average);
        }

        @Override
        protected String getTertiaryText(Context context, PickupTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            // Same busiest-hour logic as notifications, using the us_hours_most_pickups plural.
            int maxHour = indexOfMax(stats);
            Resources res = context.getResources();
            String resultText = res.getQuantityString(R.plurals.us_hours_most_pickups, (int) getMax(stats),
                    DateTimeUtils.formatHourRange(context, maxHour), getMax(stats));
            return resultText;
        }

        @Override
        protected int getCount(PickupTimesStats[] stats) {
            // The same cap: hours after the current one are not counted.
            return Math.min(super.getCount(stats), getHoursSinceDayStart());
        }

        @Override
        protected String getPrimaryText(Context context, PickupTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            return context.getString(R.string.us_times, getSum(stats));
        }
    }

    /**
     * Static, so FamilyTodayUSAdapter can create it without an instance of this adapter.
     */
    static class UsageStatsViewHolder extends UsingTimeHistogramViewHolder {

        public UsageStatsViewHolder(View view) {
            super(view);
        }

        @Override
        protected String getSecondaryText(Context context, UsingTimeStats[] stats) {
            if (stats == null) {
                return null;
            }
            // The longest single bar value, formatted as a duration.
            return context.getString(R.string.us_longest_used,
                    DateTimeUtils.formatDuration(context, getMax(stats)));
        }


        @Override
        protected String getPrimaryText(Context context, UsingTimeStats[] stats) {
            if (stats == null) {
                return null;
            }
            // The total of all bars, formatted as a duration.
            return DateTimeUtils.formatDuration(context, getSum(stats));
        }

        @Override
        protected String getTertiaryText(Context context, UsingTimeStats[] stats) {
            if (stats == null) {
                return null;
            }
            // An empty string when there is data, so there is no third line of text. null is
            // returned only when stats are null.
            return "";
        }

    }


    /**
     * For each bar: the value as a duration, the extra label as the hour range of its index, and
     * the index label always the today string.
     */
    static class UsageLabelProvider implements BalloonHistogramView.ValueLabelGenerator {

        @Override
        public String getValueLabel(Context context, int index, long stats) {
            return DateTimeUtils.formatDuration(context, stats);
        }

        @Override
        public String getExtraLabel(Context context, int index, long stats) {
            return DateTimeUtils.formatHourRange(context, index);
        }

        @Override
        public String getIndexLabel(Context context, int index, long stats) {
            return context.getString(R.string.us_today);
        }

    }

    static class PickupLabelProvider implements BalloonHistogramView.ValueLabelGenerator {

        @Override
        public String getValueLabel(Context context, int index, long stats) {
            // Formats the bar value as a count with us_times.
            return context.getString(R.string.us_times, stats);
        }

        @Override
        public String getExtraLabel(Context context, int index, long stats) {
            return DateTimeUtils.formatHourRange(context, index);
        }

        @Override
        public String getIndexLabel(Context context, int index, long stats) {
            return context.getString(R.string.us_today);
        }

    }

    /**
     * Overrides only the value label, using us_times_t. The hour range and today labels are
     * inherited from PickupLabelProvider.
     */
    private class TimesLabelProvider extends PickupLabelProvider {

        @Override
        public String getValueLabel(Context context, int index, long stats) {
            return context.getString(R.string.us_times_t, stats);
        }

    }

}
