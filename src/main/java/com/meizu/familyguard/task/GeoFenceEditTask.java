package com.meizu.familyguard.task;

import android.os.Bundle;

import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.net.entity.LocationGeoFenceEntity;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.LocationGeoFenceDao;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends the guardian's geofence edits of each linked relation to the server, which passes them on
 * to the child's phone: a fence marked deleted is removed there (type 3) and then here, a fence the
 * server has not seen (serverId 0) is added (type 1) and takes the server's id; with
 * {@link GeoFenceSyncTask#KEY_ALL} the other fences are sent as changed (type 2, after edits in the
 * fence list).
 */
public class GeoFenceEditTask implements TaskRunnable<Integer> {
    @Override
    public Integer run(Bundle extra) throws Exception {
        boolean all = extra != null && extra.getBoolean(GeoFenceSyncTask.KEY_ALL, false);
        Set<Long> relationIds = new HashSet<>();
        for (RelationUser user : FamilyGuardDatabase.getInstance().getRelationDao().loadRelationUsers()) {
            if (RelationUtils.isGuardian(user) && user.status == 1) {
                relationIds.add(user.id);
            }
        }
        LocationGeoFenceDao dao = FamilyGuardDatabase.getInstance().getLocationGeoFenceDao();
        int sent = 0;
        for (LocationGeoFence fence : dao.findByRelationIds(relationIds)) {
            if (fence.deleted) {
                if (fence.serverId > 0) {
                    LimitApiService.get().updateGeoFence(fence.relationId, 3, toEntity(fence)).blockingFirst();
                    sent++;
                }
                dao.deleteById(fence.id);
            } else if (fence.serverId == 0) {
                String id = LimitApiService.get().updateGeoFence(fence.relationId, 1, toEntity(fence)).blockingFirst().value;
                fence.serverId = Long.parseLong(id);
                fence.updateTime = System.currentTimeMillis();
                dao.update(fence);
                sent++;
            } else if (all) {
                LimitApiService.get().updateGeoFence(fence.relationId, 2, toEntity(fence)).blockingFirst();
                sent++;
            }
        }
        return sent;
    }

    static LocationGeoFenceEntity toEntity(LocationGeoFence fence) {
        LocationGeoFenceEntity entity = new LocationGeoFenceEntity();
        entity.id = fence.serverId;
        entity.radius = fence.radius;
        entity.latitude = String.valueOf(fence.latitude);
        entity.longitude = String.valueOf(fence.longitude);
        entity.name = fence.name;
        entity.address = fence.address;
        entity.serialNumber = fence.serialNumber;
        entity.version = fence.version;
        entity.enable = fence.enable ? 1 : 0;
        entity.createTime = fence.createTime;
        entity.updateTime = fence.updateTime;
        return entity;
    }
}
