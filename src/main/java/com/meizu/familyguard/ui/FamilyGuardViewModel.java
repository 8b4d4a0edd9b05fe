/*
 * Turns account state and incoming intents into LiveData that FamilyGuardActivity renders:
 * FragmentSpec values for the main and top containers, a selected relation user, and intents to
 * start. From construction it observes the active account forever. With no account it also
 * observes the user list; with one, it picks the main fragment from status codes and role.
 * handleIntent dispatches view intents by URI scheme, and invite links go through a blacklist
 * check and an accept call on an IO thread, with results mapped to a login or to error screens.
 * onCleared removes both forever observers and cancels the loading timer.
 */
package com.meizu.familyguard.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.UserAccount;
import com.meizu.familyguard.login.SimLoginManager;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.provider.processor.AdQueryProcessor;
import com.meizu.familyguard.provider.processor.SmsContentProvider;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.WeakTaskCallback;
import com.meizu.familyguard.ui.common.ErrorFragment;
import com.meizu.familyguard.ui.common.InviteErrorActivity;
import com.meizu.familyguard.ui.common.LoadingFragment;
import com.meizu.familyguard.ui.main.MainUiInitFragment;
import com.meizu.familyguard.ui.main.MainUiMasterFragment;
import com.meizu.familyguard.ui.main.MainUiNewFeatureFragment;
import com.meizu.familyguard.ui.main.MainUiSalveFragment;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FamilyGuardException;
import com.meizu.flyme.policy.sdk.LimitApiService;
import java.util.Optional;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FamilyGuardViewModel extends AndroidViewModel {

    // 创建用户监听器
    private Observer<UserAccount> currentUserObserver;

    /**
     * Attached only while there is no active account; see onCurrentUserChanged.
     */
    private Observer<List<UserAccount>> userListObserver;

    /**
     * Holds the 500 ms loading timer started by initSession; it stays empty until the first call.
     */
    private Optional<Disposable> pendingDisposable = Optional.empty();
    private MutableLiveData<FragmentSpec> mainFragmentLive;
    private MutableLiveData<FragmentSpec> topFragmentLive;
    private MutableLiveData<RelationUser> selectedUserLive;
    private MutableLiveData<Intent> intentEvent;
    private LiveData<UserAccount> currentUserLive;
    private LiveData<List<UserAccount>> userListLive;

    public FamilyGuardViewModel(Application app) {
        super(app);
        mainFragmentLive = new MutableLiveData<>();
        topFragmentLive = new MutableLiveData<>();
        selectedUserLive = new MutableLiveData<>();
        currentUserObserver = this::onCurrentUserChanged;
        intentEvent = new MutableLiveData<>();
        currentUserLive = FamilyGuardDatabase.getInstance().getUserDao().getActiveUserAccountLiveData();
        // observeForever has no lifecycle owner, so this observer stays attached until onCleared
        // removes it.
        currentUserLive.observeForever(currentUserObserver);
        userListLive = FamilyGuardDatabase.getInstance().getUserDao().getUsersWithAccountsLiveData();
        // userListLive is not observed here; onCurrentUserChanged attaches userListObserver when
        // the account is null.
        userListObserver = this::onUserListChanged;
    }

    @SuppressLint("CheckResult")
    private void handleInviteUri(Uri data) {
        String t = data.getQueryParameter("t");
        if (TextUtils.isEmpty(t)) {
            t = data.getQueryParameter("ic");
            if (TextUtils.isEmpty(t)) {
                List<String> segments = data.getPathSegments();
                if (segments != null && segments.size() >= 2 && "ic".equals(segments.get(0))) {
                    t = segments.get(1);
                }
            }
        }
        if (!TextUtils.isEmpty(t)) {
            //查找黑名单
            String finalT = t;
            FamilyGuardDatabase.getInstance()
                    .getRelationDao()
                    .getBlackList()
                    .flatMapObservable(blackUserCodes -> {
                        if (blackUserCodes.isEmpty()) {
                            return LimitApiService.getInstance().acceptInvitation(true, finalT, null, null,
                                    null, null, null);
                        } else {
                            return Observable.just(blackUserCodes.get(0));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onInviteResult, ErrorConsumer.wrap(this::onInviteError));
        }
    }

    /**
     * A BaseEntity from the accept call starts a login. A RelationUser from the blacklist becomes
     * an InviteErrorActivity intent carrying that relation. Any other type does nothing.
     */
    private void onInviteResult(Object result) throws Exception {
        if (result instanceof BaseEntity) {
            SimLoginManager.getInstance().beginLogin(false, false);
        } else if (result instanceof RelationUser) {
            //已在黑名单列表
            Intent intent = InviteErrorActivity.createIntent(1);
            InviteErrorActivity.putRelation(intent, (RelationUser) result);
            intentEvent.setValue(intent);
        }
    }

    /**
     * Only the three codes below open InviteErrorActivity, each with its own argument; 1021 uses
     * argument 1, the same as the blacklist case. Other codes and other exception types are
     * dropped.
     */
    private void onInviteError(Throwable e) throws Exception {
        if (e instanceof FamilyGuardException) {
            FamilyGuardException ce = (FamilyGuardException) e;
            if (ce.code == 300) {
                Intent intent = InviteErrorActivity.createIntent(4);
                intentEvent.setValue(intent);
            } else if (ce.code == 102) {
                Intent intent = InviteErrorActivity.createIntent(5);
                intentEvent.setValue(intent);
            } else if (ce.code == 1021) {
                Intent intent = InviteErrorActivity.createIntent(1);
                intentEvent.setValue(intent);
            }
        }
    }

    /**
     * Runs when the 500 ms timer fires; the tick value is unused. It shows LoadingFragment only
     * when the top container has no spec or its last spec was a removal, so a visible top fragment
     * is never replaced.
     */
    private void showLoading(Long aLong) throws Exception {
        FragmentSpec fs = topFragmentLive.getValue();
        if (fs == null || fs.isReplacing()) {
            FragmentSpec spec = FragmentSpec.ofTopContainer(LoadingFragment.class, null);
            topFragmentLive.setValue(spec);
        }
    }

    /**
     * Called only while there is no active account. Zero users gives the init screen, exactly two
     * gives the new-feature screen, and any other count leaves the main fragment unchanged.
     */
    private void onUserListChanged(List<UserAccount> users) {
        int size = users.size();
        if (size == 0) {
            mainFragmentLive.setValue(FragmentSpec.ofMainContainer(MainUiInitFragment.class, null));
        } else if (size == 2) {
            mainFragmentLive.setValue(FragmentSpec.ofMainContainer(MainUiNewFeatureFragment.class, null));
        }
    }

    @SuppressLint("CheckResult")
    private void onCurrentUserChanged(UserAccount currentUser) {
        AppLog.debug("FamilyGuardViewModel", "onUserChanged " + currentUser);
        FragmentSpec fragmentSpec;
        if (currentUser == null) {
            userListLive.observeForever(userListObserver);
        } else {
            userListLive.removeObserver(userListObserver);
            if (currentUser.serverCode == 200 && currentUser.code == 200) {
                if (currentUser.isOldFeatureVersion()) {
                    fragmentSpec = FragmentSpec.ofMainContainer(MainUiNewFeatureFragment.class, null);
                } else if (RelationUtils.isGuardian(currentUser)) {
                    fragmentSpec = FragmentSpec.ofMainContainer(MainUiMasterFragment.class, null);
                } else if (RelationUtils.isChild(currentUser)) {
                    fragmentSpec = FragmentSpec.ofMainContainer(MainUiSalveFragment.class, null);
                } else {
                    fragmentSpec = FragmentSpec.ofMainContainer(MainUiInitFragment.class, null);
                }
            } else {
                fragmentSpec = FragmentSpec.ofMainContainer(ErrorFragment.class, null);
            }
            mainFragmentLive.setValue(fragmentSpec);
        }
    }

    private void disposePending() {
        // dispose() on a timer that is already disposed has no effect, so calling this twice is
        // harmless; the Optional still holds the disposed timer.
        pendingDisposable.ifPresent(Disposable::dispose);
    }

    private void showTopFragment(Class fragmentClass) {
        replaceTopFragment(fragmentClass, true);
    }

    /**
     * Acts only when the current top spec is for the same class and is not already a removal, then
     * issues a removal spec for it. main chooses setValue, which is for the main thread, or
     * postValue, which can be called from any thread and delivers later on the main thread.
     */
    private void replaceTopFragment(Class fragmentClass, boolean main) {
        FragmentSpec old = topFragmentLive.getValue();
        if (old == null || old.fragmentClass != fragmentClass || old.isReplacing()) {
            return; //去重
        }

        FragmentSpec spec = FragmentSpec.ofTopReplace(fragmentClass);
        if (main) {
            topFragmentLive.setValue(spec);
        } else {
            topFragmentLive.postValue(spec);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Forever observers must be removed by hand; otherwise the database LiveData keeps this
        // view model reachable after it is cleared.
        currentUserLive.removeObserver(currentUserObserver);
        userListLive.removeObserver(userListObserver);
        disposePending();
    }

    public LiveData<FragmentSpec> getMainFragment() {
        return mainFragmentLive;
    }

    public LiveData<FragmentSpec> getTopFragment() {
        return topFragmentLive;
    }

    public LiveData<UserAccount> getCurrentUser() {
        return currentUserLive;
    }

    public LiveData<Intent> getIntentEvent() {
        return intentEvent;
    }

    public void clearIntent() {
        // Set to null after the activity starts the intent, so the same event is not started
        // again.
        intentEvent.setValue(null);
    }

    public LiveData<List<UserAccount>> getUserList() {
        return userListLive;
    }

    public LiveData<RelationUser> getSelectedUser() {
        return selectedUserLive;
    }

    public void clearSelectedUser() {
        // Uses postValue, so it can be called off the main thread; the null is delivered later.
        selectedUserLive.postValue(null);
    }

    /**
     * With no action, the intent is read as a relation to select; the result may be null and is
     * posted as is. ACTION_VIEW intents with data are routed by scheme to the ad handler, the SMS
     * handler, or the invite flow for http links to the invite host. Anything else is ignored.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            RelationUser relationUser = com.meizu.familyguard.ui.common.RelationUtils.getRelationFromIntent(intent);
            AppLog.info("FamilyGuardViewModel", "handleIntent: selectedRelationUser:" + relationUser);
            selectedUserLive.postValue(relationUser);
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            if (data != null) {
                if ("familyguard_ad".equals(data.getScheme())) {
                    AdQueryProcessor.handleAdIntent(intent);
                } else if ("familyguard_sms".equals(data.getScheme())) {
                    SmsContentProvider.handleViewIntent(intent);
                } else if ("http".equals(data.getScheme())
                        && "invite.example".equals(data.getAuthority())) {
                    AppLog.debug("FamilyGuardViewModel", "handleIntent: data:" + data);
                    handleInviteUri(data);
                }
            }
        }
    }

    /**
     * Runs in this order: remove an ErrorFragment on top, cancel any earlier timer, start a 500 ms
     * timer that shows LoadingFragment, then start TaskService, whose callback cancels the timer
     * and removes LoadingFragment. Example: if the task ends after 200 ms, the timer is cancelled,
     * loading never appears, and the removal is skipped because the top is not LoadingFragment. If
     * it takes 2 s, loading shows at 500 ms and goes away at 2 s.
     */
    public void initSession() {
        showTopFragment(ErrorFragment.class);

        disposePending();
        pendingDisposable = Optional.of(Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLoading, ErrorConsumer.create()));

        TaskService.startWithCallback(getApplication(), new WeakTaskCallback<>(this, (viewModel -> {
            // The callback receives the view model as an argument, and that argument can be null,
            // hence the check.
            if (viewModel != null) {
                viewModel.disposePending();
                viewModel.replaceTopFragment(LoadingFragment.class, false);
            }
        })));
    }
}
