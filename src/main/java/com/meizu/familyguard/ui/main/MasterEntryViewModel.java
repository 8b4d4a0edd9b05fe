/*
 * Adds to RelationViewModel a LiveData for the same relation, looked up by its id through
 * RelationManager.observeRelation and handed out unchanged by getRelation2.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;
import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.ui.common.RelationManager;
import com.meizu.familyguard.ui.common.RelationViewModel;

public class MasterEntryViewModel extends RelationViewModel {

    private LiveData<RelationEntity> relation2;

    public MasterEntryViewModel(Application application, RelationEntity relation) {
        super(application, relation);

        // Dereferences relation.id, so the constructor needs a non-null relation.
        relation2 = RelationManager.getInstance().observeRelation(relation.id);
    }

    public LiveData<RelationEntity> getRelation2() {
        return relation2;
    }

}
