package com.meizu.familyguard.ui.usage;

/** An app row was tapped: the usage screen opens that app's limit screen. */
public interface PairCallback {
    void onPair(String packageName, String label);
}
