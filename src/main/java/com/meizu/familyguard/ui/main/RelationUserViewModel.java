/*
 * Adds nothing to RelationViewModel; its constructor only forwards the application and the
 * relation user.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationViewModel;

public class RelationUserViewModel extends RelationViewModel {

    public RelationUserViewModel(Application application, RelationUser relationUser) {
        super(application, relationUser);
    }
}
