/*
 * Routes clicks on the main settings screen. The about entry opens AboutWebViewActivity, the
 * privacy settings entry opens PrivacySettingsActivity, and two list entries fetch online policy
 * pages through PolicySdk with the codes picl and tisl, whose callbacks only log. Every click also
 * goes to super, whose result is returned. Creating the preferences inflates the XML and then
 * queries the launcher alias component.
 */
package com.meizu.familyguard.ui.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.ui.AboutWebViewActivity;
import com.meizu.familyguard.ui.PrivacySettingsActivity;
import com.meizu.flyme.policy.sdk.PolicySdk;
import com.meizu.flyme.policy.sdk.util.PolicySdkToolsUtils;
import com.meizu.sceneinfo.R;

public class SettingPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // A preference without a key would make getKey() return null here, so every entry in the
        // XML is expected to have a key.
        if (preference.getKey().equals(getString(R.string.fg_about_key))) {
            startActivity(new Intent(getContext(), AboutWebViewActivity.class));
        } else if (preference.getKey().equals(getString(R.string.fg_privacy_settings_key))) {

            Intent intent = new Intent();
            intent.setClass(getContext(), PrivacySettingsActivity.class);
            startActivity(intent);

        } else  if (preference.getKey().equals(getString(R.string.fg_personal_information_collection_list_key))) {

            PolicySdk.getOnlinePolicyMethod(getContext(), PolicySdkToolsUtils.Companion.getLanguage(), "picl", getString(R.string.fg_personal_information_collection_list_title), true, (bean) -> {
                String msg = "getOnlinePolicyMethod";
                LogUtil.debug("SettingPreferenceFragment", msg);
            });
        } else  if (preference.getKey().equals(getString(R.string.fg_third_party_information_sharing_list_key))) {

            PolicySdk.getOnlinePolicyMethod(getContext(), PolicySdkToolsUtils.Companion.getLanguage(), "tisl", getString(R.string.fg_third_party_information_sharing_list_title), true, (bean) -> {
                String msg = "getOnlinePolicyMethod";
                LogUtil.debug("SettingPreferenceFragment", msg);
            });
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Returning false rejects any change reported to this listener, so the preference keeps its
     * value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Returns early when the fragment is detached. The alias component is looked up under the
     * app's own package name.
     */
    protected void checkLauncherState() {

        final Context context = getActivity();
        if (context == null) {
            return;
        }

        final String packageName = context.getApplicationContext().getPackageName();
        final ComponentName componentName = new ComponentName(packageName, "com.meizu.familyguard.alias.compat.FamilyGuardActivityLauncher");
        // Queries the launcher alias state; the result is not used.
        getActivity().getPackageManager().getComponentEnabledSetting(componentName);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.fg_settings_preference);
        checkLauncherState();
    }
}
