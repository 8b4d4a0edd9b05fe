/*
 * Stamps a config with a version starting at 1, a lastModify copied from a ConfigEntity and a
 * creation time.
 */
package com.meizu.familyguard.db.entity;

import com.meizu.familyguard.net.entity.ConfigEntity;

public class ConfigStamp {
    public long version = 1;
    public Long lastModify;
    public Long createTime;

    public ConfigStamp() {
    }

    public ConfigStamp(ConfigEntity info) {
        lastModify = info.lastModify;
        // Wall-clock milliseconds at construction, not a value taken from info.
        createTime = System.currentTimeMillis();
    }
}
