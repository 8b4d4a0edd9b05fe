/*
 * ViewModel bound to one relation; it keeps the id and the RelationUser snapshot it was created
 * with. getRelationLiveData queries the DAO by that id. getRelationUser prefers the value shared
 * by RelationLiveDataFactory and falls back to the snapshot.
 */
package com.meizu.familyguard.ui.common;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.StateViewModel;
import com.meizu.flyme.policy.sdk.AppLog;

public class RelationViewModel extends StateViewModel {
    private long relationId;
    private RelationUser relationUser;
    /**
     * This constructor leaves relationId at 0 and the snapshot null.
     */
    public RelationViewModel(Application application) {
        super(application);
    }

    public RelationViewModel(Application application, RelationUser relationUser) {
        super(application);
        this.relationId = relationUser.id;
        this.relationUser = relationUser;
    }

    public LiveData<RelationUser> getRelationLiveData() {
        // Each call returns a new DAO LiveData, so repeated calls do not share one instance.
        return FamilyGuardDatabase.getInstance().getRelationDao().getRelationUserById(relationId);
    }

    public RelationUser getRelationUser() {
        AppLog.debug("RelationViewModel", "getRelationUser this = " + this + " relationId = " + relationId);
        RelationUser relationUser = RelationLiveDataFactory.getInstance().getRelationLiveData(relationId).getValue();
        // The factory holds null when no update for this id has arrived or the relation was
        // dropped, and in both cases the creation snapshot is returned.
        return relationUser == null ? this.relationUser : relationUser;
    }
}
