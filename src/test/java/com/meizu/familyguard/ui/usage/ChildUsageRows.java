package com.meizu.familyguard.ui.usage;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.User;

import java.util.Collections;

/**
 * A guardian linked to a child (relation 5, a system and app version that report usage) and the
 * child's usage as the sync leaves it in the guardian's cache tables: today 30 min in one hour and
 * 10 in the next (Game 30, Reader 10), yesterday 20 min; categories of today Games & video 25,
 * Social 10, News 4, Study 1; battery 76 %, 23 pickups, usage permission granted.
 * Run off the main thread (Room refuses it).
 */
public final class ChildUsageRows {
    public static final long RELATION = 5L;
    public static final String GAME = "com.example.game";
    public static final String READER = "com.example.reader";
    static final long MIN = 60_000L;
    static final int HOUR = 0;
    static final int DAY = 1;
    static final int WEEK = 2;

    private ChildUsageRows() {
    }

    public static void insert(FamilyGuardDatabase db) {
        User user = new User();
        user.role = 1;
        user.phone = "13800000001";
        Relation relation = new Relation();
        relation.recordId = RELATION;
        relation.userId = db.getBatteryInfoDao().insertUser(user);
        relation.phone = "13800000002";
        relation.status = 1;
        relation.flymeVersion = 8;
        relation.appVersion = 6_000_000;
        db.getBlackListUploadDao().insertAll(Collections.singletonList(relation));

        long today = DateTimeUtils.getTodayStart();
        long updated = today + 3_600_000L * 3;
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        String usage = "INSERT INTO UsingTimeStatsCache (interval, startTime, updateTime, usingTime, relationId) VALUES (?, ?, ?, ?, ?)";
        sql.execSQL(usage, new Object[]{HOUR, today + 3_600_000L, updated, 30 * MIN, RELATION});
        sql.execSQL(usage, new Object[]{HOUR, today + 2 * 3_600_000L, updated, 10 * MIN, RELATION});
        for (int day = 6; day >= 0; day--) {
            long time = day == 0 ? 40 * MIN : day == 1 ? 20 * MIN : 0;
            sql.execSQL(usage, new Object[]{DAY, today - day * 86_400_000L, updated, time, RELATION});
        }
        String apps = "INSERT INTO PackageUsingTimeStatsCache (interval, startTime, updateTime, usingTime, packageName, relationId) VALUES (?, ?, ?, ?, ?, ?)";
        sql.execSQL(apps, new Object[]{DAY, today, updated, 30 * MIN, GAME, RELATION});
        sql.execSQL(apps, new Object[]{DAY, today, updated, 10 * MIN, READER, RELATION});
        sql.execSQL(apps, new Object[]{WEEK, today, updated, 45 * MIN, GAME, RELATION});
        sql.execSQL(apps, new Object[]{WEEK, today, updated, 15 * MIN, READER, RELATION});
        String list = "INSERT INTO AppPackage (relationId, packageName, label) VALUES (?, ?, ?)";
        sql.execSQL(list, new Object[]{RELATION, GAME, "Game"});
        sql.execSQL(list, new Object[]{RELATION, READER, "Reader"});
        String categories = "INSERT INTO CategoryUsingTimeStatsCache (interval, startTime, updateTime, usingTime, relationId, categoryId) VALUES (?, ?, ?, ?, ?, ?)";
        int[][] day = {{204, 25}, {106, 10}, {103, 4}, {338, 1}};
        for (int[] c : day) {
            sql.execSQL(categories, new Object[]{DAY, today, updated, c[1] * MIN, RELATION, c[0]});
        }
        sql.execSQL(categories, new Object[]{WEEK, today, updated, 60 * MIN, RELATION, 204});
        sql.execSQL("INSERT INTO BatteryInfoCache (relationId, capacity, averageCurrent, chargeCounter, status) VALUES (?, 76, 0, 0, 0)", new Object[]{RELATION});
        sql.execSQL("INSERT INTO PickupTimeCache (relationId, pickupTimes) VALUES (?, 23)", new Object[]{RELATION});
        sql.execSQL("INSERT INTO Permission (relationId, digitalHealthLimit, updateTime) VALUES (?, 1, ?)", new Object[]{RELATION, updated});
    }
}
