/*
 * Lets the user pick one of exactly two accounts and marks the picked one. onCreate wires two
 * clickable containers and observes the view model's user list. bindAccounts stores each account
 * id as a container tag and fills in the phone and guarded-name text. A click reads the tag back,
 * loads the account on the io scheduler and hands it to selectAccount, which sets role 3 and
 * status 1, writes the account back and finishes the activity. The guarded-name text for each
 * account is built asynchronously by loadGuardedNames and set on the main thread.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.UserAccount;
import com.meizu.familyguard.ui.FamilyGuardViewModel;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.ActivityTracker;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.ActionBar;

import java.util.List;

public class MainUiMasterSelectActivity extends BaseActivity {

    private TextView primaryText;
    private TextView primarySubText;

    private TextView secondaryText;
    private TextView secondarySubText;

    private View button1Container;
    private View button2Container;

    private FamilyGuardViewModel viewModel;

    @SuppressLint("CheckResult")
    private void onButtonClick(View button) {
        FamilyGuardDatabase.getInstance().getAccountDao()
                .findById((Long) button.getTag())
                .subscribeOn(Schedulers.io())
                .subscribe(this::selectAccount, ErrorConsumer.log());
    }

    /**
     * Binds only when the list has exactly two entries; null, empty or any other size leaves the
     * views and tags as they were. Index 0 feeds the first button and index 1 the second.
     */
    private void bindAccounts(List<UserAccount> userAccounts) {
        if (null == userAccounts || userAccounts.size() != 2) {
            return;
        }

        button1Container.setTag(userAccounts.get(0).accountId);
        primaryText.setText(userAccounts.get(0).phone);
        loadGuardedNames(userAccounts.get(0).accountId, primarySubText);

        button2Container.setTag(userAccounts.get(1).accountId);
        secondaryText.setText(userAccounts.get(1).phone);
        loadGuardedNames(userAccounts.get(1).accountId, secondarySubText);
    }

    @SuppressLint("CheckResult")
    private void loadGuardedNames(long masterAccountId, TextView textView) {
        FamilyGuardDatabase.getInstance()
                .getRelationDao()
                .findSlaveUsers(masterAccountId)
                .flatMapObservable(Observable::fromIterable)
                .map(RelationUtils::getSlaveName)
                .toList()
                .map(names -> AppContextHolder.getString(R.string.fg_common_guarded) +
                        " " + TextUtils.join("、", names))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(textView::setText, ErrorConsumer.log());
    }

    /**
     * Declared to throw Exception so it fits as an RxJava consumer; the log and finish run only
     * after the update returns without throwing.
     */
    private void selectAccount(Account account) throws Exception {
        account.role = 3;
        account.status = 1;
        FamilyGuardDatabase.getInstance().getAccountDao().update(account);

        AppLog.info("MUMSA", "update account: " + account);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ui_master_select);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(null);
        ab.setDisplayHomeAsUpEnabled(true);
        primaryText = findViewById(R.id.text1);
        primarySubText = findViewById(R.id.sub_text1);

        secondaryText = findViewById(R.id.text2);
        secondarySubText = findViewById(R.id.sub_text2);

        button1Container = findViewById(R.id.button1_container);
        button1Container.setOnClickListener((View v) -> onButtonClick(v));

        button2Container = findViewById(R.id.button2_container);
        button2Container.setOnClickListener((View v) -> onButtonClick(v));

        viewModel = new ViewModelProvider(this).get(FamilyGuardViewModel.class);
        viewModel.getUserList().observe(this, this::bindAccounts);

        ActivityTracker.reportMasterSelect();
    }
}
