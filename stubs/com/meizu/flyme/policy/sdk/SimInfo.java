// Stand-in for a SIM record of the privacy-policy SDK's telephony helper (SimInfo): the subscriber id
// (IMSI, null when unreadable) and a type, TYPE_ACTIVE for a SIM with an active subscription.
package com.meizu.flyme.policy.sdk;

public class SimInfo {
    public static final int TYPE_ACTIVE = 4;

    private final String imsi;
    private final int type;

    public SimInfo(String imsi, int type) {
        this.imsi = imsi;
        this.type = type;
    }

    public String getImsi() {
        return imsi;
    }

    public int getType() {
        return type;
    }
}
