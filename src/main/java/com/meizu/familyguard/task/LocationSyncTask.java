package com.meizu.familyguard.task;

import android.os.Bundle;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.LocationContentDao;

import java.util.List;

/**
 * The guardian's copy of the child's reported fixes: those newer than the latest stored one are
 * fetched from the server and stored. Answers how many were new.
 */
public class LocationSyncTask implements TaskRunnable<Integer> {
    @Override
    public Integer run(Bundle extra) throws Exception {
        long relationId = RelationUtils.getRelationIdFromBundle(extra);
        LocationContentDao dao = FamilyGuardDatabase.getInstance().getLocationContentDao();
        List<LocationContent> stored = dao.getLocations(relationId);
        long since = stored.isEmpty() ? 0 : stored.get(0).timestamp;
        List<LocationContent> fixes = LimitApiService.get().getLocations(relationId, since).blockingFirst().value;
        if (fixes == null || fixes.isEmpty()) {
            return 0;
        }
        for (LocationContent fix : fixes) {
            fix.relationId = relationId;
        }
        dao.insertAll(fixes);
        return fixes.size();
    }
}
