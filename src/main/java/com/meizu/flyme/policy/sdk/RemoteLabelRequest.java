package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.DeviceRecord;

/**
 * Label of a child's app from its synced app list; the package name when it is not listed.
 */
public class RemoteLabelRequest extends Request<String, String> {
    public RemoteLabelRequest(LabelCache cache) {
        super(cache);
    }

    @Override
    protected String loadValue(String packageName) {
        DeviceRecord record = FamilyGuardDatabase.getInstance().getAppPackageDao().findByPackageName(packageName);
        return record != null && record.phone != null ? record.phone : packageName;
    }
}
