package com.meizu.familyguard.task;

import android.os.Bundle;

import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RecordEntry;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.net.entity.LocationGeoFenceEntity;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.flyme.policy.sdk.LimitApiService;

/**
 * Sends the guarded phone's geofence state (in 93, out 94, none 95) of each linked relation to the
 * server when the last report of it failed (GeoFenceService keeps it with uploaded 0); with
 * {@link #KEY_ALL} the state is sent again even when it went through.
 */
public class GeoFenceSyncTask implements TaskRunnable<Integer> {
    static final String KEY_ALL = "keyAll";

    static Bundle bundle(boolean all) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_ALL, all);
        return bundle;
    }

    @Override
    public Integer run(Bundle extra) throws Exception {
        boolean all = extra != null && extra.getBoolean(KEY_ALL, false);
        int sent = 0;
        for (RelationUser user : FamilyGuardDatabase.getInstance().getRelationDao().loadRelationUsers()) {
            if (!RelationUtils.isChild(user) || user.status != 1) {
                continue;
            }
            RecordEntry record = FamilyGuardDatabase.getInstance().getLocationGeoFenceLastedStateDao().getRecord(user.id);
            if (record == null || (record.uploaded == 1 && !all)) {
                continue;
            }
            LocationGeoFence fence = FamilyGuardDatabase.getInstance().getLocationGeoFenceDao()
                    .getFence(user.id, record.fenceId).blockingGet();
            LocationGeoFenceEntity entity = fence != null ? GeoFenceEditTask.toEntity(fence) : new LocationGeoFenceEntity();
            entity.id = record.fenceId;
            LimitApiService.get().updateGeoFence(user.id, record.roleType, entity).blockingFirst();
            record.uploaded = 1;
            FamilyGuardDatabase.getInstance().getLocationGeoFenceLastedStateDao().insertRecord(record);
            sent++;
        }
        return sent;
    }
}
