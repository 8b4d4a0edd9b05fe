/*
 * Fence queries in blocking, Maybe, Observable and LiveData forms. The default methods only
 * forward older call names to liveEnabledByRelation and updateFileById, so implementations supply
 * just the abstract ones.
 */
package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.LocationGeoFenceWithRole;

import java.util.List;
import java.util.Set;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * DAO of table LocationGeoFence (a child's safe areas; role joins each fence's last in/out state).
 * Implemented by LocationGeoFenceDaoImpl.
 */
public interface LocationGeoFenceDao {
    LiveData<List<LocationGeoFence>> findLiveByRelation(long relationId);

    int deleteById(long id);

    long insert(LocationGeoFence locationGeoFence);

    List<LocationGeoFence> findByRelationIds(Set<Long> relationIds);

    /**
     * Looks a fence up by both the relation and its server id.
     */
    Maybe<LocationGeoFenceWithRole> getFence(long relationId, long serverId);

    Observable<List<LocationGeoFenceWithRole>> observeFencesWithRole(long relationId);

    int update(LocationGeoFence... objects);

    Maybe<LocationGeoFence> findById(long id);

    Observable<List<LocationGeoFence>> observeFences(long relationId);

    LiveData<List<LocationGeoFence>> liveEnabledByRelation(long relationId);

    int updateFileById(long id, String file);

    int markDeletedById(long id);

    List<LocationGeoFence> findDeleted();

    List<LocationGeoFence> findByServerId(long serverId);

    /**
     * loadGeoFences and observeGeoFences resolve to the same enabled-only live query, so both
     * return identical data.
     */
    default LiveData<List<LocationGeoFence>> loadGeoFences(long relationId) {
        return liveEnabledByRelation(relationId);
    }

    default LiveData<List<LocationGeoFence>> observeGeoFences(long relationId) {
        return liveEnabledByRelation(relationId);
    }

    /**
     * Alias kept so callers of updateFile reach updateFileById.
     */
    default int updateFile(long id, String file) {
        return updateFileById(id, file);
    }
}
