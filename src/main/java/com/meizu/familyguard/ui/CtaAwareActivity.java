/*
 * Holds a consent flag that is not saved and starts false on each new instance, and hands itself
 * to DeviceCheck as the consent host activity.
 */
package com.meizu.familyguard.ui;

import android.app.Activity;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.DeviceCheck;

public class CtaAwareActivity extends BaseActivity implements DeviceCheck.CtaHost {

    private boolean ctaAccepted;

    @Override
    public boolean isCtaAccepted() {
        return ctaAccepted;
    }

    @Override
    public void setCtaAccepted(boolean ok) {
        ctaAccepted = ok;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }
}
