/*
 * Backs the login screen. It requests an SMS code and starts a 60-second resend countdown, then
 * either logs in and binds the phone or, in modify mode, changes the bound phone. Each flow stores
 * or rewrites a local Account row, syncs relations through TaskService and reports a result
 * statistic. On success it posts STATE_DATA. Each request keeps its Disposable, so a repeated
 * click is ignored until the earlier one is disposed.
 */
package com.meizu.familyguard.login;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.RelationTask;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.ConsumerTaskCallback;
import com.meizu.familyguard.ui.base.StateViewModel;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.flyme.policy.sdk.StatHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import java.util.Optional;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoginViewModel extends StateViewModel {
    /**
     * Both countdown fields are static, so all instances share one countdown, and a new screen
     * sees one that is already running.
     */
    private static MutableLiveData<Long> countdownSeconds = new MutableLiveData<>();
    private static Optional<Disposable> countdownSubscription = Optional.empty();
    private Optional<Disposable> requestCodeSubscription = Optional.empty();
    private Optional<Disposable> loginSubscription = Optional.empty();

    private final boolean isLogin;
    private final String oldPhone;

    public LoginViewModel(Application app, boolean isLogin, String oldPhone) {
        super(app);

        this.isLogin = isLogin;
        this.oldPhone = oldPhone;
    }

    private void restartCountdown() {
        countdownSubscription.ifPresent(Disposable::dispose);
        // Disposing the old timer first stops two timers from posting interleaved values. interval
        // emits 0, 1, 2 … once per second starting at once, and take(61) keeps 0 to 60, so the
        // posted values run 60, 59 … 0. postValue is used because interval emits off the main
        // thread.
        countdownSubscription = Optional.of(Observable.interval(0L, 1, TimeUnit.SECONDS)
                .take(61)
                .subscribe(aLong -> countdownSeconds.postValue(60L - aLong), ErrorConsumer.create()));
    }

    LiveData<Long> getCountdown() {
        return countdownSeconds;
    }

    boolean isLoginMode() {
        return isLogin;
    }

    void requestCode(String phone) {
        if (requestCodeSubscription.isPresent() && !requestCodeSubscription.get().isDisposed()) {
            return;
        }

        requestCodeSubscription = Optional.of(
                launchRequest(LimitApiService.get()
                                .requestCode(phone),
                        this::onRequestCodeSuccess, null));
    }

    void login(String phone, String code) {
        if (loginSubscription.isPresent() && !loginSubscription.get().isDisposed()) {
            return;
        }

        if (isLogin) {
            loginSubscription = Optional.of(startLogin(phone, code));
        } else {
            loginSubscription = Optional.of(startBind(phone, code));
        }
    }

    private void onRequestCodeSuccess(BaseEntity entity) {
        newBuilder(StateViewModel.STATE_LOADED).post();

        restartCountdown();
    }

    private Disposable startLogin(String phone, String code) {
        newBuilder(StateViewModel.STATE_LOADING).post();
        Consumer<BaseEntity> loginAction;
        loginAction = entity -> onLoginSuccess(phone, entity);
        // flatMap calls bindPhone once per login response, and the Account insert runs after the
        // bind response. subscribeOn(Schedulers.io()) keeps the network calls, the blocking
        // queryImsi lookup and the insert off the calling thread.
        return LimitApiService.get().loginBySms(phone, code).flatMap(entity -> LimitApiService.get().bindPhone(phone)).doOnNext(entity -> {
                    Account account = new Account(2, 1);
                    account.imei = ServiceGate.getImei();
                    account.phone = phone;
                    // queryImsi blocks on a network lookup and may yield null or an empty string,
                    // so the stored imsi can be either.
                    account.imsi = SimLoginManager.queryImsi(phone);
                    FamilyGuardDatabase.getInstance().getAccountDao()
                            .insert(account);
                }).subscribeOn(Schedulers.io()).subscribe(loginAction,
                        errorConsumer(throwable -> StatHelper.reportResult(1, 2, phone, "")));
    }

    private void onLoginTaskSuccess(List<RelationTask.UserRelation> accounts) {
        // Example: if countRelationsWithData returns 3, the payload is a new empty Intent; if it
        // returns 0, the payload is null.
        newBuilder(StateViewModel.STATE_DATA).withPayload(RelationTask.countRelationsWithData(accounts) > 0 ? new Intent() : null)
                .post();
    }

    private void onLoginTaskError(Throwable throwable) {
        // A failed relation sync still posts STATE_DATA, without a payload, so the login flow
        // completes even when the sync does not.
        newBuilder(StateViewModel.STATE_DATA).post();
    }

    private void onLoginSuccess(String phone, BaseEntity entity) throws Exception {
        StatHelper.reportResult(1, 1, phone, "");

        TaskService.syncRelationsWithCallback(AppContextHolder.getApplication(),
                new ConsumerTaskCallback<>(this::onLoginTaskSuccess, this::onLoginTaskError));
    }

    private void onBindSuccess(String phone, BaseEntity baseEntity) {
        newBuilder(StateViewModel.STATE_DATA).post();

        StatHelper.reportResult(2, 1, oldPhone, phone);
    }

    private void onBindError(String phone, Throwable throwable) {
        // Only the failure statistic is reported; no state is posted from here.
        StatHelper.reportResult(2, 2, oldPhone, phone);
    }

    private Disposable startBind(String phone, String code) {
        return launchRequest(
                LimitApiService.get().modifyPhone(code, oldPhone, phone)
                        .doOnNext(entity -> {
                            // The first stored account is rewritten in place for the new phone.
                            // With no rows, get(0) throws, and the exception becomes an error of
                            // the stream.
                            List<Account> accounts = FamilyGuardDatabase.getInstance().getAccountDao()
                                    .queryAll().blockingGet();
                            Account masterAccountA = accounts.get(0);
                            masterAccountA.type = 2;
                            masterAccountA.status = 1;
                            masterAccountA.imei = ServiceGate.getImei();
                            masterAccountA.phone = phone;
                            masterAccountA.imsi = SimLoginManager.queryImsi(phone);
                            FamilyGuardDatabase.getInstance().getAccountDao().update(masterAccountA);
                        })
                        .doOnNext(entity -> TaskService.syncRelations(AppContextHolder.getApplication()))
                        .delay(150, TimeUnit.MILLISECONDS),
                entity -> onBindSuccess(phone, entity),
                throwable -> onBindError(phone, throwable)
        );
    }
}
