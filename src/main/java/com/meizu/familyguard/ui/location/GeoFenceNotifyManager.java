/*
 * A lazily created singleton that listens to the stream of geofence notify rows from the database
 * and posts or cancels one notification per fence. Each fence gets four request codes the first
 * time it is seen, and they are reused for as long as the instance lives. postedIds records which
 * of the enter or leave ids is currently shown, so a repeated emission does not post again. Fences
 * that vanish from the stream have their notification cancelled. Rows handled by the non-out
 * branch are reset in the DAO after the pass.
 */
package com.meizu.familyguard.ui.location;

import android.annotation.SuppressLint;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationGeoFenceNotifyUi;
import com.meizu.familyguard.notify.NotifyHelper;
import com.meizu.familyguard.notify.NotifyStatusHelper;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.ErrorConsumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GeoFenceNotifyManager {
    private static GeoFenceNotifyManager instance;
    /**
     * Fence id to its request codes. Entries are added here but never removed.
     */
    private Map<Long, NotifyIds> notifyIdsByFence = new HashMap<>();
    /**
     * Fence id to the notification id last posted for it. Only fences in this map are cancelled
     * when they leave the stream.
     */
    private Map<Long, Integer> postedIds = new HashMap<>();

    public static class NotifyIds {
        final int enterId;
        final int leaveId;
        public final int enterText;
        public final int leaveText;

        NotifyIds(int enterId, int leaveId, int enterText, int leaveText) {
            this.enterId = enterId;
            this.leaveId = leaveId;
            this.enterText = enterText;
            this.leaveText = leaveText;
        }
    }


    @SuppressLint({"CheckResult", "UseSparseArrays"})
    private GeoFenceNotifyManager() {
        // The subscription is made once here and kept for the life of the instance, because
        // nothing ever clears the instance.
        FamilyGuardDatabase.getInstance().getGeoFenceNotifyDao().observeAll()
                .subscribe(this::onFencesChanged, ErrorConsumer.get());
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances with two database
     * subscriptions.
     */
    public synchronized static GeoFenceNotifyManager getInstance() {
        if (instance == null) {
            instance = new GeoFenceNotifyManager();
        }
        return instance;
    }

    private void onFencesChanged(List<LocationGeoFenceNotifyUi> entities) throws Exception {
        List<Long> fenceToReset = new LinkedList<>();
        Set<Long> fenceToRemove = new HashSet<>();
        // Start from every fence with a posted notification and strike off each one still in the
        // emission. Whatever remains is cancelled after the loop.
        fenceToRemove.addAll(postedIds.keySet());
        for (LocationGeoFenceNotifyUi entity : entities) {
            fenceToRemove.remove(entity.fenceId);
            // Entered rows are skipped only after being struck off the removal set, so a
            // notification already posted for them stays up.
            if (entity.entered) {
                continue;
            }
            NotifyIds ids = notifyIdsByFence.get(entity.fenceId);
            if (ids == null) {
                ids = new NotifyIds(
                        NotifyHelper.generateRequestCode(),
                        NotifyHelper.generateRequestCode(),
                        NotifyHelper.generateRequestCode(),
                        NotifyHelper.generateRequestCode()
                );
                notifyIdsByFence.put(entity.fenceId, ids);
            }
            // The out type shows under enterId and cancels the leaveId notification; the other
            // type does the reverse. Both branches record the shown id in postedIds.
            if (entity.fenceType == PushCodeUtils.TYPE_GEOFENCE_OUT) {
                NotifyStatusHelper.cancelNotification(ids.leaveId);
                Integer lastId = postedIds.get(entity.fenceId);

                // 与上次类型不同时才更新
                if (lastId == null || lastId != ids.enterId) {
                    NotifyHelper.notifyGeoFence(AppContextHolder.getContext(), entity, ids.enterId, ids);
                    postedIds.put(entity.fenceId, ids.enterId);
                }
            } else {
                NotifyStatusHelper.cancelNotification(ids.enterId);
                // Collected so that every such fence is reset in one DAO call after the loop, not
                // one call per row.
                fenceToReset.add(entity.fenceId);

                Integer lastId = postedIds.get(entity.fenceId);

                // 与上次类型不同时才更新
                if (lastId == null || lastId != ids.leaveId) {
                    NotifyHelper.notifyGeoFence(AppContextHolder.getContext(), entity, ids.leaveId, ids);
                    postedIds.put(entity.fenceId, ids.leaveId);
                }
            }
        }

        for (long fenceId : fenceToRemove) {
            Integer id = postedIds.remove(fenceId);
            if (id != null) {
                NotifyStatusHelper.cancelNotification(id);
            }
        }

        // Skipping the call on an empty list avoids a database write when every row was entered or
        // of the out type.
        if (fenceToReset.size() > 0) {
            FamilyGuardDatabase.getInstance().getGeoFenceNotifyDao().reset(fenceToReset);
        }
    }
}
