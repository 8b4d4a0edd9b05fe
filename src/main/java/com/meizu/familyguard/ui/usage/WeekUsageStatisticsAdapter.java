/*
 * Supplies the seven-day version of the usage statistics adapter: three bar charts for using time,
 * pickups and notifications, their summary holders, and the labels shown in chart balloons. The
 * three chart builders differ only in the colors, sizes, drawables and label formatter they read,
 * and each wraps a DaysUsageHistogram in a balloon view. Days are slots 0 to 6, with slot 6 the
 * latest day, and getDayStartMillis turns a slot back into a day start. Holders reduce the stats
 * arrays to a total, a daily average and the peak day, and inflateView restyles the headers of the
 * three chart rows.
 */
package com.meizu.familyguard.ui.usage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.ui.widget.historgram.BalloonHistogramView;
import com.meizu.familyguard.ui.widget.historgram.HistogramView;
import com.meizu.sceneinfo.R;

public class WeekUsageStatisticsAdapter extends BaseUsageStatisticsAdapter {

    public WeekUsageStatisticsAdapter(Context context) {
        super(context);
    }

    /**
     * Reads the pickup theme resources; the same horizontal padding is passed as both the start
     * and the end inset.
     */
    @Override
    protected HistogramView createPickupHistogram(Context context) {

        Resources resources = context.getResources();
        int lineColor =
                resources.getColor(R.color.us_pickup_histogram_divider_color);
        int nightColor =
                resources.getColor(R.color.us_pickup_night_color);
        int selectedLineColor =
                resources.getColor(R.color.us_pickup_average_line);

        Drawable progressDrawable = resources.getDrawable(R.drawable.us_pickup_histogram_bg);

        int horizonPadding =
                resources.getDimensionPixelOffset(R.dimen.us_days_histogram_padding_h);
        int verticalTopOffset = resources.getDimensionPixelOffset(R.dimen.us_histogram_padding_top);
        int verticalBottomOffset =
                resources.getDimensionPixelOffset(R.dimen.us_histogram_padding_bottom);
        int pickupHeight = resources.getDimensionPixelSize(R.dimen.us_pickup_histogram_height);
        int pickupDetailItemHeight =
                resources.getDimensionPixelSize(R.dimen.us_pickup_detail_item_height);
        // The DaysUsageHistogram is used only to call createBalloon, whose view is returned; the
        // formatter supplies the balloon texts and the background is set on that returned view.
        HistogramView histogram = new DaysUsageHistogram(pickupHeight, pickupDetailItemHeight,
                horizonPadding, verticalTopOffset, horizonPadding, verticalBottomOffset,
                R.drawable.us_pickup_histogram, lineColor, nightColor, selectedLineColor, new PickupLabelFormatter()).createBalloon(context);
        histogram.setBackground(progressDrawable);
        return histogram;
    }

    @Override
    protected PickupHistogramViewHolder createPickupHolder(View view) {
        return new PickupSummaryHolder(view);
    }

    /**
     * All three detail layouts are the same week layout; only the chart and the holder differ per
     * kind.
     */
    @Override
    protected int getPickupDetailLayout() {
        return R.layout.us_week_detail_layout;
    }

    @Override
    protected int getUsageDetailLayout() {
        return R.layout.us_week_detail_layout;
    }

    @Override
    protected int getNotificationDetailLayout() {
        return R.layout.us_week_detail_layout;
    }

    /**
     * Same construction as the pickup chart, with the usage resources and UsageLabelFormatter,
     * whose index label can read as today.
     */
    @Override
    protected HistogramView createUsingTimeHistogram(Context context) {
        Resources resources = context.getResources();
        int lineColor =
                resources.getColor(R.color.us_usage_histogram_divider_color);
        int nightColor =
                resources.getColor(R.color.us_usage_night_color);
        int selectedLineColor =
                resources.getColor(R.color.us_usage_average_line);

        Drawable progressDrawable = resources.getDrawable(R.drawable.us_usage_histogram_bg);

        int horizonPadding =
                resources.getDimensionPixelOffset(R.dimen.us_days_histogram_padding_h);
        int verticalTopOffset = resources.getDimensionPixelOffset(R.dimen.us_histogram_padding_top);
        int verticalBottomOffset =
                resources.getDimensionPixelOffset(R.dimen.us_histogram_padding_bottom);
        int pickupHeight = resources.getDimensionPixelSize(R.dimen.us_usage_histogram_height);
        int pickupDetailItemHeight =
                resources.getDimensionPixelSize(R.dimen.us_usage_detail_item_height);
        HistogramView histogram = new DaysUsageHistogram(pickupHeight, pickupDetailItemHeight,
                horizonPadding, verticalTopOffset, horizonPadding, verticalBottomOffset,
                R.drawable.us_usage_histogram, lineColor, nightColor, selectedLineColor, new UsageLabelFormatter()).createBalloon(context);
        histogram.setBackground(progressDrawable);
        return histogram;
    }

    /**
     * Same construction with the notification resources; NotificationTimesFormatter reuses the
     * pickup day labels.
     */
    @Override
    protected HistogramView createNotificationHistogram(Context context) {
        Resources resources = context.getResources();
        int lineColor =
                resources.getColor(R.color.us_notification_histogram_divider_color);
        int nightColor =
                resources.getColor(R.color.us_notification_night_color);
        int selectedLineColor =
                resources.getColor(R.color.us_notification_average_line);

        Drawable progressDrawable = resources.getDrawable(R.drawable.us_notification_histogram_bg);

        int horizonPadding =
                resources.getDimensionPixelOffset(R.dimen.us_days_histogram_padding_h);
        int verticalTopOffset = resources.getDimensionPixelOffset(R.dimen.us_histogram_padding_top);
        int verticalBottomOffset =
                resources.getDimensionPixelOffset(R.dimen.us_histogram_padding_bottom);
        int notificationHeight =
                resources.getDimensionPixelSize(R.dimen.us_notification_histogram_height);
        int notificationDetailItemHeight =
                resources.getDimensionPixelSize(R.dimen.us_notification_detail_item_height);

        HistogramView histogram = new DaysUsageHistogram(notificationHeight, notificationDetailItemHeight,
                horizonPadding, verticalTopOffset, horizonPadding, verticalBottomOffset,
                R.drawable.us_notification_histogram, lineColor, nightColor, selectedLineColor, new NotificationTimesFormatter()).createBalloon(context);
        histogram.setBackground(progressDrawable);
        return histogram;
    }

    @Override
    protected UsingTimeHistogramViewHolder createUsingTimeHolder(View view) {
        return new UsageSummaryHolder(view);
    }

    @Override
    protected NotificationHistogramViewHolder createNotificationHolder(View view) {
        return new NotificationSummaryHolder(view);
    }

    // Adjusts the headers of the usage, pickup and notification chart items
    @Override
    public View inflateView(Context context, ViewGroup parent, int position) {
        // Positions 6, 9 and 8 are told apart by the average-line drawable each gets (usage,
        // pickup, notification); any other position, or a null view, is returned unchanged.
        View itemView = super.inflateView(context, parent, position);
        if (itemView != null && position == 6) {
            ViewGroup group = (ViewGroup) itemView;
            TextView title = (TextView) group.findViewById(R.id.primary_text);
            TextView subtitle = (TextView) group.findViewById(R.id.tertiary_text);
            ImageView lineView = (ImageView) group.findViewById(R.id.average_line);
            lineView.setImageResource(R.drawable.us_usage_average_line);
            // At a font scale of 1.18 or more the average-line image is hidden. Both branches set
            // visibility, so the result never depends on the view's earlier state.
            if (itemView.getResources().getConfiguration().fontScale >= 1.18f) lineView.setVisibility(View.GONE);
            else lineView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // Title and subtitle start margins use the same dimension as the histogram's
            // horizontal padding, so the text starts at the chart's inset.
            titleParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.us_days_histogram_padding_h));

            RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams)
                    subtitle.getLayoutParams();
            subtitleParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.us_days_histogram_padding_h));
        } else if (itemView != null && position == 9) {
            ViewGroup group = (ViewGroup) itemView;
            TextView title = (TextView) group.findViewById(R.id.primary_text);
            TextView subtitle = (TextView) group.findViewById(R.id.tertiary_text);
            ImageView lineView = (ImageView) group.findViewById(R.id.average_line);
            lineView.setImageResource(R.drawable.us_pickup_average_line);
            if (itemView.getResources().getConfiguration().fontScale >= 1.18f) lineView.setVisibility(View.GONE);
            else lineView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            titleParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.us_days_histogram_padding_h));

            RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams)
                    subtitle.getLayoutParams();
            subtitleParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.us_days_histogram_padding_h));
        } else if (itemView != null && position == 8) {
            ViewGroup group = (ViewGroup) itemView;
            TextView title = (TextView) group.findViewById(R.id.primary_text);
            TextView subtitle = (TextView) group.findViewById(R.id.tertiary_text);
            ImageView lineView = (ImageView) group.findViewById(R.id.average_line);
            if (itemView.getResources().getConfiguration().fontScale >= 1.18f) lineView.setVisibility(View.GONE);
            else lineView.setVisibility(View.VISIBLE);
            lineView.setImageResource(R.drawable.us_notification_average_line);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            titleParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.us_days_histogram_padding_h));

            RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams)
                    subtitle.getLayoutParams();
            subtitleParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.us_days_histogram_padding_h));
        }
        return itemView;
    }

    /**
     * Summarizes a week of pickups as a total, a daily average and the day with the most pickups.
     */
    class PickupSummaryHolder extends PickupHistogramViewHolder {
        public PickupSummaryHolder(View itemView) {
            super(itemView);
        }

        /**
         * Null stats give null text, which clears the view; getSum, getAverage, getMax and
         * indexOfMax come from the base holder.
         */
        @Override
        protected String getPrimaryText(Context context, PickupTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            return context.getString(R.string.us_times, getSum(stats));
        }

        @Override
        protected String getSecondaryText(Context context, PickupTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            return context.getString(R.string.us_pick_up_day_average, getAverage(stats));
        }

        @Override
        protected String getTertiaryText(Context context, PickupTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            // The array position is taken as the day slot, with slot 6 as today, so a peak at
            // index 4 maps to todayStart minus two days. The peak count also picks the plural form
            // after a cast to int.
            int index = indexOfMax(stats);
            long weekLastDay =
                    DateTimeUtils.getTodayStart() - (6 - index) * DateUtils.DAY_IN_MILLIS;
            return context.getResources().getQuantityString(R.plurals.us_days_most_pickups,
                    (int) getMax(stats),
                    DateTimeUtils.getDayOfWeekName(context,
                            weekLastDay),
                    getMax(stats));
        }
    }

    /**
     * Gives the same summaries as the pickup holder, but over notification counts and with
     * notification strings.
     */
    class NotificationSummaryHolder extends NotificationHistogramViewHolder {
        public NotificationSummaryHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected String getPrimaryText(Context context, NotificationTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            return context.getString(R.string.us_times_t, getSum(stats));
        }

        @Override
        protected String getSecondaryText(Context context, NotificationTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            return context.getString(R.string.us_notification_day_average, getAverage(stats));
        }

        @Override
        protected String getTertiaryText(Context context, NotificationTimesStats[] stats) {
            if (stats == null) {
                return null;
            }
            int index = indexOfMax(stats);
            long weekLastDay =
                    DateTimeUtils.getTodayStart() - (6 - index) * DateUtils.DAY_IN_MILLIS;
            return context.getResources().getQuantityString(R.plurals.us_days_most_notifications,
                    (int) getMax(stats),
                    DateTimeUtils.getDayOfWeekName(context,
                            weekLastDay),
                    getMax(stats));
        }
    }

    /**
     * Static, so unlike the other holders it keeps no reference to the adapter; bind puts the
     * stats into day slots by date before showing them.
     */
    static class UsageSummaryHolder extends UsingTimeHistogramViewHolder {

        public UsageSummaryHolder(View itemView) {
            super(itemView);
        }

        // Places each day's stats in its slot of the last seven days
        private static UsingTimeStats[] filterWeekStats(UsingTimeStats[] usingTimeStats) {
            // Any array that is not exactly seven long yields null, which bind passes on, so every
            // text ends up null. Slots with no matching day stay null, a later entry on the same
            // day overwrites an earlier one, and entries outside the last seven days are skipped.
            if (usingTimeStats == null || usingTimeStats.length != 7)
                return null;
            UsingTimeStats[] result =
                    new UsingTimeStats[7];
            for (int i = 0; i < 7; i++) {
                int index = weekIndexOf(usingTimeStats[i].getStartTime());
                if (index < 0 || index >= 7) continue;
                result[index] = usingTimeStats[i];
            }
            return result;
        }

        /**
         * A start time of todayStart gives 7 - 0 - 1 = 6, two days earlier gives 4, and eight days
         * earlier gives -2, which is dropped. Division truncates toward zero, so a time 1.5 days
         * after todayStart gives 7 and is dropped, while a time half a day before todayStart
         * truncates to 0 and also lands in slot 6; correct slots rely on start times at day
         * boundaries.
         */
        private static int weekIndexOf(long time) {
            return 7
                    - (int) ((DateTimeUtils.getTodayStart() - time)
                    / DateUtils.DAY_IN_MILLIS) - 1;
        }

        @Override
        protected String getTertiaryText(Context context, UsingTimeStats[] stats) {
            if (stats == null) {
                return null;
            }
            return context.getString(R.string.us_longest_used_in_single_day,
                    DateTimeUtils.formatDuration(context, getMax(
                            stats)));
        }

        @Override
        protected String getSecondaryText(Context context, UsingTimeStats[] stats) {
            if (stats == null) {
                return null;
            }
            return context.getString(R.string.us_usage_day_average,
                    DateTimeUtils.formatDuration(context,
                            getAverage(stats)));
        }

        @Override
        protected String getPrimaryText(Context context, UsingTimeStats[] stats) {
            if (stats == null) {
                return null;
            }
            return DateTimeUtils.formatDuration(context, getSum(stats));
        }

        /**
         * Filtering comes first so the chart values and all three texts use the same slotted
         * array; histogram and the text views are fields of the base holder.
         */
        @Override
        public void bind(UsingTimeStats[] stats) {
            stats = filterWeekStats(stats);
            final Context context = getContext();
            histogram.setValues(getValues(stats));
            primaryText.setText(getPrimaryText(context, stats));
            secondaryText.setText(getSecondaryText(context, stats));
            tertiaryText.setText(getTertiaryText(context, stats));
        }
    }

    /**
     * Balloon labels for pickup bars: the count, the full date of the bar's day, and its weekday
     * name, with the adapter's getUntilTime taken as slot 6.
     */
    class PickupLabelFormatter implements BalloonHistogramView.ValueLabelGenerator {

        @Override
        public String getValueLabel(Context context, int index, long value) {
            return context.getString(R.string.us_times, value);
        }

        @Override
        public String getExtraLabel(Context context, int index, long value) {
            return DateTimeUtils.formatDateTime(context, getDayStartMillis(getUntilTime(), index));
        }

        @Override
        public String getIndexLabel(Context context, int index, long value) {
            return context.getString(R.string.us_week_total,
                    DateTimeUtils.getDayOfWeekName(context, getDayStartMillis(getUntilTime(), index)));
        }
    }

    /**
     * Changes only the count string; the date and weekday labels come from the pickup formatter.
     */
    private class NotificationTimesFormatter extends PickupLabelFormatter {

        @Override
        public String getValueLabel(Context context, int index, long value) {
            return context.getString(R.string.us_times_t, value);
        }
    }

    /**
     * Balloon labels for using-time bars, with the value shown as a duration.
     */
    class UsageLabelFormatter implements BalloonHistogramView.ValueLabelGenerator {

        @Override
        public String getValueLabel(Context context, int index, long value) {
            return DateTimeUtils.formatDuration(context, value);
        }

        @Override
        public String getExtraLabel(Context context, int index, long value) {
            return DateTimeUtils.formatDateTime(context, getDayStartMillis(getUntilTime(), index));
        }

        /**
         * A day starting at or after todayStart is labelled as today instead of by weekday; for
         * example, when getUntilTime returns todayStart, only slot 6 gets the today label.
         */
        @Override
        public String getIndexLabel(Context context, int index, long value) {
            long dayStartMillis = getDayStartMillis(getUntilTime(), index);
            if (dayStartMillis >= DateTimeUtils.getTodayStart()) {
                return context.getString(R.string.us_today);
            }
            return context.getString(R.string.us_week_total,
                    DateTimeUtils.getDayOfWeekName(context, getDayStartMillis(getUntilTime(), index)));
        }
    }

    // Start of the day at the given slot of the seven days ending at the given day
    static long getDayStartMillis(long weekStartMillis, int index) {
        // The given day is slot 6 and each lower slot is one day earlier, so index 2 gives
        // weekStartMillis minus four days. There is no range check, so an index above 6 gives a
        // later day.
        return weekStartMillis
                - DateUtils.DAY_IN_MILLIS * (6 - index);
    }
}
