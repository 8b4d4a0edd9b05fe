package com.meizu.familyguard.net.entity;

import java.util.List;

/**
 * One page of timeline events; count is the total the server holds, limit the page size.
 */
public class TimelineListEntity {
    public List<TimelineEntity> items;
    public int count;
    public int limit;
}
