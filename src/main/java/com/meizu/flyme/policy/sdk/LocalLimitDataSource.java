package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.content.Intent;

/** Limits and usage of this phone: binds the digital-wellbeing service of this app. */
public class LocalLimitDataSource extends ServiceConnector {

    public LocalLimitDataSource(Context context) {
        super(context);
    }

    @Override
    protected Intent getIntent() {
        return new Intent("com.meizu.digitalwellbeing.dws").setPackage(getContext().getPackageName());
    }
}
