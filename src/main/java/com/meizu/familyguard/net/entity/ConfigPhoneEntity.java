/*
 * One entry of ConfigEntity.phone. Every field is boxed, so an unset value stays null rather than
 * zero.
 */
package com.meizu.familyguard.net.entity;

public class ConfigPhoneEntity {
    public String typeName;
    public Integer noticeLevel;
    public Integer durationMin;
    public Integer durationMax;
    public Integer behavior;
    public Long lastUpdate;
}
