/*
 * One festival with its activities. id is boxed, so it may be null, unlike the primitive times.
 */
package com.meizu.familyguard.net.entity;

import java.util.List;

public class FestivalEntity {
    public Long id;
    public long start;
    public long end;
    public long updateTime;
    public String webUrl;
    public List<FestivalEventEntity> activities;
}
