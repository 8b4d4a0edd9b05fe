/*
 * One festival activity: type, interval, link, size, position and four edge offsets. Only id is
 * boxed, so the other fields default to zero or null.
 */
package com.meizu.familyguard.net.entity;

public class FestivalEventEntity {
    public Long id;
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
}
