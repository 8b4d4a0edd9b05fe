package com.meizu.familyguard.ui.usage;

/** A category row was tapped: the usage screen opens that category's limit screen. */
public interface StatsCallback {
    void onResult(int categoryId, String label);
}
