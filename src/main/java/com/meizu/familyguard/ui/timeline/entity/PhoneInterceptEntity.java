/*
 * Plain record of an intercepted call: number, counts, type, time, duration, tag and an attached
 * phone configuration object.
 */
package com.meizu.familyguard.ui.timeline.entity;

import androidx.annotation.Keep;

import com.meizu.familyguard.net.entity.ConfigPhoneEntity;

@Keep
public class PhoneInterceptEntity {

    /**
     * Named direction codes: unknown -1, incoming 1, outgoing 2.
     */
    public static final int BEHAVIOR_UNKNOWN = -1;
    public static final int BEHAVIOR_INCOMING = 1;
    public static final int BEHAVIOR_OUTGOING = 2;

    public String number;
    public int pullBlack;
    public int amount;
    public int type;
    public long date;
    public long duration;
    public String tag;
    public ConfigPhoneEntity phoneConfig;
}
