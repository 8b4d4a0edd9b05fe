package com.meizu.familyguard.net.entity;

/**
 * Remote-support request: the forwarding room, the helper and the one being helped.
 */
public class RemotePushEntry {
    public String roomId;
    public int statusCode;
    public People helper;
    public People patienter;
    public String packageName;
    public int remoteSupportExist;
    public int active;

    public void setActive(int active) {
        this.active = active;
    }

    public static class People {
        public String phone;
        public String name;
        public String imsi;
    }
}
