/*
 * One entry of ConfigEntity.smsPhone. Each boxed field may be null.
 */
package com.meizu.familyguard.net.entity;

public class ConfigSmsPhoneEntity {
    public String tag;
    public Integer noticeLevel;
    public Long lastUpdate;
}
