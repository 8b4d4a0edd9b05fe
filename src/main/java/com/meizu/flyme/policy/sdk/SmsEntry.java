/*
 * Plain data holder for an SMS entry: a title, one label/value content pair and a list of
 * SmsAction items, all printed by toString.
 */
package com.meizu.flyme.policy.sdk;

import java.util.List;

public class SmsEntry {
    public String title;
    public SmsContent content;
    public List<SmsAction> actions;

    public static class SmsContent {
        public String label;
        public String value;

    }

    @Override
    public String toString() {
        return "SmsEntry{" +
                "title='" + title + '\'' +
                ", content=" + content +
                ", actions=" + actions +
                '}';
    }
}
