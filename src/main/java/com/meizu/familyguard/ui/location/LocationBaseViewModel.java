/*
 * Gives location screens a lazily created LiveData that tracks, through the database's relation
 * DAO, the stored row matching the relation's id.
 */
package com.meizu.familyguard.ui.location;

import android.app.Application;
import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.ui.common.RelationViewModel;

abstract class LocationBaseViewModel extends RelationViewModel {

    private LiveData<RelationEntity> relationLiveData;

    LocationBaseViewModel(Application application, RelationEntity relation) {
        super(application, relation);
    }

    LiveData<RelationEntity> getRelationLiveData() {
        // Created on the first call only, so later calls return the same LiveData instance and
        // observers share it.
        if (relationLiveData == null) {
            relationLiveData = FamilyGuardDatabase.getInstance().relationDao().loadRelation(getRelation().relationId);
        }
        return relationLiveData;
    }
}
