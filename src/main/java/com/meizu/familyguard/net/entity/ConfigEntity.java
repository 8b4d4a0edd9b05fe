package com.meizu.familyguard.net.entity;

import java.util.List;

/**
 * Server config for call and SMS identification. updated is false when nothing changed since the
 * lastModify the client sent.
 */
public class ConfigEntity {
    public Long lastModify;
    public boolean updated;
    public List<ConfigPhoneEntity> phone;
    public List<ConfigSmsEntity> sms;
    public List<ConfigSmsPhoneEntity> smsPhone;
}
