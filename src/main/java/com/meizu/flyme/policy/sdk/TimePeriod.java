package com.meizu.flyme.policy.sdk;

/**
 * A window of the day, in ms from 00:00. An end past 24 h means the window runs on into the next day.
 * flag tells which days it applies to (see {@link #weekDayTypeToString}).
 */
public class TimePeriod implements Cloneable {

    private static final long DAY = 24 * 3600 * 1000L;

    public long startTime;
    public long endTime;
    public int flag;

    public TimePeriod(long startTime, long endTime, int flag) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.flag = flag;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new TimePeriod(startTime, endTime, flag);
        }
    }

    /** The window ends past midnight. */
    public boolean isOverDay() {
        return endTime > DAY;
    }

    public boolean isCrossDay() {
        return isOverDay();
    }

    /** The window lasts a whole day or more. */
    public boolean isWholeDay() {
        return endTime - startTime >= DAY;
    }

    /** Whether a time of day (ms since 00:00) lies in the window. */
    public boolean contains(long timeOfDay) {
        return (startTime <= timeOfDay && timeOfDay < endTime)
                || (startTime <= timeOfDay + DAY && timeOfDay + DAY < endTime);
    }

    public static String weekDayTypeToString(int type) {
        switch (type) {
            case -2:
                return "EVERY_DAY";
            case 0:
                return "WORKDAY";
            case 1:
                return "OFF_DAY";
            case 2:
                return "WORKDAY_TO_OFF_DAY";
            case 3:
                return "OFF_DAY_TO_WORKDAY";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }

    @Override
    public String toString() {
        return "TimePeriod{startTime=" + startTime + ", endTime=" + endTime + ", flag="
                + weekDayTypeToString(flag) + '}';
    }
}
