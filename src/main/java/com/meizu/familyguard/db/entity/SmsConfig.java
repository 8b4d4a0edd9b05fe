/*
 * Stores one SMS rule as a risk code with a notice level and a lastUpdate time.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.familyguard.net.entity.ConfigSmsEntity;

public class SmsConfig {
    public long id;
    public String riskCode;
    public Integer noticeLevel;
    public Long lastUpdate;

    public SmsConfig() {
    }

    /**
     * Copies the three values from info; id is not copied and stays 0.
     */
    public SmsConfig(ConfigSmsEntity info) {
        riskCode = info.riskCode;
        noticeLevel = info.noticeLevel;
        lastUpdate = info.lastUpdate;
    }
}
