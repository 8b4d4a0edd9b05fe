package com.meizu.familyguard.db.entity;

/**
 * The schedule of something shown to the user again and again: it is due from nextShowTime until
 * endTime, and after each showing moves on by interval (0: shown once). id is the row that stores
 * nextShowTime.
 */
public class ReminderEntity {
    public Long id;
    public long interval;
    public long nextShowTime;
    public long lastShowTime;
    public long endTime;
}
