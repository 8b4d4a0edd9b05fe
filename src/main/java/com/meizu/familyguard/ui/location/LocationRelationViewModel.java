/*
 * A base class for location view models. It adds a database-backed LiveData of the relation user,
 * created on first request and reused after that.
 */
package com.meizu.familyguard.ui.location;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationViewModel;

abstract class LocationRelationViewModel extends RelationViewModel {
    private LiveData<RelationUser> relationLiveData;

    LocationRelationViewModel(Application application, RelationUser relationUser) {
        super(application, relationUser);
    }

    /**
     * The LiveData is created once per view model, so repeated calls share one database
     * observation of the same user id.
     */
    LiveData<RelationUser> getRelationUser2() {
        if (relationLiveData == null) {
            relationLiveData = FamilyGuardDatabase.getInstance().getRelationDao().observeUser(getRelationUser().id);
        }
        return relationLiveData;
    }
}
