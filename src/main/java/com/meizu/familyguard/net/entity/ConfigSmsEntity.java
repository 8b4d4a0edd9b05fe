/*
 * One entry of ConfigEntity.sms. Its boxed fields stay null until set.
 */
package com.meizu.familyguard.net.entity;

public class ConfigSmsEntity {
    public String riskCode;
    public Integer noticeLevel;
    public Long lastUpdate;
}
