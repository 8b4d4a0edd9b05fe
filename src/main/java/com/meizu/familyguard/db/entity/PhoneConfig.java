/*
 * Stores one phone rule with a type name, a notice level, a duration range, a behavior value and a
 * lastUpdate time.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.familyguard.net.entity.ConfigPhoneEntity;

public class PhoneConfig {
    public long id;
    public String typeName;
    public Integer noticeLevel;
    public Integer durationMin;
    public Integer durationMax;
    public Integer behavior;
    public Long lastUpdate;

    public PhoneConfig() {
    }

    /**
     * Copies all six values from info, but id is not copied and stays 0.
     */
    public PhoneConfig(ConfigPhoneEntity info) {
        typeName = info.typeName;
        durationMin = info.durationMin;
        durationMax = info.durationMax;
        behavior = info.behavior;
        noticeLevel = info.noticeLevel;
        lastUpdate = info.lastUpdate;
    }
}
