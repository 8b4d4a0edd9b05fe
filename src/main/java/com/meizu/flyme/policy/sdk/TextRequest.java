package com.meizu.flyme.policy.sdk;

import android.content.pm.PackageManager;

/**
 * Label of an app installed on this phone; the package name when it is not installed.
 */
public class TextRequest extends Request<String, String> {
    public TextRequest(Cache<String, String> cache) {
        super(cache);
    }

    @Override
    protected String loadValue(String packageName) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
