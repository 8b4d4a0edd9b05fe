/*
 * Exposes the relation user passed in as LiveData that the shared RelationLiveDataFactory keeps
 * current, looked up by the user's id. The constructor dereferences relationUser, so it must not
 * be null.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import com.meizu.familyguard.ui.common.RelationViewModel;

public class CurrentUserViewModel extends RelationViewModel {

    private LiveData<RelationUser> currentUser;

    public CurrentUserViewModel(Application application, RelationUser relationUser) {
        super(application, relationUser);
        currentUser = RelationLiveDataFactory.getInstance().getRelationLiveData(relationUser.id);
    }

    public LiveData<RelationUser> getCurrentUser() {
        return currentUser;
    }
}
