/*
 * Describes one event tied to a festival through festivalId. It holds a type, an interval, a link,
 * a size, a position and four edge offsets, extra text, a file path and three timestamps, and
 * toString lists every field.
 */
package com.meizu.familyguard.db.entity;

public class FestivalEvent {

    /**
     * Boxed Long, so it is null until assigned.
     */
    public Long id;

    public long festivalId;

    public int type;

    public long interval;

    public String url;

    public int width;
    public int height;

    public int position;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public String extra;

    public String file;

    public long activeTime;
    public long createTime;
    public long updateTime;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an empty value shows as '' and a null one
        // as 'null'.
        return "FestivalEvent{" +
                "id=" + id +
                ", festivalId=" + festivalId +
                ", type=" + type +
                ", interval=" + interval +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", position=" + position +
                ", left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                ", extra='" + extra + '\'' +
                ", file='" + file + '\'' +
                ", activeTime=" + activeTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }

}
