/*
 * Builds the view model for the per-app limit screen from the arguments that PackageLimitActivity
 * supplies. A proxy value of 0 selects the local limit data source; any other value selects a
 * remote source bound to the relation id. The model is scoped to the activity, so fragments in the
 * same activity share it.
 */
package com.meizu.familyguard.ui.limit;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.meizu.flyme.policy.sdk.LimitSource;
import com.meizu.flyme.policy.sdk.LocalLimitDataSource;
import com.meizu.flyme.policy.sdk.RemoteLimitDataSource;
import com.meizu.sceneinfo.R;

public class PackageLimitFragment extends BaseLimitFragment {
    @Override
    protected PackageLimitStore createViewModel(Bundle bundle) {
        // Without arguments no model is created and null is returned.
        if (bundle == null) {
            return null;
        }
        String packageName = bundle.getString("packageName", null);
        int proxy = bundle.getInt("proxy", 0);
        long relationId = bundle.getLong("relationId", -1);
        LimitSource indexStore;
        if (proxy == 0) {
            indexStore = new LocalLimitDataSource(getContext());
        } else {
            indexStore = new RemoteLimitDataSource(relationId);
            // Only the remote source is initialised here before it is handed to the model.
            indexStore.init();
        }
        // The model is scoped to the activity, so init runs again on the shared instance each time
        // this is called.
        LimitViewModel model = new ViewModelProvider(getActivity())
                .get(LimitViewModel.class);
        model.init(packageName, indexStore);
        return model;
    }

    @Override
    protected int getPreferenceXml() {
        return R.xml.us_package_limit_preferences;
    }
}
