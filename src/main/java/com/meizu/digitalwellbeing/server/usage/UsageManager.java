/*
 * Caches day and week usage statistics and serves them per interval to callers that hold a
 * matching DataToken. loadUsageStats reads raw data through a day or week data source and parses
 * it. StatsConverter then turns it into using-time, pickup and notification stats plus per-package
 * maps, which are stored under a per-interval lock with a new token stamped with this manager's
 * hash code. Every getter first runs ensureLoaded, which rejects foreign or wrong-type tokens,
 * loads the interval on first use and moves the caller's token update time forward to the cached
 * one. Category totals sum per-package using time over the packages CategoryManager lists.
 */
package com.meizu.digitalwellbeing.server.usage;

import android.content.Context;
import android.database.Cursor;

import com.meizu.digitalwellbeing.server.data.Category;
import com.meizu.digitalwellbeing.server.data.CategoryUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.DataToken;
import com.meizu.digitalwellbeing.server.data.NotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageNotificationTimesStats;
import com.meizu.digitalwellbeing.server.data.PackageUsingTimeStats;
import com.meizu.digitalwellbeing.server.data.PickupTimesStats;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.digitalwellbeing.server.data.UsingTimeStats;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.CategoryManager;
import com.meizu.flyme.policy.sdk.DataSource;
import com.meizu.flyme.policy.sdk.DayDataSource;
import com.meizu.flyme.policy.sdk.DayDetailParser;
import com.meizu.flyme.policy.sdk.HourStatsQuery;
import com.meizu.flyme.policy.sdk.StatsConverter;
import com.meizu.flyme.policy.sdk.WeekDataSource;
import com.meizu.flyme.policy.sdk.WeekDetailParser;
import com.meizu.flyme.policy.sdk.WeekStatistics;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageManager {

    private static final String TAG = "UsageManager";
    /**
     * Set to true in the static block, so the debug calls below are always made.
     */
    private static final boolean DEBUG;

    static {
        // Registers this class's tag with AppLog before any logging from it.
        AppLog.register(TAG, AppLog.enabled);
        DEBUG = true;
    }

    /**
     * Guard the writes of the day and week fields in loadUsageStats respectively, so a day reload
     * and a week reload do not block each other.
     */
    private final Object dayLock = new Object();
    private final Object weekLock = new Object();

    private Context context;

    /**
     * Day and week caches, all null until the first successful load of that interval; each day
     * field has a week twin filled the same way.
     */
    private UsingTimeStats[] dayUsingTimeStats;
    private UsingTimeStats[] weekUsingTimeStats;
    private NotificationTimesStats[] dayNotificationTimesStats;
    private NotificationTimesStats[] weekNotificationTimesStats;
    private PickupTimesStats[] dayPickupTimesStats;
    private PickupTimesStats[] weekPickupTimesStats;
    private HashMap<String, PackageUsingTimeStats> dayPackageUsingTimeStats;
    private HashMap<String, PackageUsingTimeStats> weekPackageUsingTimeStats;
    private HashMap<String, PackageNotificationTimesStats> dayPackageNotificationTimesStats;
    private HashMap<String, PackageNotificationTimesStats> weekPackageNotificationTimesStats;
    /**
     * Per-package arrays keyed by package name, as opposed to the single summary object per
     * package in the maps above.
     */
    private HashMap<String, PackageUsingTimeStats[]> dayPackageUsingTimeStatsArrays;
    private HashMap<String, PackageNotificationTimesStats[]> dayPackageNotificationTimesStatsArrays;
    private HashMap<String, PackageUsingTimeStats[]> weekPackageUsingTimeStatsArrays;
    private HashMap<String, PackageNotificationTimesStats[]> weekPackageNotificationTimesStatsArrays;

    /**
     * Null until the interval first loads successfully; ensureLoaded treats null as the signal to
     * load.
     */
    private DataToken dayToken;
    private DataToken weekToken;

    /**
     * Supplies category definitions and their package lists for the category totals.
     */
    private CategoryManager statsProvider;


    public UsageManager(Context context, CategoryManager provider) {
        init(context, provider);
    }

    /**
     * Accepts only tokens issued by this instance. loadUsageStats passes hashCode() when creating
     * each token, and this check compares getValue() against it. A null token throws as well.
     */
    private void checkToken(DataToken token) {
        if (token == null) {
            throw new IllegalArgumentException();
        }
        if (token.getValue() != hashCode()) {
            throw new IllegalArgumentException();
        }
    }

    private void checkInterval(int interval) {
        // The interval is a UsageInterval ordinal; any value other than DAY's or WEEK's throws.
        if (interval != UsageInterval.DAY.ordinal() && interval != UsageInterval.WEEK.ordinal()) {
            throw new IllegalArgumentException("only support day and week");
        }
    }

    // Validates the request and loads the interval's data on first use
    private void ensureLoaded(int interval, DataToken token) {
        // Validation runs before any load, so a bad interval or token never triggers a data read.
        checkInterval(interval);
        checkToken(token);
        // Only type 0 is accepted, the same type loadUsageStats passes when creating tokens.
        if (token.getType() != 0) {
            throw new IllegalArgumentException();
        }
        DataToken date = getToken(interval);
        // First use of this interval, so a load is forced. If that load finds no data, it returns
        // null and leaves the token null, so the next call tries again.
        if (date == null) {
            loadUsageStats(interval, true);
            date = getToken(interval);
        }
        // Only moves the caller's update time forward: a client token at 1000 with a cached token
        // at 1500 becomes 1500, while a client time of 2000 stays 2000.
        syncToken(date, token);
    }

    /**
     * 将map类型转换为数组类型
     */
    private <K, V> V[] toArray2(Class<V> clazz, Map<K, V> data) {
        // A null map gives null rather than an empty array.
        if (data == null) {
            return null;
        }
        final int size = data.values().size();
        // A generic V[] cannot be created directly, so Array.newInstance makes an array of the
        // real element type. The values keep the map's iteration order, which is unspecified for
        // the HashMaps passed here.
        V[] array = (V[]) Array.newInstance(clazz, size);
        data.values().toArray(array);
        return array;
    }

    private void init(Context context, CategoryManager provider) {
        if (DEBUG) {
            AppLog.debug(TAG, "onInit");
        }
        this.context = context;
        this.statsProvider = provider;
    }

    /**
     * Static and null-tolerant: a missing token on either side leaves the client token unchanged.
     */
    private static void syncToken(DataToken real, DataToken clientToken) {
        if (clientToken == null || real == null) {
            return;
        }
        final long realTime = real.getUpdateTime();
        final long clientTime = clientToken.getUpdateTime();
        if (realTime > clientTime) {
            clientToken.setUpdateTime(realTime);
        }
    }

    /**
     * One entry per provider category, in the provider's list order; an element is null when
     * getCategoryStats finds no category for that type.
     */
    public CategoryUsingTimeStats[] getAllCategoryStats(int interval, DataToken token) {
        List<Category> cs = statsProvider.getCategories();
        int count = cs.size();
        CategoryUsingTimeStats[] categoryStats = new CategoryUsingTimeStats[count];
        for (int i = 0; i < count; i++) {
            CategoryUsingTimeStats stats = getCategoryStats(interval, cs.get(i).getType(), token);
            categoryStats[i] = stats;
        }
        return categoryStats;

    }

    /**
     * Sums the using time of each listed package from the per-package summary, and packages
     * without stats add nothing; for example, packages at 600 and 1200 give 1800. Returns null
     * when the category or the token is missing. A category with an empty package list yields a
     * total of 0 without touching the cache.
     */
    public CategoryUsingTimeStats getCategoryStats(int interval, int type, DataToken token) {
        Category category = statsProvider.getCategory(type);
        if (category == null || token == null) {
            return null;
        }
        List<String> packages = category.getPackages();
        long time = 0L;
        // Read before the loop, so this is the caller's time before ensureLoaded inside
        // getPackageUsingStats may advance the token.
        long updateTime = token.getUpdateTime();
        for (String pkg : packages) {
            UsingTimeStats stats = getPackageUsingStats(interval, pkg, token);
            if (stats != null) {
                time += stats.getUsingTime();
            }
        }
        return new CategoryUsingTimeStats(interval, 0L, updateTime, time, type);
    }

    public PackageNotificationTimesStats[] getPackageNotificationStats(int interval, String packageName, DataToken token) {
        // The DAY interval reads the day map and anything else (only WEEK passes ensureLoaded)
        // reads the week map; a null map or an unknown package gives null.
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return dayPackageNotificationTimesStatsArrays != null ? dayPackageNotificationTimesStatsArrays.get(packageName) : null;
        }
        return weekPackageNotificationTimesStatsArrays != null ? weekPackageNotificationTimesStatsArrays.get(packageName) : null;
    }

    /**
     * Returns the summary object for one package; getCategoryStats builds its totals from this.
     */
    public PackageUsingTimeStats getPackageUsingStats(int interval, String packageName, DataToken token) {
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return dayPackageUsingTimeStats != null ? dayPackageUsingTimeStats.get(packageName) : null;
        }
        return weekPackageUsingTimeStats != null ? weekPackageUsingTimeStats.get(packageName) : null;

    }

    public PackageUsingTimeStats[] getPackageUsingStatsArray(int interval, String packageName, DataToken token) {
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return dayPackageUsingTimeStatsArrays != null ? dayPackageUsingTimeStatsArrays.get(packageName) : null;

        }
        return weekPackageUsingTimeStatsArrays != null ? weekPackageUsingTimeStatsArrays.get(packageName) : null;
    }

    /**
     * Builds a new array from the summary map on each call; the elements are the same objects held
     * in the map.
     */
    public PackageNotificationTimesStats[] getAllPackageNotificationStats(int interval, DataToken token) {
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return toArray2(PackageNotificationTimesStats.class, dayPackageNotificationTimesStats);
        }
        return toArray2(PackageNotificationTimesStats.class, weekPackageNotificationTimesStats);
    }

    public PackageUsingTimeStats[] getAllPackageUsingStats(int interval, DataToken token) {
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return toArray2(PackageUsingTimeStats.class, dayPackageUsingTimeStats);
        }
        return toArray2(PackageUsingTimeStats.class, weekPackageUsingTimeStats);
    }

    /**
     * Returns the cached array itself rather than a copy, as the next two getters do as well.
     */
    public NotificationTimesStats[] getNotificationTimesStats(int interval, DataToken token) {
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return dayNotificationTimesStats;
        }
        return weekNotificationTimesStats;
    }

    public UsingTimeStats[] getUsingTimeStats(int interval, DataToken token) {
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return dayUsingTimeStats;
        }
        return weekUsingTimeStats;
    }

    public PickupTimesStats[] getPickupTimesStats(int interval, DataToken token) {
        ensureLoaded(interval, token);
        if (interval == UsageInterval.DAY.ordinal()) {
            return dayPickupTimesStats;
        }
        return weekPickupTimesStats;
    }

    /**
     * Returns the currently cached token, which is null before the first successful load;
     * unsupported intervals throw.
     */
    public DataToken getToken(int interval) {
        checkInterval(interval);
        if (interval == UsageInterval.DAY.ordinal()) {
            return dayToken;
        } else {
            return weekToken;
        }
    }


    /**
     * With update false nothing is read and the current token, possibly null, is returned. With
     * update true the data is read and parsed outside the lock, and only the assignments are
     * locked. If parsing yields null, the method returns null and keeps the previous cache and
     * token.
     */
    public DataToken loadUsageStats(int interval, boolean update) {
        if (DEBUG) {
            AppLog.debug(TAG, "loadUsageStats START interval = " + interval + " forceRefresh = " + update);
        }
        checkInterval(interval);
        if (interval == UsageInterval.DAY.ordinal()) {
            if (update) {
                DataSource<Cursor> cursorDataSource = new DayDataSource();
                DayDetailParser dayDetailParser = new DayDetailParser();
                // Loads the raw cursor and parses it; a null result means no usable data.
                HourStatsQuery query = dayDetailParser.parse(cursorDataSource.load(context));
                if (query == null) {
                    AppLog.warn(TAG, "todayDetailData = null");
                    return null;
                }
                // All day fields and the token are replaced together under dayLock, so two
                // concurrent reloads cannot interleave their field writes.
                synchronized (dayLock) {
                    dayUsingTimeStats = StatsConverter.toUsingTimeStats(query);
                    dayNotificationTimesStats = StatsConverter.toNotificationTimesStats(query);
                    dayPickupTimesStats = StatsConverter.toPickupTimesStats(query);
                    dayPackageUsingTimeStats = StatsConverter.toPackageUsingTimeSummary(query);
                    dayPackageNotificationTimesStats = StatsConverter.toPackageNotificationCounts(query);
                    dayPackageUsingTimeStatsArrays = StatsConverter.toPackageUsingTimeStats(query);
                    dayPackageNotificationTimesStatsArrays = StatsConverter.toPackageNotificationTimesStats(query);
                    // The new token holds type 0, the data's update time and this instance's
                    // hashCode, which ensureLoaded and checkToken later require.
                    dayToken = new DataToken(0, query.getUpdateTime(), hashCode());
                }
            }
            if (DEBUG) {
                AppLog.debug(TAG, "loadUsageStats END");
            }
            return dayToken;
        } else {
            if (update) {
                // The week branch mirrors the day branch with the week source, parser, fields and
                // lock.
                WeekDataSource dataSource = new WeekDataSource();
                WeekDetailParser parser = new WeekDetailParser();
                WeekStatistics weekDetailData = parser.parse(dataSource.load(context));
                if (weekDetailData == null) {
                    AppLog.warn(TAG, "weekData = null");
                    return null;
                }
                synchronized (weekLock) {
                    weekUsingTimeStats = StatsConverter.toUsingTimeStats(weekDetailData);
                    weekNotificationTimesStats = StatsConverter.toNotificationTimesStats(weekDetailData);
                    weekPickupTimesStats = StatsConverter.toPickupTimesStats(weekDetailData);
                    weekPackageUsingTimeStats = StatsConverter.toPackageUsingTimeSummary(weekDetailData);
                    weekPackageNotificationTimesStats = StatsConverter.toPackageNotificationCounts(weekDetailData);
                    weekPackageUsingTimeStatsArrays = StatsConverter.toPackageUsingTimeStats(weekDetailData);
                    weekPackageNotificationTimesStatsArrays = StatsConverter.toPackageNotificationTimesStats(weekDetailData);
                    weekToken = new DataToken(0, weekDetailData.getUpdateTime(), hashCode());
                }
            }
            if (DEBUG) {
                AppLog.debug(TAG, "loadUsageStats END");
            }
            return weekToken;
        }
    }

}
