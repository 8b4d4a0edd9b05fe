/*
 * Stores one SMS phone rule as a tag with a notice level and a lastUpdate time.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.familyguard.net.entity.ConfigSmsPhoneEntity;

public class SmsPhoneConfig {
    public long id;
    public String tag;
    public Integer noticeLevel;
    public Long lastUpdate;

    public SmsPhoneConfig() {
    }

    /**
     * Copies the three values from info; id is not copied and stays 0.
     */
    public SmsPhoneConfig(ConfigSmsPhoneEntity info) {
        tag = info.tag;
        noticeLevel = info.noticeLevel;
        lastUpdate = info.lastUpdate;
    }
}
