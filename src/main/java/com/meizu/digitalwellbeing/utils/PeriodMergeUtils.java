/*
 * Combines daily time periods so that overlapping or touching ones collapse into one, covering
 * whole-day periods and over-day periods, whose ends are compared with in-day times shifted one
 * day (86400000) later. toTimePeriods turns raw periods into TimePeriods, and mergePeriod joins
 * two periods or returns null when they cannot be joined. mergeSinglePeriod folds one period into
 * a sorted list with it, and mergeAllPeriods and sortAndMergePeriods repeat that for many;
 * mergeRawPeriodsWithOverDay chooses which raw periods take part. Results are clones stamped with
 * the caller's flag, and generateRipePeriod builds a RipePeriod from a limit and one period.
 */
package com.meizu.digitalwellbeing.utils;

import android.util.ArrayMap;

import com.meizu.digitalwellbeing.server.limit.data.room.PeriodLimit;
import com.meizu.digitalwellbeing.server.limit.data.room.RawPeriod;
import com.meizu.digitalwellbeing.server.limit.data.room.RipePeriod;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.TimePeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PeriodMergeUtils {
    /**
     * Deep-copies each RawPeriod so that later removeAll calls leave the caller's list untouched;
     * null or empty input gives an empty list, never null.
     */
    private static List<RawPeriod> cloneRawPeriods(List<RawPeriod> list) {
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (RawPeriod next : list) {
                arrayList.add((RawPeriod) next.clone());
            }
        }
        return arrayList;
    }

    /**
     * Clones each period and stamps flag on it, except when flag is below -1, where the original
     * flags are kept.
     */
    private static List<TimePeriod> cloneAndSetFlag(List<TimePeriod> list, int flag) {
        ArrayList arrayList = new ArrayList();
        if (list != null && !list.isEmpty()) {
            for (TimePeriod next : list) {
                TimePeriod timePeriod = (TimePeriod) next.clone();
                if (flag >= -1) {
                    timePeriod.flag = flag;
                }
                arrayList.add(timePeriod);
            }
        }
        return arrayList;
    }

    /**
     * Null input gives null; every RawPeriod is converted with the same flag.
     */
    public static List<TimePeriod> toTimePeriods(List<RawPeriod> list, int flag) {
        if (list == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (RawPeriod next : list) {
            arrayList.add(next.toPeriod(flag));
        }
        return arrayList;
    }

    public static RipePeriod generateRipePeriod(PeriodLimit periodLimit, TimePeriod period, int type, long time) {
        if (periodLimit == null) {
            AppLog.error("PeriodMergeUtils", "generate periodLimit = null");
            return null;
        } else if (period == null) {
            AppLog.error("PeriodMergeUtils", "generate period = null");
            return null;
        } else if (type < 0 || type > 3) {
            AppLog.error("PeriodMergeUtils", "generate  illegal type = " + type);
            return null;
        } else {
            long startTime = period.startTime;
            // Type 1 anchors at the period end, type 2 one minute (60000) before the start, and
            // types 0 and 3 at the start; a period starting at 3600000 gives 3540000 for type 2.
            if (type != 1) {
                startTime = type != 2 ? period.startTime : period.startTime - 60000;
            } else {
                startTime = period.endTime;
            }
            // The limit's identifiers are copied over, the time argument is passed on plus one,
            // and the period's flag is kept.
            RipePeriod ripePeriod = new RipePeriod(startTime, periodLimit.getId(), periodLimit.getType(), periodLimit.getAdminId(), periodLimit.getPackageName(), periodLimit.getCategoryId(), 1 + time, type, period.flag);
            AppLog.debug("PeriodMergeUtils", "generate periodLimit = " + periodLimit + " period = " + period + " type = " + type + " result = " + ripePeriod);
            return ripePeriod;
        }
    }

    /**
     * Returns one period covering both inputs, or null when they cannot be joined; both inputs are
     * cloned and stamped with flag, so neither caller object changes. A null input yields the
     * other one, and a whole-day period absorbs anything.
     */
    public static TimePeriod mergePeriod(TimePeriod p1, TimePeriod p2, int flag) {
        TimePeriod cloneP1 = p1 == null ? null : (TimePeriod) p1.clone();
        if (cloneP1 != null) {
            cloneP1.flag = flag;
        }
        TimePeriod cloneP2 = p2 == null ? null : (TimePeriod) p2.clone();
        if (cloneP2 != null) {
            cloneP2.flag = flag;
        }
        if (cloneP1 == null) {
            return cloneP2;
        }
        if (cloneP2 == null) {
            return cloneP1;
        }
        if (cloneP1.isWholeDay()) {
            return cloneP1;
        }
        if (cloneP2.isWholeDay()) {
            return cloneP2;
        }
        // Both in-day: containment returns the outer period, otherwise the earlier period's end
        // must reach into the later one. In hours, 1–3 with 2–5 gives 1–5, and 1–2 with 2–3 gives
        // 1–3 since touching ends count; disjoint 1–2 and 5–6 pass every test and reach the logged
        // null.
        if (!(cloneP1.isOverDay() || cloneP2.isOverDay())) {
            if (cloneP1.startTime <= cloneP2.startTime && cloneP1.endTime >= cloneP2.endTime) {
                return cloneP1;
            }
            if (cloneP2.startTime <= cloneP1.startTime && cloneP2.endTime >= cloneP1.endTime) {
                return cloneP2;
            }
            if (cloneP1.endTime < cloneP2.startTime && cloneP1.startTime > cloneP2.endTime) {
                return null;
            }
            if (cloneP1.endTime >= cloneP2.startTime && cloneP1.endTime < cloneP2.endTime) {
                return new TimePeriod(cloneP1.startTime, cloneP2.endTime, flag);
            }
            if (cloneP2.endTime >= cloneP1.startTime && cloneP2.endTime < cloneP1.endTime) {
                return new TimePeriod(cloneP2.startTime, cloneP1.endTime, flag);
            }
            AppLog.error("PeriodMergeUtils", "unknown merge status cloneP1 = " + cloneP1 + " cloneP2 = " + cloneP2);
            return null;
        } else if (cloneP1.isOverDay() && cloneP2.isOverDay()) {
            if (cloneP1.startTime <= cloneP2.startTime && cloneP1.endTime >= cloneP2.endTime) {
                return cloneP1;
            }
            if (cloneP2.startTime <= cloneP1.startTime && cloneP2.endTime >= cloneP1.endTime) {
                return cloneP2;
            }
            if (cloneP1.startTime < cloneP2.startTime && cloneP1.endTime < cloneP2.endTime) {
                return new TimePeriod(cloneP1.startTime, cloneP2.endTime, flag);
            }
            if (cloneP2.startTime < cloneP1.startTime && cloneP2.endTime < cloneP1.endTime) {
                return new TimePeriod(cloneP2.startTime, cloneP1.endTime, flag);
            }
            AppLog.error("PeriodMergeUtils", "unknown merge status cloneP1 = " + cloneP1 + " cloneP2 = " + cloneP2);
            return null;
        } else if (cloneP1.isOverDay() && !cloneP2.isOverDay()) {
            return mergeOverDayPeriod(cloneP2, cloneP1, flag);
        } else {
            if (!cloneP2.isOverDay() || cloneP1.isOverDay()) {
                return null;
            }
            return mergeOverDayPeriod(cloneP1, cloneP2, flag);
        }
    }

    public static List<TimePeriod> sortAndMergePeriods(List<TimePeriod> list, int flag) {
        // Sorts the caller's list in place, then folds every period of a sorted copy back into it;
        // each period merges with its own copy by containment, and overlapping neighbours
        // collapse.
        Collections.sort(list, new Comparator<TimePeriod>() {
            public int compare(TimePeriod timePeriod, TimePeriod timePeriod2) {
                return (int) (timePeriod.startTime - timePeriod2.startTime);
            }
        });
        return mergeAllPeriods(list, new ArrayList<>(list), flag);
    }

    /**
     * Merges period into a clone of list and returns a new sorted list, with type stamped as the
     * flag on every period. Example in hours: list 1–3 and 6–8 with period 2–4 gives 1–4 and 6–8.
     */
    public static List<TimePeriod> mergeSinglePeriod(List<TimePeriod> list, TimePeriod period, int type) {
        TimePeriod merged;
        List<TimePeriod> periods = cloneAndSetFlag(list, type);
        TimePeriod newPeriod = period == null ? null : (TimePeriod) period.clone();
        if (newPeriod != null) {
            newPeriod.flag = type;
        }
        if (periods == null) {
            if (newPeriod == null) {
                AppLog.warn("PeriodMergeUtils", "merge list = null , limit = null");
                return null;
            }
            ArrayList arrayList = new ArrayList();
            arrayList.add(newPeriod);
            return arrayList;
        } else {
            int size = periods.size();
            Collections.sort(periods, new Comparator<TimePeriod>() {
                public int compare(TimePeriod timePeriod, TimePeriod timePeriod2) {
                    return (int) (timePeriod.startTime - timePeriod2.startTime);
                }
            });
            Map<Integer, TimePeriod> mergedByIndex = new ArrayMap<>();
            TimePeriod union = null;
            int index = 0;
            // Walks the sorted periods, merging the first with period and later ones with the
            // running union, and records each success by index. Failures before any union just
            // move on, so a period 6–9 skips 1–2 and joins 5–7; the first failure after a union
            // stops the walk, since later periods start even later.
            while (true) {
                if (index < size) {
                    TimePeriod timePeriod = periods.get(index);
                    if (union != null) {
                        merged = mergePeriod(timePeriod, union, type);
                    } else {
                        merged = mergePeriod(timePeriod, newPeriod, type);
                    }
                    if (merged != null) {
                        mergedByIndex.put(Integer.valueOf(index), merged);
                    } else if (union != null) {
                        break;
                    }
                    index++;
                    union = merged;
                } else {
                    break;
                }
            }
            List<Integer> mergedIndices = new ArrayList<>(mergedByIndex.keySet());
            Collections.sort(mergedIndices);
            int j = 0;
            for (Integer intValue : mergedIndices) {
                // Each removal shifts later entries left, so the j-th removed index is reduced by
                // j.
                periods.remove(intValue.intValue() - j);
                j++;
            }
            // ArrayMap keeps entries ordered by key hash, and an Integer's hash is its value, so
            // the last value is the union from the highest index, which already covers every
            // earlier merge.
            TimePeriod lastUnion = mergedByIndex.isEmpty() ? null : (TimePeriod) mergedByIndex.values().toArray()[mergedByIndex.values().size() - 1];
            if (lastUnion != null) {
                periods.add(lastUnion);
            } else {
                // Nothing overlapped, so period is added on its own.
                periods.add(newPeriod);
            }
            Collections.sort(periods, new Comparator<TimePeriod>() {
                public int compare(TimePeriod timePeriod, TimePeriod timePeriod2) {
                    return (int) (timePeriod.startTime - timePeriod2.startTime);
                }
            });
            return periods;
        }
    }

    /**
     * Sorts list2 in place and feeds its periods one by one into mergeSinglePeriod; each call
     * returns a fresh list that replaces list, so the caller's list object is not changed by these
     * calls.
     */
    public static List<TimePeriod> mergeAllPeriods(List<TimePeriod> list, List<TimePeriod> list2, int flag) {
        Collections.sort(list2, new Comparator<TimePeriod>() {
            public int compare(TimePeriod timePeriod, TimePeriod timePeriod2) {
                return (int) (timePeriod.startTime - timePeriod2.startTime);
            }
        });
        for (TimePeriod period : list2) {
            list = mergeSinglePeriod(list, period, flag);
        }
        return list;
    }

    /**
     * p1 must be in-day and p2 over-day, otherwise null is logged. The in-day period is also
     * considered one day later, so an over-day period can reach it after midnight. Example in
     * hours: in-day 8–10 with over-day 22–33: the end 33 reaches 8+24 and the start 22 is after
     * 10, giving 22–34.
     */
    private static TimePeriod mergeOverDayPeriod(TimePeriod p1, TimePeriod p2, int type) {
        TimePeriod cloneInDay = p1 == null ? null : (TimePeriod) p1.clone();
        TimePeriod cloneOverDay = p2 == null ? null : (TimePeriod) p2.clone();
        if (cloneInDay != null) {
            cloneInDay.flag = type;
        }
        if (cloneOverDay != null) {
            cloneOverDay.flag = type;
        }
        if (cloneInDay == null) {
            return cloneOverDay;
        }
        if (cloneOverDay == null) {
            return cloneInDay;
        }
        if (!cloneOverDay.isOverDay()) {
            AppLog.error("PeriodMergeUtils", "Illegal param overDay = " + cloneOverDay);
            return null;
        } else if (cloneInDay.isOverDay()) {
            AppLog.error("PeriodMergeUtils", "Illegal param inDay = " + cloneInDay);
            return null;
        } else {
            long before24h = cloneInDay.startTime;
            long after24h = before24h + 86400000;
            long beforeEnd24h = cloneInDay.endTime;
            long afterEnd24h = beforeEnd24h + 86400000;
            long beforeOverDay24h = cloneOverDay.startTime;
            long afterOverDay24h = beforeOverDay24h + 86400000;
            long beforeOverDayEnd = cloneOverDay.endTime;
            // An over-day period that starts no later than the in-day start, or ends at or after
            // the shifted in-day end, is returned as covering both.
            if (beforeOverDay24h <= before24h || beforeOverDayEnd >= afterEnd24h) {
                return cloneOverDay;
            }
            // Ending before the shifted in-day start and starting after the in-day end means no
            // overlap, so the result is null.
            if (beforeOverDayEnd < after24h && afterOverDay24h > afterEnd24h) {
                return null;
            }
            if (beforeOverDayEnd >= after24h && afterOverDay24h > afterEnd24h) {
                return new TimePeriod(beforeOverDay24h, afterEnd24h, type);
            }
            if (beforeOverDayEnd < after24h && afterOverDay24h <= afterEnd24h) {
                return new TimePeriod(before24h, beforeOverDayEnd, type);
            }
            if (beforeOverDayEnd < after24h || afterOverDay24h > afterEnd24h) {
                AppLog.error("PeriodMergeUtils", "unknown status inDay = " + p1 + " overDay = " + p2);
                return null;
            }
            // Both ends overlap, so the result is one full day from the in-day start.
            return new TimePeriod(before24h, before24h + 86400000, type);
        }
    }

    public static List<TimePeriod> toMergedPeriods(List<RawPeriod> list, int flag) {
        return sortAndMergePeriods(toTimePeriods(list, flag), flag);
    }

    /**
     * Merges the first list into itself, then folds each period of the sorted second list into
     * that result.
     */
    public static List<TimePeriod> mergeTwoPeriodLists(List<RawPeriod> list, List<RawPeriod> list2, int type) {
        List<TimePeriod> timePeriods = toTimePeriods(list, type);
        List<TimePeriod> timePeriods2 = toTimePeriods(list2, type);
        List<TimePeriod> merged = sortAndMergePeriods(timePeriods, type);
        Collections.sort(timePeriods2, new Comparator<TimePeriod>() {
            public int compare(TimePeriod timePeriod, TimePeriod timePeriod2) {
                return (int) (timePeriod.startTime - timePeriod2.startTime);
            }
        });
        for (TimePeriod period : timePeriods2) {
            merged = mergeSinglePeriod(merged, period, type);
        }
        return merged;
    }

    /**
     * Only the over-day entries of the over-day list and only the in-day entries of the pre list
     * are used; both lists are cloned first. Both empty gives null, one side empty merges the
     * other side's chosen entries, and otherwise both groups go to mergeTwoPeriodLists.
     */
    public static List<TimePeriod> mergeRawPeriodsWithOverDay(List<RawPeriod> unionPreOverDayRaws, List<RawPeriod> unionOverDayRaws, int type) {
        List<RawPeriod> unionPreOverDayRaws2 = cloneRawPeriods(unionPreOverDayRaws);
        List<RawPeriod> unionOverDayRaws2 = cloneRawPeriods(unionOverDayRaws);
        List<RawPeriod> arrayList = new ArrayList<>();
        List<RawPeriod> arrayList2 = new ArrayList<>();
        if (unionOverDayRaws2 != null) {
            for (RawPeriod next : unionOverDayRaws2) {
                if (next.overDay()) {
                    arrayList.add(next);
                }
            }
        }
        if (unionPreOverDayRaws2 != null) {
            for (RawPeriod next2 : unionPreOverDayRaws2) {
                if (next2.overDay()) {
                    arrayList2.add(next2);
                }
            }
        }
        if ((unionPreOverDayRaws2 == null || unionPreOverDayRaws2.isEmpty()) && (unionOverDayRaws2 == null || unionOverDayRaws2.isEmpty())) {
            return null;
        }
        if (unionPreOverDayRaws2 == null || unionPreOverDayRaws2.isEmpty()) {
            if (unionOverDayRaws2 == null || unionOverDayRaws2.isEmpty()) {
                return null;
            }
            return toMergedPeriods(arrayList, type);
        } else if (unionOverDayRaws2 == null || unionOverDayRaws2.isEmpty()) {
            if (unionPreOverDayRaws2.isEmpty()) {
                return null;
            }
            // arrayList2 holds the very objects from this cloned list, so removeAll drops its
            // over-day entries.
            unionPreOverDayRaws2.removeAll(arrayList2);
            return toMergedPeriods(unionPreOverDayRaws2, type);
        } else {
            unionPreOverDayRaws2.removeAll(arrayList2);
            return mergeTwoPeriodLists(unionPreOverDayRaws2, arrayList, type);
        }
    }
}
