/*
 * Drives the pages for adding a family member: it holds the InviteParams being filled in, tells
 * the host which page class to show through pageTarget, and sends the add or invite request to the
 * server. The constructor picks edit mode when params are passed, otherwise it starts a new flow
 * whose account is loaded from the database. Role, status and contact setters fill params, and
 * submit uses flowMode to decide whether to call the server, show the phone page or reopen the add
 * activity. All server requests share requestTask, so only one runs at a time. On success a sync
 * task runs and the matching stored relation is posted back.
 */
package com.meizu.familyguard.ui.relation;

import com.meizu.flyme.policy.sdk.ErrorConsumer;
import java.util.Optional;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;

import com.meizu.common.AppContext;
import com.meizu.common.rx.RxErrors;
import com.meizu.common.util.Callback;
import com.meizu.common.util.OptionalValue;
import com.meizu.familyguard.AppConfig;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.AccountEntity;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.net.ApiClient;
import com.meizu.familyguard.net.NetErrors;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.stats.EventLogger;
import com.meizu.familyguard.task.TaskResult;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.TaskObserver;
import com.meizu.familyguard.ui.RoleTypes;
import com.meizu.familyguard.ui.base.BaseViewModel;
import com.meizu.sceneinfo.R;

import java.util.List;
import java.util.Objects;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class MasterAddSalveViewModel extends BaseViewModel {
    /**
     * Starts in MODE_MASTER_CREATE. The constructor, showSalverPage and handleActivityResult
     * change it, and submit branches on it.
     */
    private int flowMode = MODE_MASTER_CREATE;

    private static final int MODE_MASTER_CREATE = 0;
    private static final int MODE_MASTER_CONTACT = 1;
    private static final int MODE_SALVER_INVITE = 2;
    private static final int MODE_SALVER_EDIT = 3;

    /**
     * Keeps the account loaded from the database so resetDraft can carry it into fresh params. In
     * edit mode it is the same object as params.
     */
    private InviteParams draftParams;//草稿参数
    private InviteParams params = new InviteParams();
    private MutableLiveData<Class> pageTarget = new MutableLiveData<>();
    private MutableLiveData<String> pickedPhone = new MutableLiveData<>();

    private Optional<Disposable> requestTask = Optional.empty();

    private Class initialPage;

    public MasterAddSalveViewModel(Application application, InviteParams params) {
        super(application);
        // Edit mode works on the passed params directly and picks the first page from roleId. Role
        // 0 opens RoleSalverFragment, grandparent or elder roles open RoleMasterFragment, and
        // other non-parent roles open RoleCustomFragment. A parent role sets no page, which leaves
        // initialPage null.
        if(params != null){//编辑参数模式
            flowMode = MODE_SALVER_EDIT;
            draftParams = params;
            this.params = draftParams;
            if(this.params.roleId == 0){
                pageTarget.setValue(RoleSalverFragment.class);
            }else if(!RoleTypes.isGrandparentRole(this.params.roleId) && !RoleTypes.isElderRole(this.params.roleId)){
                if(!RoleTypes.isParentRole(this.params.roleId)){
                    pageTarget.setValue(RoleCustomFragment.class);
                }
            }else{
                pageTarget.setValue(RoleMasterFragment.class);
            }
        }else{//创建新流程
            pageTarget.setValue(RoleMainFragment.class);
            draftParams = new InviteParams();
            // Copies the first stored account into the draft on the main thread, and into the
            // current params if they have no account yet. With no stored accounts, userId and
            // userAccount stay unset.
            FamilyGuardDatabase.getInstance().accountDao().loadAccounts().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(entries -> {
                boolean valid = !entries.isEmpty();
                if(valid){
                    draftParams.userId = ((AccountEntity) entries.get(0)).userId;
                    draftParams.userAccount = ((AccountEntity) entries.get(0)).userAccount;
                    if(this.params != null && this.params.userAccount == null){
                        this.params.userId = draftParams.userId;
                        this.params.userAccount = draftParams.userAccount;
                    }
                }
            });
        }
        // Read right after the synchronous setValue calls, so it holds the page the flow opened
        // with.
        initialPage = pageTarget.getValue();
    }

    boolean isInitialPage(Class page){
        // Objects.equals also matches two nulls, so when there is no initial page a null page
        // counts as the initial one.
        return Objects.equals(page, initialPage);
    }

    boolean isEditMode(){
        return flowMode == MODE_SALVER_EDIT;
    }

    /**
     * The fresh params keep only the account from the draft; role, status, contact and member
     * fields start empty. If the draft is still being filled from the database, the load copies
     * the account into these params once it finishes.
     */
    void resetDraft(){
        params = new InviteParams();
        params.userId = draftParams.userId;
        params.userAccount = draftParams.userAccount;
    }

    InviteParams getParams() {
        return params;
    }

    LiveData<Class> getPageTarget() {
        return pageTarget;
    }

    void showSalverPage(){
        flowMode = MODE_SALVER_INVITE;
        pageTarget.setValue(RoleSalverFragment.class);
    }

    boolean isSalverMode() {
        return flowMode == MODE_SALVER_INVITE;
    }

    void setRole(int roleId) {
        this.params.roleId = roleId;
    }

    int getRole() {
        return params.roleId;
    }

    /**
     * Roles 2 and 1 skip further pages and submit at once: role 2 gets status 1 and role 1 gets
     * status 2. Grandparent and elder roles go to RoleMasterFragment and every other role goes to
     * RoleCustomFragment.
     */
    void navigateByRole() {
        if(2 == params.roleId){
            params.status = 1;
            submit();
        }else if(1 == params.roleId){
            params.status = 2;
            submit();
        }else if(RoleTypes.isGrandparentRole(params.roleId) || RoleTypes.isElderRole(params.roleId)){
            pageTarget.setValue(RoleMasterFragment.class);
        }else{
            pageTarget.setValue(RoleCustomFragment.class);
        }
    }

    void setStatus(int status) {
        this.params.status = status;
    }

    int getStatus() {
        return params.status;
    }

    void refresh() {
        submit();
    }

    /**
     * Stores the picked contact and submits straight away, so in contact mode this sends the add
     * request.
     */
    void setContact(String number, String name) {
        this.params.number = number;
        this.params.name = name;
        submit();
    }

    @SuppressLint("CheckResult")
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK. Request 1000 replaces params with the InviteParams
        // the activity returns and switches to contact mode, so the next submit calls addRelation.
        if(requestCode == 1000 && resultCode == -1 && data != null){
            this.params = data.getParcelableExtra("invite_params");
            this.flowMode = MODE_MASTER_CONTACT;
            pageTarget.setValue(RoleSalverFragment.class);
        }else if(requestCode == 2000 && resultCode == -1 && data != null && data.getData() != null){
            Observable.just(data.getData())
                    .map(uri -> {
                        // Reads the first column of the first row. A null or empty cursor falls
                        // through to the exception, which goes to the default error handler, so no
                        // phone is posted.
                        Cursor cursor = AppContext.get().getContentResolver().query(uri, new String[] { "data1" }, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    return cursor.getString(0);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        throw new Exception("uri not found");
                    })
                    .map(r -> r)
                    .map(p -> PhoneNumberUtils.formatNumber(p, AppConfig.COUNTRY_CODE))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::postPhone, ErrorConsumer.defaultHandler());
        }else{
            // False tells the caller this result was not handled here.
            return false;
        }
        return true;
    }

    private void postPhone(String p){
        pickedPhone.postValue(p);
    }

    LiveData<String> getPickedPhone(){
        return pickedPhone;
    }

    @SuppressLint("CheckResult")
    private void submit(){
        // Contact mode sends addRelation as flow 1. Invite mode only moves to RolePhoneFragment,
        // and the invite itself goes out through sendInviteRequest. Create and edit modes reopen
        // the add activity.
        if(flowMode == MODE_MASTER_CONTACT){
            executeRequest(1, ApiClient.getInstance().addRelation(params.userId, params.userAccount, params.memberAccount, params.memberInfo, params.memberPhone, params.roleId, params.status, params.name, params.number, params.remark), this::persistAddedRelation);
        }else if(flowMode == MODE_SALVER_INVITE){
            pageTarget.postValue(RolePhoneFragment.class);
        }else{
            openAddActivity();
        }
    }

    private void persistAddedRelation(List<TaskResult.Entry> tasks){
        // Finds the stored relation by user account and member account and posts it with builder
        // type 5.
        RelationEntity re = FamilyGuardDatabase.getInstance().relationDao().findByMemberAccount(params.userAccount, params.memberAccount);
        createBuilder(5).setData(re).post();
    }

    @SuppressLint("CheckResult")
    void sendInviteRequest(){
        // Flow 2. Its success callback finds the relation by member phone rather than by member
        // account.
        executeRequest(2, ApiClient.getInstance().inviteRelation(params.userId, params.userAccount, params.memberAccount, params.memberInfo, params.memberPhone, params.roleId, params.status, params.name, params.number), this::persistInvitedRelation);
    }

    private void persistInvitedRelation(List<TaskResult.Entry> tasks){
        RelationEntity re = FamilyGuardDatabase.getInstance().relationDao().findByMemberPhone(params.userAccount, params.memberPhone);
        createBuilder(5).setData(re).post();
    }

    private void executeRequest(int requestFlow, Observable<BaseEntity<String>> singleObs, Callback<List<TaskResult.Entry>> action){
        // A request whose Disposable is still live blocks new ones; once it is disposed the next
        // request goes through. Builder type 1 is posted only for an accepted request, before
        // subscribing.
        if (requestTask.isPresent()) {
            Disposable disposable = requestTask.get();
            if (!disposable.isDisposed()) {
                return;
            }
        }
        createBuilder(1).post();

        // There is no observeOn, so success and error callbacks run on an io thread. pageTarget
        // updates reached from here use postValue, which accepts any thread.
        requestTask = Optional.of(singleObs
                .subscribeOn(Schedulers.io())
                .subscribe(res -> onRequestSuccess(action, requestFlow, res),
                        wrapError(e -> logFailure(requestFlow, e))));
    }

    private void onRequestSuccess(Callback<List<TaskResult.Entry>> action, int flow, BaseEntity<String> result) throws Exception{
        // The reply body is not read. A sync task runs with action and showRequestError handed to
        // its observer, and the request is logged with outcome 1.
        TaskService.runTask(AppContext.get(), new TaskObserver(action, this::showRequestError));
        EventLogger.logRelationRequest(flow, params.userAccount, params.memberPhone, params.memberAccount, params.status, params.roleId, 1);
    }

    private void showRequestError(Throwable e){
        // Builder type 3 shows the network error text with an OK button that sends the user back
        // to the add activity.
        createBuilder(3).setMessage(NetErrors.getMessage(e)).setPositiveButton(R.string.fg_common_ok, this::onErrorConfirmed).post();
    }

    private void onErrorConfirmed(DialogInterface dialog, int which){
        openAddActivity();
    }

    /**
     * This flowMode is the request flow (1 add, 2 invite) and hides the field of the same name.
     * Outcome 2 marks a failure.
     */
    private void logFailure(int flowMode, Throwable e){
        EventLogger.logRelationRequest(flowMode, params.userAccount, params.memberPhone, params.memberAccount, params.status, params.roleId, 2);
    }

    void openAddActivity(){
        pageTarget.postValue(MasterAddSalveActivity.class);
    }
}
