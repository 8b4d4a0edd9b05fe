/*
 * Shows the privacy settings screen, where two entries open policy pages through PolicySdk, a
 * third fetches an online policy page, and the revoke entry asks for confirmation first. A
 * confirmed revoke sends a revoke request for each account with a phone in the background. It then
 * restarts the app at PrivacySettingsActivity in a new task, sends the user home and removes the
 * current task. The revoke entry is hidden when the ViewModel's relation user is a child, and this
 * is rechecked whenever the stored accounts change.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.PrivacySettingsActivity;
import com.meizu.flyme.policy.sdk.AccountDao;
import com.meizu.flyme.policy.sdk.AccountHelper;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.PolicySdk;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.util.PolicySdkToolsUtils;
import com.meizu.sceneinfo.R;

import java.util.List;

public class PrivacySettingPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private Preference revokePreference;
    /**
     * Created without a factory and scoped to this fragment; only its relation user is read.
     */
    private RelationManagerViewModel viewModel;
    @SuppressLint("CheckResult")
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        FragmentActivity activity = getActivity();
        // A detached fragment handles no click.
        if (activity == null){
            return false;
        }
        if (preference.getKey().equals(getString(R.string.fg_user_protocol_key))){
            PolicySdk.openPolicyByMethod(activity,true,getString(R.string.fg_user_protocol_title),"up");
        }else if (preference.getKey().equals(getString(R.string.fg_privacy_policy_key))){
            PolicySdk.openPolicyByMethod(activity,true,getString(R.string.fg_privacy_policy_title),"pp");
        }else if (preference.getKey().equals(getString(R.string.fg_revoke_privacy_settings_key))) {
            DeviceCheck.confirm(getActivity(), this::revokePrivacy);
        }else if (preference.getKey().equals(getString(R.string.fg_child_personal_information_collection_list_key))) {
            PolicySdk.getOnlinePolicyMethod(getContext(), PolicySdkToolsUtils.Companion.getLanguage(), "pcpi", getString(R.string.fg_child_personal_information_collection_list_title), true, (bean) -> {
                String msg = "getOnlinePolicyMethod";
                LogUtil.debug("PrivacySettingPreferenceFragment", msg);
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(RelationManagerViewModel.class);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.fg_privacy_settings_preference);

        // The account list is observed with the fragment as owner. Its contents are not read; each
        // emission only triggers the visibility check.
        revokePreference = findPreference(getString(R.string.fg_revoke_privacy_settings_key));

        FamilyGuardDatabase.getInstance().getAccountDao().observeAll().observe(this,
                this::updateRevokeState);
    }

    /**
     * Does nothing unless confirmed. Each stored account with a phone (the device's own account has
     * none) is revoked on the server; on success it gets status -1, is saved, and AccountHelper is
     * told. A failing request ends the chain in
     * ErrorConsumer, so syncRelations does not run. The requests run on io while the screens below
     * switch without waiting.
     */
    private void revokePrivacy(boolean b) {

        if (b) {

            final AccountDao dao = FamilyGuardDatabase.getInstance().getAccountDao();

            // flatMap issues the requests concurrently, so accounts can finish in any order. With
            // no account that has a phone, toList emits an empty list and syncRelations still
            // runs.
            dao.loadAll()
                    .flatMapObservable(Observable::fromIterable)
                    .filter(account -> !TextUtils.isEmpty(account.phone))
                    .flatMap(account -> LimitApiService.getInstance().revoke(account.phone).map(entity -> account))
                    .map(account -> {

                        account.status = -1;
                        dao.update(account);
                        AccountHelper.onRevoked(account.phone);

                        return account.phone;
                    })
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .subscribe(aBoolean -> TaskService.syncRelations(AppContextHolder.getContext()), ErrorConsumer.create());

            // The order is: open PrivacySettingsActivity with a cleared task, bring up the home
            // screen, then finish and remove this activity's task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(getContext(), PrivacySettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            Intent intentHome = new Intent(Intent.ACTION_MAIN);
            intentHome.addCategory(Intent.CATEGORY_HOME);
            intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentHome);

            getActivity().finishAndRemoveTask();
        }
    }

    /**
     * The accounts argument is not used. The entry is hidden for a child relation and shown
     * otherwise, including when the relation user is null.
     */
    private void updateRevokeState(List<Account> accounts) {

        RelationUser relationUser = viewModel.getRelationUser();
        if (relationUser != null && RelationUtils.isChild(relationUser)) {
            revokePreference.setVisible(false);
        } else {
            revokePreference.setVisible(true);
        }
    }
}
