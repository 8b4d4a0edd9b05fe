package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;

/**
 * The last seven days' usage read from the platform's usage events, as WeekDetailParser reads it:
 * [0] one row per earlier day (date, id, total_used_time, screen_on_times, notifications,
 * app_details), [1] today's row with the read time in the extras under "requestTime".
 */
public class WeekDataSource implements DataSource<Cursor[]> {

    private static final long DAY = 24 * 3600 * 1000L;

    @Override
    public Cursor[] load(Context context) {
        long now = System.currentTimeMillis();
        long todayStart = DateTimeUtils.getDayStart(now);
        long weekStart = todayStart - 6 * DAY;
        DayDataSource.Bucket[] days = DayDataSource.count(context, weekStart, DAY, 7, now);
        MatrixCursor week = new MatrixCursor(DayDataSource.COLUMNS);
        for (int i = 0; i < 6; i++) {
            days[i].addRow(week, weekStart + i * DAY, i);
        }
        MatrixCursor today = new MatrixCursor(DayDataSource.COLUMNS);
        days[6].addRow(today, todayStart, 6);
        return new Cursor[]{week, DayDataSource.withRequestTime(today, now)};
    }
}
