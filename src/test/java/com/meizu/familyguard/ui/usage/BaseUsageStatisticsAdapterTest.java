/*
 * Robolectric tests for the usage list adapters. Each test builds rows with app(), passes them to
 * TodayUsageStatisticsAdapter, and checks the sort order, how the app section folds and expands,
 * and how it clamps when the data reloads. Further tests bind the notification and week histogram
 * holders straight from arrays and read back their text views. setUp runs before every test, so
 * each adapter sees an application already given to AppContextHolder.
 */
package com.meizu.familyguard.ui.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageLimitInfo;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.server.limit.data.room.PackageLimit;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** How the usage list orders and folds its app rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseUsageStatisticsAdapterTest {
    /**
     * Milliseconds in one minute, because the stats objects hold durations in milliseconds.
     */
    private static final long MIN = 60_000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives the application to AppContextHolder before any adapter or holder is built in a
        // test.
        AppContextHolder.init(app);
    }

    /**
     * Builds one row whose package comes from the lowercased label, so "Beta" becomes
     * "com.example.beta". It uses minutes * MIN of usage. A limited row also gets a
     * PackageLimitInfo whose limit carries two 60-minute values.
     */
    private static AppUsageLimitData app(String label, long minutes, boolean limited) {
        String pkg = "com.example." + label.toLowerCase();
        AppUsageLimitData data = new AppUsageLimitData(pkg, label);
        data.setPackageUsingTimeStats(new PackageUsingTimeStats(1, 0, 0, minutes * MIN, pkg));
        if (limited) {
            data.setPackageLimitInfo(new PackageLimitInfo(new PackageLimit(1, pkg, 60 * MIN, 60 * MIN, 0, true, false, 0, false), 0L));
        }
        return data;
    }

    /**
     * Returns the labels in list order, so the tests can check the order that the adapter left in
     * a list.
     */
    private static List<String> labels(List<AppUsageLimitData> list) {
        List<String> out = new ArrayList<>();
        for (AppUsageLimitData d : list) {
            out.add(d.getLabel());
        }
        return out;
    }

    @Test
    public void appsSortByTimeThenLimitedFirstThenByName() {
        // The list is wrapped in an ArrayList because the assertion reads the caller's list, so
        // the adapter is expected to sort it in place. The trace runs as follows. Delta at 30 min
        // comes first. Among the three 10-minute rows, the limited Gamma leads, and then Alpha
        // comes before Beta by name. Eta at 0 min comes last.
        List<AppUsageLimitData> list = new ArrayList<>(List.of(app("Beta", 10, false), app("Alpha", 10, false),
                app("Gamma", 10, true), app("Delta", 30, false), app("Eta", 0, false)));
        new TodayUsageStatisticsAdapter(app).setAppUsageLimitData(list);
        assertEquals(List.of("Delta", "Gamma", "Alpha", "Beta", "Eta"), labels(list));
    }

    @Test
    public void appRowsShowFiveThenEachMoreTapAddsUpToTen() {
        List<AppUsageLimitData> list = new ArrayList<>();
        for (int i = 0; i < 23; i++) {
            // Usage falls from 100 to 78 minutes, so the sorted order stays AppA to AppW.
            list.add(app("App" + (char) ('A' + i), 100 - i, false));
        }
        TodayUsageStatisticsAdapter adapter = new TodayUsageStatisticsAdapter(app);
        adapter.setAppUsageLimitData(list);
        // This count holds five app rows plus the "more" row.
        int rows = adapter.getItemCount();
        assertEquals(5, adapter.getSectionShown(BaseUsageStatisticsAdapter.ITEM_APP_USAGE));
        assertTrue(adapter.hasMoreItems(BaseUsageStatisticsAdapter.ITEM_APP_USAGE));

        // The first tap adds 10 rows, giving 15 shown. The second tap would reach 25, but it is
        // capped at the 23 apps. That adds 8 rows and removes the "more" row, so the count ends at
        // rows + 17.
        adapter.expandSection(BaseUsageStatisticsAdapter.ITEM_APP_USAGE);
        assertEquals(15, adapter.getSectionShown(BaseUsageStatisticsAdapter.ITEM_APP_USAGE));
        assertEquals(rows + 10, adapter.getItemCount());
        adapter.expandSection(BaseUsageStatisticsAdapter.ITEM_APP_USAGE);
        assertEquals(23, adapter.getSectionShown(BaseUsageStatisticsAdapter.ITEM_APP_USAGE));
        // All shown: the "more" row is gone, so the count grows by one row less than the rows added.
        assertEquals(rows + 17, adapter.getItemCount());
        assertFalse(adapter.hasMoreItems(BaseUsageStatisticsAdapter.ITEM_APP_USAGE));
    }

    @Test
    public void aReloadWithFewerAppsThanAreShownShowsEachOfThemOnce() {
        List<AppUsageLimitData> list = new ArrayList<>();
        for (int i = 0; i < 23; i++) {
            list.add(app("App" + (char) ('A' + i), 100 - i, false));
        }
        TodayUsageStatisticsAdapter adapter = new TodayUsageStatisticsAdapter(app);
        adapter.setAppUsageLimitData(list);
        int fiveRows = adapter.getItemCount();
        adapter.expandSection(BaseUsageStatisticsAdapter.ITEM_APP_USAGE);
        assertEquals(15, adapter.getSectionShown(BaseUsageStatisticsAdapter.ITEM_APP_USAGE));

        // The data reloads with 8 apps: all 8 rows, and no "more" row.
        adapter.setAppUsageLimitData(new ArrayList<>(list.subList(0, 8)));
        assertEquals(8, adapter.getSectionShown(BaseUsageStatisticsAdapter.ITEM_APP_USAGE));
        // Rows six to eight are added to the five-row count, and the "more" row is dropped.
        assertEquals(fiveRows + 3 - 1, adapter.getItemCount());
        List<String> shown = new ArrayList<>();
        // Each app-row position is bound into a fresh holder, and its R.id.des text is read. Rows
        // shown twice, or rows left over from the earlier 15, would make the list differ from the
        // eight expected durations, which run from 100 down to 93 minutes.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.getItemViewType(position) == BaseUsageStatisticsAdapter.ITEM_APP_USAGE) {
                RecyclerView.ViewHolder row = holder(adapter, BaseUsageStatisticsAdapter.ITEM_APP_USAGE);
                adapter.onBindViewHolder(row, position);
                shown.add(text(row, R.id.des));
            }
        }
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            expected.add(DateTimeUtils.formatDuration(app, (100 - i) * MIN));
        }
        assertEquals(expected, shown);
    }

    private static RecyclerView.ViewHolder holder(BaseUsageStatisticsAdapter adapter, int type) {
        // A FrameLayout built from the application context serves as the parent that
        // onCreateViewHolder needs.
        return adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), type);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        CharSequence text = ((TextView) holder.itemView.findViewById(id)).getText();
        return text == null ? null : text.toString();
    }

    @Test
    public void todaysHourlyAverageCountsOnlyTheHoursBegunSoFar() {
        NotificationTimesStats[] hours = new NotificationTimesStats[24];
        for (int i = 0; i < 24; i++) {
            // Hour 0 holds 5 and hour 1 holds 2, for a total of 7. Every other hour holds 0.
            hours[i] = new NotificationTimesStats(0, 0, 0, i == 0 ? 5 : i == 1 ? 2 : 0);
        }
        RecyclerView.ViewHolder holder = holder(new TodayUsageStatisticsAdapter(app), BaseUsageStatisticsAdapter.ITEM_NOTIFICATION_HISTOGRAM);
        ((NotificationHistogramViewHolder) holder).bind(hours);
        // This counts the hours begun since the start of today, with 3.6E06 being milliseconds per
        // hour. For example, at 09:30 the elapsed time is 9.5 h, so begun is 10 and the average is
        // ceil(7 / 10) = 1.
        int begun = (int) Math.ceil((System.currentTimeMillis() - DateTimeUtils.getTodayStart()) / 3.6E06F);
        assertEquals("7", text(holder, R.id.primary_text));
        assertEquals("Hourly average " + (long) Math.ceil(7f / begun), text(holder, R.id.secondary_text));
    }

    @Test
    public void weekChartKeepsTheSevenDaysEndingTodayAndDropsOlderOnes() {
        // Start of today in milliseconds. Every entry below ends at this time.
        long today = DateTimeUtils.getTodayStart();
        UsingTimeStats[] days = new UsingTimeStats[7];
        for (int i = 0; i < 7; i++) {
            // Newest first, and the last one is eight days old: it is not in the chart's week.
            long start = i == 6 ? today - 8 * 86_400_000L : today - i * 86_400_000L;
            // The entries hold 10 to 70 minutes of usage, from newest to oldest.
            days[i] = new UsingTimeStats(1, start, today, (i + 1) * 10 * MIN);
        }
        RecyclerView.ViewHolder holder = holder(new WeekUsageStatisticsAdapter(app), BaseUsageStatisticsAdapter.ITEM_USAGE_HISTOGRAM);
        ((UsingTimeHistogramViewHolder) holder).bind(days);
        // 10 + 20 + ... + 60 min; the 70 min of the old day is left out.
        assertEquals("3h30min", text(holder, R.id.primary_text));
        // The longest kept day is 60 min. The dropped 70-minute day would otherwise have been the
        // longest.
        assertEquals("Longest in one day: 1h", text(holder, R.id.tertiary_text));

        ((UsingTimeHistogramViewHolder) holder).bind(java.util.Arrays.copyOf(days, 6));
        // The test expects an array with fewer than seven days to leave the total text empty.
        assertEquals("", text(holder, R.id.primary_text));
    }
}
