/*
 * Holds one festival entry: a start-end span, a web link, a server update time, a delete mark and
 * local create and update times.
 */
package com.meizu.familyguard.db.entity;

public class Festival {

    /**
     * Boxed so it can be null before the row has an id, and toString then prints null.
     */
    public Long id;

    public long start;
    public long end;

    public String webUrl;
    public long serviceUpdateTime;

    public boolean delete;
    public long createTime;
    public long updateTime;

    @Override
    public String toString() {
        return "Festival{" +
                "id=" + id +
                ", start=" + start +
                ", end=" + end +
                ", webUrl='" + webUrl + '\'' +
                ", serviceUpdateTime=" + serviceUpdateTime +
                ", delete=" + delete +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }

}
