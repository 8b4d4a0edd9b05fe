/*
 * Drives the settings screen from two database observers: relation changes may close the screen,
 * and account changes decide what the single button does. In delete mode the button opens a reused
 * confirm dialog whose positive button calls RelationManagerViewModel.deleteRelation. In logout
 * mode, confirming a dialog updates each account that has a phone on the server and saves it with
 * status -1. Once all are done, a relation sync is scheduled that finishes the activity when its
 * callback runs.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.WeakTaskCallback;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.Flowable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.AccountDao;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.StatsReporter;
import com.meizu.sceneinfo.R;

import java.util.List;

import flyme.support.v7.app.AlertDialog;

/**
 * Settings screen with one action button. It logs out a signed-in phone account (a guardian);
 * otherwise it deletes the current relation when the first stored account is the device's own.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Latest relation list from observeAll; it is null until the first emission, and in that case
     * the logout dialog reports a count of 0.
     */
    private List<RelationUser> relationUsers;
    private Button mActionButton;
    private AlertDialog mConfirmDialog;
    private RelationManagerViewModel mRelationViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportActionBar().setTitle(R.string.fg_settings);
        mActionButton = (Button) findViewById(R.id.button);
        FamilyGuardDatabase.getInstance().getRelationDao().observeAll()
                .observe(this, this::onUsersChanged);
        FamilyGuardDatabase.getInstance().getAccountDao().observeAccounts()
                .observe(this, this::updateActionButton);
        mRelationViewModel = new ViewModelProvider(this).get(RelationManagerViewModel.class);
    }

    private void onUsersChanged(List<RelationUser> relationUsers) {
        // Closes the screen only when the list goes from non-empty to empty or null, so opening it
        // with no relations does not close it.
        if (this.relationUsers != null && !this.relationUsers.isEmpty() && (relationUsers == null || relationUsers.isEmpty())) {
            finish();
        }
        this.relationUsers = relationUsers;

    }

    /**
     * Reruns on every account emission and replaces the button's text and click listener each
     * time.
     */
    private void updateActionButton(List<Account> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            mActionButton.setVisibility(Button.GONE);
        } else {
            mActionButton.setVisibility(Button.VISIBLE);
            // A signed-in phone account (a guardian) is offered log out, whatever row comes first
            // (on a guardian's phone that is the device's own account); otherwise the first account
            // decides which mode the button is in.
            boolean guardian = false;
            for (Account account : accounts) {
                guardian |= account.isGroupA() && account.status == 1;
            }
            if (!guardian && accounts.get(0).isGroupB()) {
                // getRelationUser reads the view model's current value without waiting; if there
                // is none yet, the button is hidden until accounts emit again. The dialog shows
                // this captured user, while deleteRelation re-reads the first relation user when
                // confirmed.
                final RelationUser user = mRelationViewModel.getRelationUser();
                if (user == null) {
                    mActionButton.setVisibility(Button.GONE);
                    return;
                }
                mActionButton.setText(R.string.fg_relation_manager_delete);
                mActionButton.setOnClickListener(v -> showDeleteDialog(user, v));
            } else {
                mActionButton.setText(R.string.fg_logout_account);
                mActionButton.setOnClickListener(this::onLogoutClicked);
            }
        }
    }


    private void onLogoutClicked(View v) {
        showLogoutDialog();
    }

    private void showDeleteDialog(final RelationUser relationUser, View v) {
        // Built once and reused; each call overwrites the positive button.
        if (mConfirmDialog == null) {
            mConfirmDialog = new AlertDialog.Builder(this)
                    .w(R.string.fg_relation_manager_delete_guard_relation)
                    .o(R.string.fg_common_cancel, null)
                    .c();
        }
        // The child branch sets only the title and the other branch only the message, so on a
        // reused dialog the field the current branch leaves alone keeps the text from an earlier
        // call.
        if (RoleInfo.isChild(relationUser.role)) {
            mConfirmDialog.setTitle(R.string.fg_relation_salve_child_delete);
            mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.fg_common_continue),
                    this::continueDelete);
        } else {
            String title = getString(R.string.fg_relation_salve_delete, RelationUtils.getMasterName(relationUser));
            mConfirmDialog.setMessage(title);
            mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.fg_common_ok),
                    this::confirmDelete);
        }
        mConfirmDialog.show();
    }

    /**
     * Both positive-button handlers make the same call; only the button label differs between the
     * two cases.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
        mRelationViewModel.deleteRelation();
    }

    private void continueDelete(DialogInterface dialog, int which) {
        mRelationViewModel.deleteRelation();
    }

    @SuppressLint("CheckResult")
    private void showLogoutDialog() {
        // Reported when the dialog opens, before the user picks either button.
        StatsReporter.reportLogoutDialog(4, relationUsers == null ? 0 : relationUsers.size());
        new AlertDialog.Builder(this)
                .w(R.string.fg_relation_manager_logout_dialog_title)
                .m(R.string.fg_relation_manager_logout_dialog_msg)
                .o(R.string.fg_common_cancel, null)
                .t(R.string.fg_relation_manager_logout, (dialog, which) -> {
                    AccountDao dao = FamilyGuardDatabase.getInstance().getAccountDao();
                    // Calls the update endpoint for every stored account with a phone (the
                    // device's own account has none) on Schedulers.io(), then collects the phone
                    // numbers. Any error goes to the default error consumer and skips exitAfterTask.
                    dao.getAll().flatMapPublisher(Flowable::fromIterable)
                            .filter(account -> !TextUtils.isEmpty(account.phone))
                            .flatMap(account -> LimitApiService.getInstance().updateAccount(account.phone)
                                    .map(new AccountUpdateMapper(account)))
                            .map(account -> {
                                // Runs once for each account whose update request emitted, after
                                // AccountUpdateMapper has mapped its response back to that
                                // account.
                                account.status = -1;
                                AppLog.debug("SettingsActivity", "update account: " + account);
                                dao.update(account);
                                StatsReporter.reportAccountUpdate(account.phone);
                                // toList waits for every account; if no account has a phone it
                                // emits an empty list, so exitAfterTask still runs.
                                return account.phone;
                            })
                            .toList()
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::exitAfterTask, ErrorConsumer.getDefault());
                })
                .c().show();
    }

    /**
     * The phone list is ignored. No observeOn is applied, so this runs on whichever thread the
     * upstream emits on, and the callback finishes the activity only if the target it receives is
     * non-null.
     */
    private void exitAfterTask(List strings) throws Exception {
        TaskService.syncRelationsWithCallback(AppContextHolder.getContext(),
                new WeakTaskCallback<>(this, target -> {
                    if (target != null) {
                        target.finish();
                    }
                }));
    }

    // Maps an update response back to the account it was sent for.
    static Account keepAccount(Account account, BaseEntity entity) throws Exception {
        // The entity is not used; the account passed in is returned as is.
        return account;
    }
}
