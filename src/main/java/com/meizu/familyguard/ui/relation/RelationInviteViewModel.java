/*
 * Drives the flow for inviting another user into a relation. It chooses the page class the screen
 * shows through pageTarget and collects invite fields into a shared RelationInviteParams. It then
 * sends either an id-based or a phone-based invite request. On success it fetches relations, then
 * reads the new relation from the local database and posts it as data state. A failed fetch
 * becomes an alert whose OK button routes to MasterAddSalveActivity. state3 records the mode and
 * submitInvite branches on it, while contact picks from request 2000 are resolved off the main
 * thread into a formatted number on phoneLiveData.
 */
package com.meizu.familyguard.ui.relation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.CountryConstants;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.RelationTask;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.ConsumerTaskCallback;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.StateViewModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FamilyGuardErrors;
import com.meizu.flyme.policy.sdk.LimitApiService;
import java.util.Optional;
import com.meizu.flyme.policy.sdk.RelationDao;
import com.meizu.flyme.policy.sdk.RelationStats;
import java.util.function.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.meizu.sceneinfo.R;

import java.util.List;
import java.util.Objects;

public class RelationInviteViewModel extends StateViewModel {
    /**
     * Mode flag read by submitInvite, isSalverMode and isInitialMode. It starts at 0; the
     * constructor with params sets 3, request 1000 results set 1, and switchToSalver sets 2.
     */
    private int state3 = 0;
    private RelationInviteParams params = new RelationInviteParams();
    /**
     * Source of the master imsi and phone that resetParams copies back. When the constructor
     * receives params, it is the same object as params.
     */
    private RelationInviteParams initialParams;
    /**
     * Set once, from pageTarget at the end of the constructor. Later navigation never updates it,
     * so isCurrentPage always compares against the starting page.
     */
    private Class currentPage;

    private MutableLiveData<Class> pageTarget = new MutableLiveData<>();
    private MutableLiveData<String> phoneLiveData = new MutableLiveData<>();

    /**
     * Holds the live invite subscription, so sendRequest can tell whether a request is still
     * running.
     */
    private Optional<Disposable> requestDisposable = Optional.empty();

    @SuppressLint("CheckResult")
    public RelationInviteViewModel(Application app, RelationInviteParams arg) {
        super(app);
        if(arg!=null){
            state3 = 3;
            initialParams = arg;
            params = arg;
            // With given params the first page follows the role. Role 0 opens the salver page,
            // child or parent roles open the master page, and other non-spouse roles open the
            // custom page. A spouse role sets no page, so currentPage ends up null.
            if(arg.role == 0){
                pageTarget.setValue(RoleSalverFragment.class);
            }else if(RoleInfo.isChild(arg.role) || RoleInfo.isParent(params.role)){
                pageTarget.setValue(RoleMasterFragment.class);
            }else if(!RoleInfo.isSpouse(params.role)){
                pageTarget.setValue(RoleCustomFragment.class);
            }
        }else {
            pageTarget.setValue(RoleMainFragment.class);
            initialParams = new RelationInviteParams();
            // Fills initialParams from the first stored account on the io scheduler. The filter
            // and the empty consumer discard the boolean, so only the side effect on initialParams
            // counts, and it lands some time after construction.
            FamilyGuardDatabase.getInstance().getAccountDao().getAccounts().map(this::loadInitialParams)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .filter(v -> v.booleanValue()).subscribe(v -> { }, ErrorConsumer.create());
        }
        currentPage = pageTarget.getValue();
    }

    /**
     * Only one invite request may be live: while the previous subscription is not disposed, new
     * calls are dropped. inviteType is 1 for the id invite and 2 for the phone invite and is
     * forwarded to the stats report.
     */
    private void sendRequest(int inviteType, Observable<BaseEntity<String>> task, Consumer<List<RelationTask.UserRelation>> update){
        if(requestDisposable.isPresent() && !requestDisposable.get().isDisposed()) {
            return;
        }
        // Posts the loading state before subscribing. No observeOn is applied, so the success and
        // error callbacks are not moved to the main thread.
        newBuilder(StateViewModel.STATE_LOADING).post();
        requestDisposable = Optional.of(
                task.subscribeOn(Schedulers.io())
                        .subscribe(v -> onInviteSuccess(update, inviteType, v), errorConsumer(t -> onInviteError(inviteType, t)))
        );
    }

    /**
     * Runs inside the map of the account query and returns whether any account exists. Only the
     * first account's imsi and phone are copied; an empty list leaves initialParams untouched.
     */
    private Boolean loadInitialParams(List<Account> accounts) throws Exception {
        boolean hasAccount = !accounts.isEmpty();
        if(hasAccount){
            initialParams.masterImsi = accounts.get(0).imsi;
            initialParams.masterPhone = accounts.get(0).phone;
        }
        return hasAccount;
    }

    /** A picked contact's number must be a dialable number; anything else fails the lookup. */
    static void checkInviteCode(String number) {
        if (number == null || !PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number))) {
            throw new IllegalArgumentException("not a phone number: " + number);
        }
    }

    private void setPhoneNumber(String phoneNumber) throws Exception {
        phoneLiveData.postValue(phoneNumber);
    }

    /**
     * Ignores the fetched list and reads the relation from the local dao by master phone and salve
     * id. It is reached only through the fetch callback that onInviteSuccess starts.
     */
    private void onRelationUserFound(List<RelationTask.UserRelation> update) {
        RelationDao dao = FamilyGuardDatabase.getInstance().getRelationDao();
        RelationUser relation = dao.findByMasterAndSalve(params.masterPhone, params.salveId);
        newBuilder(StateViewModel.STATE_DATA).withPayload(relation).post();
    }

    /**
     * Same lookup as the id path, but matches the salve by phone to suit the phone invite.
     */
    private void onRelationUserFoundByPhone(List<RelationTask.UserRelation> update){
        RelationDao dao = FamilyGuardDatabase.getInstance().getRelationDao();
        RelationUser relation = dao.findByMasterAndSalvePhone(params.masterPhone, params.salvePhone);
        newBuilder(StateViewModel.STATE_DATA).withPayload(relation).post();
    }

    /**
     * Starts a relation fetch whose callback runs update on success and showError on failure. The
     * invite is reported with result 1 here, against 2 in onInviteError.
     */
    private void onInviteSuccess(Consumer update, int inviteType, BaseEntity<String> v) throws Exception {
        TaskService.fetchRelations(AppContextHolder.getContext(), new ConsumerTaskCallback<>(update, this::showError));
        RelationStats.reportInvite(inviteType, params.masterPhone, params.salvePhone, params.salveId, params.subType, params.role, 1);
    }

    private void onInviteError(int inviteType, Throwable t) {
        RelationStats.reportInvite(inviteType, params.masterPhone, params.salvePhone, params.salveId, params.subType, params.role, 2);
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        navigateToMasterAdd();
    }

    /**
     * Shows an alert with the message mapped from the throwable. Pressing OK leaves the invite
     * flow for MasterAddSalveActivity through onErrorDialogOk.
     */
    private void showError(Throwable t) {
        newBuilder(StateViewModel.STATE_ALERT)
                .withMessage(FamilyGuardErrors.getErrorMessage(t))
                .withButton(R.string.fg_common_ok, this::onErrorDialogOk)
                .post();
    }

    @SuppressLint("CheckResult")
    private void submitInvite() {
        // Mode 1 (params returned from request 1000) sends the id invite. Mode 2 moves to the
        // phone page, where submitPhoneInvite sends later. Modes 0 and 3 go straight to
        // MasterAddSalveActivity.
        if(state3 == 1) {
            sendRequest(1, LimitApiService.getApi()
                    .inviteSalve(params.masterImsi, params.masterPhone, params.salveId, params.salveImsi, params.salvePhone, params.role,
                            params.subType, params.childRemark, params.remark, params.extra),
                            this::onRelationUserFound);
        }else if(state3 == 2){
            pageTarget.postValue(RolePhoneFragment.class);
        }else {
            navigateToMasterAdd();
        }
    }

    void setInviteInfo(String remark, String childRemark){
        params.remark = remark;
        params.childRemark = childRemark;
        submitInvite();
    }

    void confirmInvite(){
        submitInvite();
    }

    void selectRoleType(){
        // Roles 2 and 1 get a fixed sub type and submit at once: role 2 gives subType 1, role 1
        // gives subType 2. Other roles only choose the next page, and setValue there requires the
        // main thread.
        if(2 == params.role){
            params.subType = 1;
            submitInvite();
        }else if(1 == params.role){
            params.subType = 2;
            submitInvite();
        }else if(RoleInfo.isChild(params.role) || RoleInfo.isParent(params.role)){
            pageTarget.setValue(RoleMasterFragment.class);
        }else {
            pageTarget.setValue(RoleCustomFragment.class);
        }
    }

    @SuppressLint("CheckResult")
    void submitPhoneInvite() {
        sendRequest(2, LimitApiService.getApi().inviteSalveByPhone(params.masterImsi, params.masterPhone, params.salveId, params.salveImsi,
                params.salvePhone, params.role, params.subType, params.childRemark, params.remark),
                this::onRelationUserFoundByPhone);
    }

    void switchToSalver(){
        // Entering salver mode means a later submitInvite opens RolePhoneFragment instead of
        // sending the id invite.
        state3 = 2;
        pageTarget.setValue(RoleSalverFragment.class);
    }

    void setRelationSubType(int relationSubType){
        params.subType = relationSubType;
    }

    void setRole(int role){
        params.role = role;
    }

    void clearPhoneNumber(){
        phoneLiveData.postValue("");
    }

    void navigateToMasterAdd(){
        pageTarget.postValue(MasterAddSalveActivity.class);
    }

    LiveData<Class> getPageLiveData(){
        return pageTarget;
    }

    RelationInviteParams getParams(){
        return params;
    }

    LiveData<String> getPhoneLiveData() {
        return phoneLiveData;
    }

    int getSubType(){
        return params.subType;
    }

    int getRole(){
        return params.role;
    }

    void resetParams(){
        // Starts fresh params but keeps the master identity, so role, remarks and salve fields are
        // dropped. In the no-argument path, the master fields are filled only once the account
        // query has finished.
        params = new RelationInviteParams();
        params.masterImsi = initialParams.masterImsi;
        params.masterPhone = initialParams.masterPhone;
    }

    boolean isSalverMode(){
        return state3 == 2;
    }

    boolean isCurrentPage(Class from){
        return Objects.equals(from, currentPage);
    }

    boolean isInitialMode() {
        return state3 == 3;
    }

    @SuppressLint("CheckResult")
    boolean onActivityResult(int requestCode, int resultCode, Intent data){
        // Request 1000 returns complete invite params, which replace params wholesale. The mode
        // switches to 1, so the next submitInvite sends the id invite.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK && data!=null){
            params = data.getParcelableExtra("invite_params");
            state3 = 1;
            pageTarget.setValue(RoleSalverFragment.class);
            return true;
        }

        // Request 2000 returns a contact URI, and the number is read from the first row. A null or
        // empty cursor throws, which ends in ErrorConsumer and leaves phoneLiveData unchanged.
        if(requestCode == 2000 && resultCode == Activity.RESULT_OK && data!=null && data.getData() != null){
            Observable.just(data.getData())
                    .map(uri -> {
                        try(Cursor phoneCursor = AppContextHolder.getContext().getContentResolver()
                                .query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)){
                            if(phoneCursor!=null && phoneCursor.moveToFirst()){
                                return phoneCursor.getString(0);
                            }
                        }
                        throw new IllegalStateException("uri not found");
                    })
                    .<String>map(InviteCodeHandler.INSTANCE)
                    .map(phoneNo -> PhoneNumberUtils.formatNumber(phoneNo, CountryConstants.country))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setPhoneNumber, ErrorConsumer.create());
            return true;
        }
        // False tells the caller the result was for neither request code, or carried no usable
        // data.
        return false;
    }
}
