package com.meizu.familyguard.net.entity;

public class TimelineEntity {
    public Long id;
    public String triggerImsi;
    public int type;
    public String content;
    public long createTime;
}
