package com.meizu.flyme.policy.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Label and uid of an app installed on this phone; the package name and uid 0 when it is not.
 */
public class NotificationRequest extends Request<String, NotificationData> {
    public NotificationRequest(Cache<String, NotificationData> cache) {
        super(cache);
    }

    @Override
    protected NotificationData loadValue(String packageName) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        NotificationData data = new NotificationData();
        data.label = packageName;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            data.label = pm.getApplicationLabel(info).toString();
            data.uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return data;
    }
}
