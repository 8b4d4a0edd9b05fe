package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.LocationGeoFenceNotifyUi;
import com.meizu.familyguard.db.entity.TimedSwitch;

import java.util.List;

import io.reactivex.Observable;

/**
 * DAO of table LocationGeoFenceNotify (the last geofence event reported for each relation, for the
 * guardian's notification). Row class TimedSwitch: id holds relationId, relationId
 * geoFenceServerId, time eventId and enabled isIgnore. Implemented by
 * LocationGeoFenceNotifyDaoImpl.
 */
public interface LocationGeoFenceNotifyDao {
    Observable<List<LocationGeoFenceNotifyUi>> observeAll();

    /** Marks the events of these fences as handled. */
    int reset(List<Long> fenceIds);

    long insert(TimedSwitch data);

    int ignoreByRelationId(Long relationId);

    int ignoreByRelationIds(List<Long> relationIds);
}
