/*
 * Loads a package's icon from the PackageManager for Request, which gets its cache through the
 * constructor.
 */
package com.meizu.flyme.policy.sdk;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Icon of an app installed on this phone.
 */
public class IconRequest extends Request<String, Drawable> {
    public IconRequest(Cache<String, Drawable> cache) {
        super(cache);
    }

    @Override
    protected Drawable loadValue(String packageName) {
        try {
            return AppContextHolder.getContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
