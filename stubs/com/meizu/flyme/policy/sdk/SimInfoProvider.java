// Stand-in for the SIM query of the privacy-policy SDK's telephony helper (SimInfoProvider): the active
// subscriptions from SubscriptionManager, each with its IMSI from TelephonyManager where readable.
package com.meizu.flyme.policy.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class SimInfoProvider {
    private static final SimInfoProvider INSTANCE = new SimInfoProvider();
    private Context context;

    public static SimInfoProvider getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    /** One SimInfo per active subscription; empty without a SIM or without permission. */
    @SuppressLint("MissingPermission")
    public List<SimInfo> querySims() {
        List<SimInfo> sims = new ArrayList<>();
        if (context == null) {
            return sims;
        }
        SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        List<SubscriptionInfo> subscriptions;
        try {
            subscriptions = sm == null ? null : sm.getActiveSubscriptionInfoList();
        } catch (RuntimeException e) {
            subscriptions = null;
        }
        if (subscriptions == null) {
            return sims;
        }
        for (SubscriptionInfo info : subscriptions) {
            String imsi = null;
            try {
                imsi = tm == null ? null : tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
            } catch (RuntimeException e) {
                // not readable by this app
            }
            sims.add(new SimInfo(imsi, SimInfo.TYPE_ACTIVE));
        }
        return sims;
    }
}
