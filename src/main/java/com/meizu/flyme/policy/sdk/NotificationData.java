package com.meizu.flyme.policy.sdk;

/**
 * What the notification settings of an app need: its label and uid.
 */
public class NotificationData {
    public String label;
    public int uid;
}
