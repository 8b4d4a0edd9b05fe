/*
 * Keeps the local account table in step with the device's SIM cards and its IMEI-matched group-B
 * account, and runs the login tasks that decide which account gets status 1. beginLogin reads the
 * IMEI on an io thread. beginSlaverImeiLogin then inserts or updates the group-B account and
 * starts a TaskService login or sync, whose callbacks set status 1 on one account. When none
 * qualifies, handleLoginError sets the group-B account to -1 and calls refreshMasterSimAccounts.
 * That method creates group-A accounts from SIMs, but only on an empty table, and queues a login
 * whose callback chooses the account.
 */
package com.meizu.familyguard.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.meizu.familyguard.ActivityMonitor;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.KeyValue;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.PhoneInfoEntity;
import com.meizu.familyguard.notify.NotifyHelper;
import com.meizu.familyguard.task.RelationTask;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.ConsumerTaskCallback;
import com.meizu.familyguard.utils.TextFormatUtils;
import com.meizu.flyme.policy.sdk.AccountDao;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.DeviceCheck;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.flyme.policy.sdk.SimInfo;
import com.meizu.flyme.policy.sdk.SimInfoProvider;
import io.reactivex.Observable;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.ObservableSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SimLoginManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile SimLoginManager instance = null;

    private SimLoginManager() {
        // The SIM provider is initialized once, when the singleton is first created, before any
        // querySims call made through it.
        SimInfoProvider.getInstance().init(AppContextHolder.getApplication());
    }

    @SuppressLint("CheckResult")
    private void syncAccounts() {
        // Skipped while the app is in the foreground. Otherwise only the first user returned is
        // considered, and the notification is shown only if that user passes
        // RelationUtils.isChild.
        if (ActivityMonitor.getInstance().isInForeground()) {
            return;
        }

        FamilyGuardDatabase.getInstance().getRelationDao()
                .queryUsers()
                .flatMapMaybe(users -> {
                    if (users.size() == 0) {
                        return Maybe.empty();
                    } else {
                        return Maybe.just(users.get(0));
                    }
                })
                .filter(RelationUtils::isChild)
                .subscribe(user -> NotifyHelper.notifyQrcodeSuccess(AppContextHolder.getApplication(), user),
                        ErrorConsumer.create());
    }

    /**
     * Checks the IMSI-to-phone cache first. On a miss it blocks on the server lookup and caches
     * the answer only when it is a valid phone number. It returns null for an invalid answer or
     * for any exception.
     */
    private String resolvePhoneNumber(String imsi) {
        try {
            KeyValue kv = FamilyGuardDatabase.getInstance().getImsiPhoneDao().get(imsi);
            if (kv != null) {
                return kv.value;
            }

            BaseEntity entity = (BaseEntity) LimitApiService.get().getPhoneByImsi(imsi).blockingFirst();
            if (TextFormatUtils.isValidPhoneNumber((String) entity.value)) {
                kv = new KeyValue();
                kv.key = imsi;
                kv.value = (String) entity.value;
                FamilyGuardDatabase.getInstance().getImsiPhoneDao().insert(kv);
                return (String) entity.value;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks on the phone-info query for one number and returns the IMSI of the first entry. It
     * returns null when the response value is null or has no entries, and an empty string when any
     * step throws.
     */
    static String queryImsi(String phoneNumber) {
        try {
            Set<String> numbers = new HashSet<>(1);
            numbers.add(phoneNumber);
            PhoneInfoEntity phoneInfoEntity = LimitApiService.get()
                    .queryPhoneInfo(numbers)
                    .flatMap(rspStringBaseEntity -> {
                        if (rspStringBaseEntity.value == null) {
                            return Observable.empty();
                        } else {
                            return Observable.fromIterable((Iterable<PhoneInfoEntity>) rspStringBaseEntity.value);
                        }
                    })
                    .firstElement()
                    .blockingGet();
            return phoneInfoEntity != null ? phoneInfoEntity.imsi : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Writes the given status onto this account row and logs it; updateMasterAccountFromSims uses
     * it with state 1 to pick one account.
     */
    private void updateSlaverAccountState(Account masterAccount, int state) {
        masterAccount.status = state;
        FamilyGuardDatabase.getInstance().getAccountDao().update(masterAccount);
        AppLog.i("Login", "MasterSimLoginCallBack update masterAccount: " + masterAccount);
    }

    /**
     * Updates the group-B account found for this device's IMEI: it gets state when its id equals
     * accountId, and -1 otherwise. It returns false only when no such account exists, so true does
     * not mean the ids matched. Example: handleLoginError passes (-1, -1), so the account ends at
     * -1 whatever its id.
     */
    private boolean prepareMasterSimAccount(long accountId, int state) {
        Account account = FamilyGuardDatabase.getInstance().getAccountDao()
                .findByImei(ServiceGate.getImei(), Account.GROUP_B_TYPES);
        if (account == null) {
            return false;
        }

        if (account.id == accountId) {
            account.status = state;
        } else {
            account.status = -1;
        }
        FamilyGuardDatabase.getInstance().getAccountDao()
                .update(account);
        AppLog.i("Login", "slaverImeiLoginCallBack update salveAccount: " + account);

        return true;
    }

    public static SimLoginManager getInstance() {
        if (instance == null) {
            synchronized (SimLoginManager.class) {
                if (instance == null) {
                    instance = new SimLoginManager();
                }
            }
        }
        return instance;
    }

    private void handleLoginError(Throwable throwable) {
        // The throwable is not inspected, which is why handleSimAccounts can pass null.
        prepareMasterSimAccount(-1, -1);

        refreshMasterSimAccounts();
    }

    /**
     * Applies state 1 through the first relation entry that has at least one relation. Example:
     * with entries [A without relations, B with id 7 and two relations] and a group-B account with
     * id 7, that account is set to 1. Had its id been 5, it would be set to -1, yet the loop still
     * stops with success. Only when no entry has relations, or no group-B account exists, does it
     * fall back to handleLoginError.
     */
    private void handleSimAccounts(List<RelationTask.UserRelation> accounts) {
        boolean success = false;
        if (accounts != null) {
            for (RelationTask.UserRelation item : accounts) {
                if (item.relations != null && item.relations.size() > 0) {
                    success = prepareMasterSimAccount(item.account.id, 1);
                    if (success) {
                        break;
                    }
                }
            }
        }
        if (!success) {
            handleLoginError(null);
        }
    }

    private void queueMasterSimUpdate(List phones) throws Exception {
        // The login task is queued for every emitted list, including an empty one, and its
        // callback does the account selection.
        TaskService.loginWithCallback(AppContextHolder.getApplication(),
                new ConsumerTaskCallback<>(this::updateMasterAccountFromSims));
    }

    /**
     * Emits the phone number only when a new Account(1, 0) is inserted for it. An unresolved or
     * invalid number, or one that already has a group-A account, emits nothing. Runs on the io
     * thread, where resolvePhoneNumber may block.
     */
    private ObservableSource<String> createMasterAccount(SimInfo sim) throws Exception {
        String phoneNumber = resolvePhoneNumber(sim.getImsi());
        if (TextFormatUtils.isValidPhoneNumber(phoneNumber)) {
            Account account = FamilyGuardDatabase.getInstance().getAccountDao().findByPhone(phoneNumber,
                    Account.GROUP_A_TYPES);
            if (account == null) {
                account = new Account(1, 0);
                account.imei = ServiceGate.getImei();
                account.phone = phoneNumber;
                account.imsi = sim.getImsi();
                FamilyGuardDatabase.getInstance().getAccountDao().insert(account);

                AppLog.i("Login", "insert masterAccount: " + account);
                return Observable.just(phoneNumber);
            } else {
                AppLog.d("Login", "exist masterAccount: " + account);
            }
        } else {
            AppLog.d("Login",
                    "phoneFromSim is not mobile number, imsi: " + sim.getImsi());
        }

        return Observable.empty();
    }

    private Single<List<String>> filterAndMapSims(List<SimInfo> sims) throws Exception {
        // Keeps SIMs of type 4 that have a non-empty IMSI and collects the phones of newly created
        // accounts into a list that may be empty.
        return Observable.fromIterable(sims)
                .filter(sim -> sim.getType() == 4
                        && !TextUtils.isEmpty(sim.getImsi()))
                .flatMap(sim -> createMasterAccount(sim))
                .toList();
    }

    private void updateMasterAccountFromSims(List<RelationTask.UserRelation> accounts) {
        // When findMasterAccount returns a row, it is written back unchanged and no status is
        // chosen here.
        Account masterAccountA = FamilyGuardDatabase.getInstance().getAccountDao().findMasterAccount();
        if (masterAccountA != null) {
            FamilyGuardDatabase.getInstance().getAccountDao().update(masterAccountA);
            return;
        }

        // With no relation entries, every account gets status -1.
        if (accounts == null || accounts.size() == 0) {
            FamilyGuardDatabase.getInstance().getAccountDao().updateAllStatus(-1);
            AppLog.i("Login", "MasterSimLoginCallBack update masterAccount all login out");
        } else {
            // With a single entry, it gets status 1 only if it has relations; otherwise nothing
            // changes.
            if (accounts.size() == 1) {
                RelationTask.UserRelation ur0 = accounts.get(0);
                if (ur0.relations != null && ur0.relations.size() > 0) {
                    ur0.account.status = 1;
                    FamilyGuardDatabase.getInstance().getAccountDao().update(ur0.account);
                    AppLog.i("Login", "MasterSimLoginCallBack update masterAccount: " + ur0.account);
                }
                return;
            }

            // With two or more entries, only the first two are compared. If neither has relations,
            // all accounts get -1; if exactly one has relations, that one gets 1.
            RelationTask.UserRelation ur0 = accounts.get(0);
            RelationTask.UserRelation ur1 = accounts.get(1);
            boolean relation0NotExisted = ur0.relations == null || ur0.relations.size() == 0;
            boolean relation1NotExisted = ur1.relations == null || ur1.relations.size() == 0;
            if (relation0NotExisted) {
                if (relation1NotExisted) {
                    FamilyGuardDatabase.getInstance().getAccountDao().updateAllStatus(-1);
                    AppLog.i("Login", "MasterSimLoginCallBack update masterAccount all login out");
                } else {
                    updateSlaverAccountState(ur1.account, 1);
                }
            } else {
                if (relation1NotExisted) {
                    updateSlaverAccountState(ur0.account, 1);
                } else {
                    // Both SIM accounts have relations: pick one by their current states
                    if (ur0.account.status == -1) {
                        if (ur1.account.status == 0) {
                            updateSlaverAccountState(ur1.account, 1);
                        }
                    } else if (ur0.account.status == 0) {
                        if (ur1.account.status == -1) {
                            updateSlaverAccountState(ur0.account, 1);
                        } else if (ur1.account.status == 1) {
                            updateSlaverAccountState(ur1.account, 1);
                        }
                    } else if (ur0.account.status == 1) {
                        if (ur1.account.status == 0) {
                            updateSlaverAccountState(ur0.account, 1);
                        } else if (ur1.account.status == 1) {
                            updateSlaverAccountState(ur0.account, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after a new group-B account is inserted: it chooses the account from the login result,
     * then optionally runs syncAccounts.
     */
    private void onMasterSimsLoaded(boolean needSyncAccounts, List<RelationTask.UserRelation> accounts) {
        handleSimAccounts(accounts);
        if (needSyncAccounts) {
            syncAccounts();
        }
    }

    private void onImeiSyncFinished(boolean needSyncAccounts, List<RelationTask.UserRelation> accounts) {
        if (needSyncAccounts) {
            syncAccounts();
        }
    }

    private void beginSlaverImeiLogin(boolean isAuto, boolean needSyncAccounts, String imei) throws Exception {
        AccountDao dao = FamilyGuardDatabase.getInstance().getAccountDao();

        // There are three paths. With no group-B account, it inserts Account(3, 0) and logs in
        // with the token. An automatic call on an existing account logs in again only when its
        // status is not 1. A manual call sets status 1 and role 3 and syncs relations.
        Account account = dao.findByImei(imei, Account.GROUP_B_TYPES);
        if (account == null) {
            account = new Account(3, 0);
            account.imei = ServiceGate.getImei();
            dao.insert(account);
            AppLog.i("Login", "beginLoginSalveImeiAccount insert salveAccount: " + account);

            TaskService.loginWithToken(AppContextHolder.getApplication(),
                    new ConsumerTaskCallback<>(result -> onMasterSimsLoaded(needSyncAccounts, result),
                            this::handleLoginError));
        } else {
            if (isAuto) {
                // When the status is already 1, an automatic call does nothing, and
                // needSyncAccounts is not acted on.
                if (account.status != 1) {
                    account.status = 0;
                    dao.update(account);
                    AppLog.i("Login", "beginLoginSalveImeiAccount update salveAccount: "
                            + account + ";isAuto:" + isAuto);

                    TaskService.loginWithToken(AppContextHolder.getApplication(),
                            new ConsumerTaskCallback<>(this::handleSimAccounts, this::handleLoginError));
                }
            } else {
                account.status = 1;
                account.role = 3;
                dao.update(account);
                AppLog.i("Login", "beginLoginSalveImeiAccount update salveAccount: " + account + ";isAuto:" + isAuto);

                TaskService.syncRelationsWithCallback(AppContextHolder.getApplication(),
                        new ConsumerTaskCallback<>(result -> onImeiSyncFinished(needSyncAccounts, result)));
            }
        }
    }

    @SuppressLint("CheckResult")
    public void startAutoLogin() {
        beginLogin(true, false);
    }

    @SuppressLint("CheckResult")
    public void refreshMasterSimAccounts() {
        Context appContext = AppContextHolder.getApplication();
        if (!DeviceCheck.isCtaPassed(appContext)) {
            AppLog.i("Login", "onNewIntent not pass cta return");
            return;
        }

        // filter(List::isEmpty) lets the chain continue only when the account table has no rows,
        // so once any account exists this method does nothing. querySims runs before observeOn, on
        // the thread the query emits on; account creation and task queueing run on io.
        FamilyGuardDatabase.getInstance().getAccountDao()
                .queryAll()
                .filter(List::isEmpty)
                .map(t -> SimInfoProvider.getInstance().querySims())
                .observeOn(Schedulers.io())
                .flatMapSingle(this::filterAndMapSims)
                .subscribe(this::queueMasterSimUpdate, ErrorConsumer.create());
    }

    /**
     * @param isAuto           true for an automatic login
     * @param needSyncAccounts true to run {@link #syncAccounts()} afterwards
     */
    @SuppressLint("CheckResult")
    public void beginLogin(boolean isAuto, boolean needSyncAccounts) {
        Context appContext = AppContextHolder.getApplication();
        if (!DeviceCheck.isCtaPassed(appContext)) {
            AppLog.i("Login", "onNewIntent not pass cta return");
            return;
        }

        // Maybe.fromCallable completes empty when getImei returns null, so no login starts.
        // Exceptions thrown by beginSlaverImeiLogin go to ErrorConsumer.
        Maybe.fromCallable(ServiceGate::getImei)
                .subscribeOn(Schedulers.io())
                .subscribe(imei -> beginSlaverImeiLogin(isAuto, needSyncAccounts, imei), ErrorConsumer.create());
    }
}
