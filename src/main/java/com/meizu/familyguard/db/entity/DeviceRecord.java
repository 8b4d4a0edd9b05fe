/*
 * Plain holder for a device record: id, time, name, phone and two identifiers.
 */
package com.meizu.familyguard.db.entity;

public class DeviceRecord {
    public long id;
    public long time;
    public String name;
    public String phone;
    public String imei;
    public String imsi;
}
