package com.meizu.familyguard.db.entity;

/**
 * A downloaded activity of a live festival as the festival screens show it: a FestivalEvent row
 * (type 1 dialog, 2 floating card; size, gravity, padding, unpacked package) with its Festival's
 * end time and detail page. Its reminder id is the FestivalEvent id and nextShowTime is the
 * event's activeTime.
 */
public class FestivalEntity extends ReminderEntity {
    public long festivalId;
    public int type;
    public int width;
    public int height;
    public int gravity;
    public int paddingStart;
    public int paddingTop;
    public int paddingEnd;
    public int paddingBottom;
    public String activeData;
    public String detailUrl;
}
