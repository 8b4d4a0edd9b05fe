/*
 * Process-wide singleton that splits the database's list of relation users into one
 * MutableLiveData per relation id. register and unregister count callers: the first register
 * starts observing the list forever, and the unregister that brings the count to zero stops it.
 * While observing, onRelationChanged creates or updates the per-id LiveData and sets null on ids
 * missing from the latest list. getInstance has no locking and LiveData.setValue needs the main
 * thread, so all calls belong on the main thread.
 */
package com.meizu.familyguard.ui.common;

import android.annotation.SuppressLint;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.task.TaskService;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RelationLiveDataFactory {

    private static RelationLiveDataFactory instance;

    private LiveData<List<RelationUser>> relationUsers = FamilyGuardDatabase.getInstance().getRelationDao().getAllRelationUsers();
    private int observerCount;
    /**
     * Null means no sync has been requested yet. Once the first register sets it to true, it stays
     * true.
     */
    private Boolean taskStarted;
    private Map<Long, MutableLiveData<RelationUser>> relationLiveDataMap;
    /**
     * Holds the ids seen in the previous update. Each new list removes the ids it still contains,
     * so whatever remains was dropped.
     */
    private Set<Long> staleRelationIds;
    private Observer<List<RelationUser>> relationObserver = this::onRelationChanged;

    public static RelationLiveDataFactory getInstance() {
        if (instance == null) {
            instance = new RelationLiveDataFactory();
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    private RelationLiveDataFactory() {
        relationLiveDataMap = new HashMap<>();
        staleRelationIds = new HashSet<>();
    }

    private void onRelationChanged(List<RelationUser> relationUsers) {
        AppLog.debug("RelationLiveDataFactory", "onRelationChanged relationUsers = " + LogUtil.toText(relationUsers));
        for (RelationUser relationUser : relationUsers) {
            // Example: stale {1,2} and new list [2,3]. Removing 2 leaves {1} and 3 gets a new
            // LiveData; the loop below then removes id 1 and sets it to null, and the set is
            // refilled as {2,3}.
            staleRelationIds.remove(relationUser.id);
            MutableLiveData<RelationUser> relationLiveData = relationLiveDataMap.get(relationUser.id);
            if (relationLiveData == null) {
                relationLiveData = new MutableLiveData<>();
                relationLiveDataMap.put(relationUser.id, relationLiveData);
            }
            AppLog.debug("RelationLiveDataFactory", "onRelationChanged update relationUser = " + relationUser);
            relationLiveData.setValue(relationUser);
        }
        // Relations missing from the latest list are dropped and their observers get null
        for (long staleRelationId : staleRelationIds) {
            // remove never returns null here, because the stale set is refilled from the map's own
            // keys at the end of every update.
            relationLiveDataMap.remove(staleRelationId).setValue(null);
        }
        staleRelationIds.clear();
        staleRelationIds.addAll(relationLiveDataMap.keySet());
    }

    public RelationUser getRelationUser(int position) {
        List<RelationUser> relationUsers = this.relationUsers.getValue();
        // Returns null when the list has not loaded or the position is past its end. A negative
        // position still reaches get and throws, so callers must pass a value of 0 or more.
        if (relationUsers != null && relationUsers.size() > position) {
            return relationUsers.get(position);
        }
        return null;
    }

    public LiveData<List<RelationUser>> getRelationUsers() {
        return relationUsers;
    }

    public LiveData<RelationUser> getRelationLiveData(long relationId) {
        MutableLiveData<RelationUser> relationLiveData = relationLiveDataMap.get(relationId);
        // An id that is not yet known gets a fresh LiveData that is not put in the map, so later
        // updates for that id never reach it and it only ever holds null.
        if (relationLiveData == null) {
            relationLiveData = new MutableLiveData<>();
            relationLiveData.postValue(null);
        }
        return relationLiveData;
    }

    public void register() {
        // Only the first registration attaches the observer. observeForever ignores lifecycles, so
        // every register must be paired with an unregister.
        if (++observerCount == 1) {
            relationUsers.observeForever(relationObserver);
        }
        // The sync runs on the very first register and again each time the count rises from 0 to
        // 1. Registers that raise the count above 1 do not start another sync.
        if (taskStarted == null || (taskStarted && observerCount == 1)) {
            taskStarted = true;
            TaskService.syncRelations(AppContextHolder.getContext());
        }
    }

    public void unregister() {
        if (--observerCount == 0) {
            relationUsers.removeObserver(relationObserver);
        }
    }
}
