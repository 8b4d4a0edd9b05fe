/*
 * Adds nothing to RelationViewModel: the constructor forwards the application and relation
 * unchanged, so all behaviour comes from the superclass.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;

import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.ui.common.RelationViewModel;

public class MasterEntryContentViewModel extends RelationViewModel {

    public MasterEntryContentViewModel(Application application, RelationEntity relation) {
        super(application, relation);
    }

}
