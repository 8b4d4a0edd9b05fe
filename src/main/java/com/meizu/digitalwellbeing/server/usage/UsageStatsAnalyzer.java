/*
 * Rebuilds today's per-app foreground time, screen-on time and keyguard time by replaying the
 * UsageStatsManager event stream from the start of today. analyzeRecentEvents throttles and
 * queries; analyzeEvents clears every accumulator through resetState and, when today's stream
 * shows no screen or keyguard state, seeds it from earlier days. It then feeds each event to the
 * resume, stop, pause, screen or keyguard branch, and finally closes still-open intervals at the
 * current time through flushUsageTimes. The handlers share activeRecords (open activity intervals
 * keyed by package#class), lastResumeTimeMap and usageTimeMap, while a chain of STOP/START Event
 * objects follows switches of the last used package. Results live in instance fields that each run
 * overwrites, so readers see the last completed analysis.
 */
package com.meizu.digitalwellbeing.server.usage;

import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsageStatsAnalyzer {
    private final UsageStatsManager usageStatsManager;
    /**
     * Wall-clock time of the last analysis that actually ran; because it starts at 0, the first
     * call always gets past the throttle.
     */
    private long lastAnalyzeTime;
    /**
     * Minimum gap in milliseconds between two analyses, compared with a strict greater-than in
     * shouldReAnalyze.
     */
    private long reAnalyzeIntervalMs = 5000;
    private Context context;

    // 分析时间段内应用使用时间
    private Map<String, Long> usageTimeMap = new HashMap<>();
    // 分析时间段内进入app的最后一个事件
    private Event lastEvent;
    // 分析时间段内最后使用的app
    private String lastPackageName;
    /**
     * Stays true until a launcher activity resumes in the current run; while it is true, a stop
     * with no open record is counted from today's start.
     */
    private boolean launcherFirst = true;
    /**
     * Open activity intervals keyed by package#class; an entry lives from its resume until its
     * stop, a later launcher resume, or the flush at the end of a run.
     */
    private Map<String, UsageRecord> activeRecords = new HashMap<>();
    /**
     * Per package, the time up to which usage has already been credited; durations run from the
     * later of this and the record's start, so no span is counted twice.
     */
    private Map<String, Long> lastResumeTimeMap = new HashMap<>();
    // 应用切换事件
    private List<Event> events = new ArrayList<>();
    private Set<String> packageSet = new HashSet<>();
    // 测试亮灭屏
    private long screenOnTime;
    /**
     * Both timestamps use -1 for no open interval, and only values above zero are ever closed into
     * a total.
     */
    private long keyguardShownTime;
    // 亮灭屏统计时间
    private long usageTime;
    private long lockTime;
    /**
     * True between KEYGUARD_SHOWN and the next KEYGUARD_HIDDEN or DEVICE_SHUTDOWN; isInLockScreen
     * depends on it.
     */
    private boolean keyguardShown;
    private KeyguardManager keyguardManager;

    /**
     * Keeps the application context instead of the one passed in, and looks up the usage stats and
     * keyguard services once.
     */
    public UsageStatsAnalyzer(Context context) {
        this.context = context.getApplicationContext();
        usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
        keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    private long getTodayEnd() {
        return DateTimeUtils.getTodayEnd();
    }

    /**
     * The package#class key tells apart the activities of one package; a null event gives a null
     * key.
     */
    private static String getRecordKey(UsageEvents.Event event) {
        if (event == null) {
            return null;
        }
        return event.getPackageName() + "#" + event.getClassName();
    }

    private long getTodayStart() {
        return DateTimeUtils.getTodayStart();
    }

    /**
     * Treats a null map, null key, absent key or null value as 0 and logs each case; callers rely
     * on that 0 so that Math.max falls back to the record's start time.
     */
    private static long getTimeFromMap(Map<String, Long> map, String key) {
        if (map == null) {
            LogUtil.error("UsageStatsAnalyzer", "map = null");
            return 0;
        }
        if (key == null) {
            LogUtil.error("UsageStatsAnalyzer", "key = null");
            return 0;
        }
        if (!map.containsKey(key)) {
            LogUtil.error("UsageStatsAnalyzer", "map not containsKey");
            return 0;
        }
        Long getKey = map.get(key);
        if (getKey == null) {
            LogUtil.error("UsageStatsAnalyzer", "getKey == null");
            return 0;
        }
        return getKey;
    }

    /**
     * 记录最后使用应用的停止事件
     */
    private void updateLastPackage(UsageEvents.Event event) {
        String curPackageName = event.getPackageName();
        // Only the package already marked as last used, or any package while none is set yet,
        // refreshes lastEvent with its pause time; a pause from any other package is ignored here.
        if (TextUtils.equals(curPackageName, lastPackageName) || TextUtils.isEmpty(lastPackageName)) {
            lastEvent = new Event(event.getPackageName(), event.getTimeStamp(), Event.Type.STOP);
            lastPackageName = curPackageName;
        }
    }

    // 添加切换的app事件
    private void switchPackage(UsageEvents.Event event) {
        // Runs after every resume, but events are appended only when the package changes. Example:
        // last package a with lastEvent STOP a@1000, then b resumes at 2000, which appends STOP
        // a@1000 and START b@2000; if lastEvent belonged to another package, a STOP a@1995 is made
        // 5 ms before the switch.
        if (!TextUtils.equals(event.getPackageName(), lastPackageName)) {
            if (lastEvent == null || !TextUtils.equals(lastEvent.packageName, lastPackageName)) {
                lastEvent = new Event(lastPackageName, event.getTimeStamp() - 5, Event.Type.STOP);
            }
            events.add(lastEvent);
            Event startEvent = new Event(event.getPackageName(), event.getTimeStamp(), Event.Type.START);
            events.add(startEvent);
            lastPackageName = startEvent.packageName;
        }
    }

    /**
     * Lock-screen usage needs both the keyguard flag from the event stream and one of the listed
     * activities in the record key.
     */
    private boolean isInLockScreen(String recordKey) {
        return keyguardShown && isLockActivity(recordKey);
    }

    private static boolean isLauncherPackage(String packageName) {
        return TextUtils.equals(packageName, "com.youdao.hardware.panda")
                || TextUtils.equals(packageName, "com.android.launcher3");
    }

    /**
     * Matches by substring against the whole package#class key.
     */
    private boolean isLockActivity(String recordKey) {
        // 锁屏页面和通话页面
        return recordKey.contains("com.youdao.hardware.panda.parentcontrol.ParentControlLockActivity")
                || recordKey.contains("com.youdao.hardware.call.activity.CallActivity");
    }

    /**
     * Closes each still-open record at the current time, adding now minus the later of its start
     * and credited time to the package total, then appends QUERY_END after all switch events.
     */
    private void flushUsageTimes() {
        for (String key : activeRecords.keySet()) {
            UsageRecord record = activeRecords.get(key);
            if (record == null) {
                continue;
            }
            long lastResumeTime = getTimeFromMap(lastResumeTimeMap, record.packageName);
            long duration = System.currentTimeMillis() - Math.max(record.startTime, lastResumeTime);
            if (isInLockScreen(record.recordKey)) {
                // This updates the field; the local usageTime declared on the next line shadows
                // the field only from its own declaration on.
                usageTime += duration;
            }
            long usageTime = getTimeFromMap(usageTimeMap, record.packageName);
            usageTimeMap.put(record.packageName, usageTime + duration);
        }
        // 添加结束事件
        Event endEvent = new Event(this.context.getPackageName(), System.currentTimeMillis(), Event.Type.QUERY_END);
        events.add(endEvent);
    }

    /**
     * 执行这些操作，意味着对手机使用统计开始一次全新的统计，相当于添加一个新的查询事件。
     */
    private void resetState() {
        LogUtil.debug("UsageStatsAnalyzer", "onAnalyzeStart");
        activeRecords.clear();
        usageTimeMap.clear();
        lastResumeTimeMap.clear();
        events.clear();
        launcherFirst = true;
        lastPackageName = null;
        keyguardShown = false;
        // -1 marks no open screen-on or keyguard interval until the seeding or the event loop in
        // analyzeEvents sets one.
        screenOnTime = -1;
        keyguardShownTime = -1;
        // After a reset, DAY_START is always the first entry of events.
        addDayStartEvent();
    }

    private void addDayStartEvent() {
        Event event = new Event(context.getPackageName(), DateTimeUtils.getTodayStart(), Event.Type.DAY_START);
        events.add(event);
    }

    private void onPackageResumed(UsageEvents.Event event) {
        updateLastPackage(event);
    }

    /**
     * Three cases: a launcher resume closes every open record at its timestamp and leaves only the
     * launcher record open; a resume of an already open package#class credits the span so far and
     * restarts the record; a first resume opens a record. Example: a record started at 1000 with
     * no credited time, then the launcher resumes at 4000, so 3000 is added to that package.
     */
    private void handleActivityResumed(UsageEvents.Event event) {
        String packageName = event.getPackageName();
        String recordKey = getRecordKey(event);
        if (isLauncherPackage(packageName)) {
            // From here on, stops without an open record are no longer counted from today's start.
            launcherFirst = false;
            // 回到launcher，则其他页面需要按照按更新结束时间
            for (String key : activeRecords.keySet()) {
                UsageRecord record = activeRecords.get(key);
                if (record == null) {
                    continue;
                }
                long lastResumeTime = getTimeFromMap(lastResumeTimeMap, record.packageName);
                long duration = event.getTimeStamp() - Math.max(lastResumeTime, record.startTime);
                if (usageTimeMap.containsKey(record.packageName)) {
                    duration += getTimeFromMap(usageTimeMap, record.packageName);
                }
                lastResumeTimeMap.put(record.packageName, event.getTimeStamp());
                usageTimeMap.put(record.packageName, duration);
            }
            // All other open records are dropped, so after this branch only the launcher activity
            // is open.
            activeRecords.clear();
            UsageRecord newRecord = createRecord(event);
            activeRecords.put(newRecord.recordKey, newRecord);
        } else {
            if (activeRecords.containsKey(recordKey)) {
                UsageRecord record = activeRecords.get(recordKey);
                if (record == null) {
                    return;
                }
                activeRecords.remove(recordKey);
                long lastResumeTime = getTimeFromMap(lastResumeTimeMap, packageName);
                long duration = event.getTimeStamp() - Math.max(record.startTime, lastResumeTime);
                if (usageTimeMap.containsKey(packageName)) {
                    duration += getTimeFromMap(usageTimeMap, packageName);
                }

                usageTimeMap.put(packageName, duration);

                UsageRecord newRecord = createRecord(event);
                activeRecords.put(newRecord.recordKey, newRecord);
                lastResumeTimeMap.put(packageName, event.getTimeStamp());
            } else {
                UsageRecord record = createRecord(event);
                activeRecords.put(recordKey, record);
                // With no credited time left, getTimeFromMap returns 0 and the next duration is
                // measured from this record's startTime.
                lastResumeTimeMap.remove(packageName);
            }
        }
        // Called for every resume, launcher included, after the durations are settled.
        switchPackage(event);
    }

    /**
     * 页面停止时统计该页面所属应用的使用时长
     */
    private void handleActivityPaused(UsageEvents.Event event) {
        String packageName = event.getPackageName();
        String recordKey = getRecordKey(event);
        long curTimeStamp = event.getTimeStamp();
        // 包名使用结束
        if (activeRecords.containsKey(recordKey)) {
            UsageRecord record = activeRecords.get(recordKey);
            if (record == null) {
                return;
            }
            long lastResumeTime = getTimeFromMap(lastResumeTimeMap, packageName);
            long duration = curTimeStamp - Math.max(record.startTime, lastResumeTime);
            long useTime = duration;
            if (usageTimeMap.containsKey(packageName)) {
                useTime = getTimeFromMap(usageTimeMap, packageName) + duration;
                // Lock-screen spans reach usageTime only when the package already had a total, so
                // the first span of a package is not added to it.
                if (isInLockScreen(recordKey)) {
                    usageTime += duration;
                }
            }
            // add all time for package
            usageTimeMap.put(packageName, useTime);
            // only remove the record for "packageName#className"
            activeRecords.remove(recordKey);
            lastResumeTimeMap.put(packageName, curTimeStamp);
        } else if (launcherFirst) {
            long todayStart = getTodayStart();
            long duration = event.getTimeStamp() - todayStart;
            if (isInLockScreen(recordKey)) {
                Log.d("UsageStatsAnalyzer", "onStopEvent isInLock mUsageTime = " + usageTime
                        + " usageTime = " + duration);
                usageTime += duration;
            }
            usageTimeMap.put(packageName, duration);
        }
    }

    private boolean shouldReAnalyze() {
        // 距离上次解析5秒钟之内不解析
        return System.currentTimeMillis() - lastAnalyzeTime > reAnalyzeIntervalMs;
    }

    /**
     * Captures a resume: its package, its timestamp as the start, and the package#class key.
     */
    private static UsageRecord createRecord(UsageEvents.Event event) {
        UsageRecord record = new UsageRecord();
        record.packageName = event.getPackageName();
        record.startTime = event.getTimeStamp();
        record.recordKey = getRecordKey(event);
        return record;
    }

    /**
     * 距离上次解析超过间隔时，查询今天的事件并重新解析
     */
    public synchronized void analyzeRecentEvents() {
        if (shouldReAnalyze()) {
            // The time is stamped before querying, so calls that waited on the lock during this
            // analysis are throttled as well.
            lastAnalyzeTime = System.currentTimeMillis();
            UsageEvents usageEvents = usageStatsManager.queryEvents(getTodayStart(), getTodayEnd());
            analyzeEvents(usageEvents);
        } else {
            LogUtil.debug("UsageStatsAnalyzer", "should not reAnalyze");
        }
    }

    /**
     * UsageEvents.queryEvents 返回的是今天早上 0 点到现在的事件数据
     */
    public void analyzeEvents(UsageEvents usageEvents) {
        if (usageEvents == null) {
            LogUtil.warn("UsageStatsAnalyzer", "analyze no events"); // 会有 null 的可能，所以此处加个判空
            return;
        }
        resetState();
        // The two totals are zeroed here rather than in resetState, before any handler can add to
        // them.
        usageTime = 0;
        lockTime = 0;
        List<UsageEvents.Event> queryEvents = collectEvents(usageEvents);
        UsageEvents.Event previousEvent = null;
        // find out previous state
        if (queryEvents == null || queryEvents.isEmpty() || queryEvents.get(0) == null || queryEvents.get(0).getEventType() == UsageEvents.Event.DEVICE_SHUTDOWN) {
            previousEvent = findPreviousStateEvent(7);
        }
        // Only an earlier KEYGUARD_SHOWN or SCREEN_INTERACTIVE opens an interval at today's start;
        // a non-interactive or hidden state leaves both at -1.
        if (previousEvent != null) {
            if (previousEvent.getEventType() == UsageEvents.Event.KEYGUARD_SHOWN) {
                keyguardShownTime = getTodayStart();
            } else if (previousEvent.getEventType() == UsageEvents.Event.SCREEN_INTERACTIVE) {
                screenOnTime = getTodayStart();
            }
        }
        for (UsageEvents.Event event : queryEvents) {
            int eventType = event.getEventType();
            if (eventType == UsageEvents.Event.ACTIVITY_RESUMED ||
                    eventType == UsageEvents.Event.ACTIVITY_STOPPED ||
                    eventType == UsageEvents.Event.SCREEN_INTERACTIVE ||
                    eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE ||
                    eventType == UsageEvents.Event.DEVICE_SHUTDOWN ||
                    eventType == UsageEvents.Event.KEYGUARD_SHOWN ||
                    eventType == UsageEvents.Event.KEYGUARD_HIDDEN ||
                    eventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                // The handled types log at debug level and all others at verbose.
                LogUtil.debug("UsageStatsAnalyzer", "event = " + formatEvent(event));
            } else {
                LogUtil.verbose("UsageStatsAnalyzer", "event = " + formatEvent(event));
            }
            // ACTIVITY_STOPPED events go to handleActivityPaused, while ACTIVITY_PAUSED events
            // below only update the last used package.
            if (eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                handleActivityResumed(event);
            } else if (eventType == UsageEvents.Event.ACTIVITY_STOPPED) {
                handleActivityPaused(event);
            } else if (eventType == UsageEvents.Event.SCREEN_INTERACTIVE) {
                screenOnTime = event.getTimeStamp();
            } else if (eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                // Example: screen on at 1000 and off at 6000 adds 5000 to usageTime.
                if (screenOnTime > 0) {
                    // 当点灭屏但是没有点亮屏幕，统计不到该时间内的时长。
                    usageTime += event.getTimeStamp() - screenOnTime;
                }
                screenOnTime = -1;
            } else if (eventType == UsageEvents.Event.DEVICE_SHUTDOWN) {
                if (screenOnTime > 0) {
                    // 当点灭屏但是没有点亮屏幕，统计不到该时间内的时长。
                    usageTime += event.getTimeStamp() - screenOnTime;
                }
                screenOnTime = -1;
                // A shutdown clears the keyguard flag but leaves keyguardShownTime for a later
                // KEYGUARD_HIDDEN or the end-of-run step.
                keyguardShown = false;
            } else if (eventType == UsageEvents.Event.KEYGUARD_SHOWN) {
                keyguardShownTime = event.getTimeStamp();
                keyguardShown = true;
            } else if (eventType == UsageEvents.Event.KEYGUARD_HIDDEN) {
                if (keyguardShownTime > 0) {
                    lockTime += event.getTimeStamp() - keyguardShownTime;
                }
                keyguardShownTime = -1;
                keyguardShown = false;
            } else if (eventType == UsageEvents.Event.ACTIVITY_PAUSED) {
                onPackageResumed(event);
            }
        }
        // When both open intervals start at exactly today's start, the current lock state keeps
        // only one: locked keeps the keyguard interval, unlocked keeps the screen-on interval.
        if (screenOnTime == keyguardShownTime && screenOnTime == getTodayStart()) {
            if (keyguardManager.isKeyguardLocked()) {
                screenOnTime = -1;
            } else {
                keyguardShownTime = -1;
            }
        }
        // Intervals still open after the last event run up to the current time.
        if (screenOnTime > 0) {
            usageTime += System.currentTimeMillis() - screenOnTime;
        }
        if (keyguardShownTime > 0) {
            lockTime += System.currentTimeMillis() - keyguardShownTime;
        }
        // Runs after the open intervals are closed, so QUERY_END is the last entry of events.
        flushUsageTimes();
        // The formatted copy is built only when debug logging is enabled.
        if (LogUtil.isLoggable("UsageStatsAnalyzer", Log.DEBUG)) {
            Map<Object, Object> usageTimeMap2 = new HashMap<>();
            for (String key : usageTimeMap.keySet()) {
                usageTimeMap2.put(key, DateTimeUtils.formatDuration(context, getTimeFromMap(usageTimeMap, key)));
            }
            Log.d("UsageStatsAnalyzer", "mUsageTimeMap2 = " + LogUtil.mapToString(usageTimeMap2));
            Log.d("UsageStatsAnalyzer", "usageTime = " + DateTimeUtils.formatDuration(context, usageTime) + " mLockTime = " + DateTimeUtils.formatDuration(context, lockTime));
        }
    }

    public String formatEvent(UsageEvents.Event event) {
        if (event == null) {
            return null;
        }
        return "[" + LogUtil.eventToString(event, true) + "]";
    }

    /**
     * getNextEvent fills the object passed to it, so a new Event is made after each add; reusing
     * one would leave every list entry pointing at the same object. A null input gives an empty
     * list.
     */
    List<UsageEvents.Event> collectEvents(UsageEvents usageEvents) {
        List<UsageEvents.Event> list = new ArrayList<>();
        if (usageEvents == null) {
            return list;
        }
        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.getNextEvent(event)) {
            list.add(event);
            event = new UsageEvents.Event();
        }
        return list;
    }

    /**
     * Scans from the end and returns the latest screen or keyguard event, or null when the list
     * holds none.
     */
    UsageEvents.Event findLastStateEvent(List<UsageEvents.Event> queryEvents) {
        if (queryEvents == null) {
            return null;
        }
        for (int i = queryEvents.size() - 1; i >= 0; i--) {
            UsageEvents.Event event = queryEvents.get(i);
            if (event.getEventType() == UsageEvents.Event.SCREEN_INTERACTIVE
                    || event.getEventType() == UsageEvents.Event.SCREEN_NON_INTERACTIVE
                    || event.getEventType() == UsageEvents.Event.KEYGUARD_SHOWN
                    || event.getEventType() == UsageEvents.Event.KEYGUARD_HIDDEN) {
                return event;
            }
        }
        return null;
    }

    /**
     * Within the throttle window this returns the value from the previous analysis.
     */
    public String getLastPackageName() {
        analyzeRecentEvents();
        return lastPackageName;
    }

    /**
     * One open activity interval; startTime is the resume timestamp and is not changed after
     * createRecord, while later credits are tracked in lastResumeTimeMap.
     */
    private static final class UsageRecord {
        String packageName;
        String recordKey;
        long startTime;
    }

    /**
     * 通过读取之前的 Event 来确定当前的状态，因为一天开始时某一段特定场景通过当天 Event 无法得到 state,
     * 比如一直处于亮屏， 一直处于灭屏。
     */
    UsageEvents.Event findPreviousStateEvent(int numDaysAgo) {
        for (int i = 0; i < numDaysAgo; i++) {
            // Day i+1 back: today's start and end are shifted by (i+1) days, so i = 0 looks at
            // yesterday; the loop stops at the first day that has a state event, making at most
            // numDaysAgo queries.
            List<UsageEvents.Event> queryEvents = collectEvents(usageStatsManager.queryEvents(getTodayStart() - (i + 1) * DateUtils.DAY_IN_MILLIS, getTodayEnd() - (i + 1) * DateUtils.DAY_IN_MILLIS));
            UsageEvents.Event event = findLastStateEvent(queryEvents);
            if (event != null) {
                return event;
            }
        }
        return null;
    }
}
