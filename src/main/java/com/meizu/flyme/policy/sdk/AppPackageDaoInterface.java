package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.DeviceRecord;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * DAO of table AppPackage (a child's installed apps with label and icon URLs). Row class
 * DeviceRecord: time holds relationId, name packageName, phone label, imei iconUrl and imsi
 * iconUrlF8. Implemented by AppPackageDao.
 */
public interface AppPackageDaoInterface {
    long insert(DeviceRecord record);

    int deleteByRelationId(long relationId);

    DeviceRecord findByPackageName(String pkgName);

    Single<List<DeviceRecord>> findAllByRelationId(long relationId);

    DeviceRecord findByRelationIdAndPackageName(long relationId, String pkgName);

    default Flowable<List<DeviceRecord>> queryRecords(long relationId) {
        return findAllByRelationId(relationId).toFlowable();
    }

    default DeviceRecord findByPackage(long relationId, String pkgName) {
        return findByRelationIdAndPackageName(relationId, pkgName);
    }
}
