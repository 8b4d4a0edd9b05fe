/*
 * Static actions that timeline items trigger: answering requests through LimitApiService, adding
 * and removing blacklist entries, resetting permission status, deleting timeline state rows, and
 * opening other screens. Server calls go through subscribeAndShowError, which runs them on the io
 * scheduler and shows a loading indicator on the given activity. It hides the indicator when the
 * call ends and reports failures in a dialog. Several operations cancel the event's notification
 * and delete its timeline state row before any server result arrives, so the reminder disappears
 * even if the call later fails. When no activity is given, dialogs become system alert windows on
 * the application context.
 */
package com.meizu.familyguard.ui.timeline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.admin.AdminController;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.FamilyMember;
import com.meizu.familyguard.db.entity.NamedRecord;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.TimedValue;
import com.meizu.familyguard.notify.NotifyStatusHelper;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.location.LocationActivity;
import com.meizu.familyguard.ui.main.MasterHealthFragment;
import com.meizu.familyguard.ui.timeline.entity.OperationEntity;
import com.meizu.familyguard.ui.usage.LimitSlaveClient;
import com.meizu.familyguard.utils.BlackListUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FamilyGuardErrors;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.StatsReporter;
import io.reactivex.Observable;
import java.util.function.Consumer;
import java.util.function.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

public class TimelineOperations {

    /**
     * Shows loading and error dialogs but drops the Boolean result.
     */
    private static void subscribeWithLoading(@Nullable BaseActivity activity, Observable<Boolean> call) {
        subscribeAndShowError(activity, call, null, null);
    }

    /**
     * Like subscribeWithLoading, but hands the result to callback on the main thread.
     */
    private static void subscribeWithCallback(@Nullable BaseActivity activity, Observable<Boolean> call, Consumer<Boolean> callback) {
        subscribeAndShowError(activity, call, callback, null);
    }

    /**
     * Only a WeakReference to the activity is captured, so a pending call does not keep a finished
     * activity alive. observeOn comes before doFinally and subscribe, so hideLoading, the callback
     * and the dialog run on the main thread. doFinally hides loading after success, after error,
     * and on dispose.
     */
    @SuppressLint("CheckResult")
    private static void subscribeAndShowError(@Nullable BaseActivity activity, @NonNull Observable<Boolean> call, final @Nullable Consumer<Boolean> callback, final @Nullable Function<Throwable, Boolean> ignore) {
        WeakReference<BaseActivity> activityRef = null;
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
            activity.showLoadingRes(R.string.fg_common_loading, true);
        }
        // Lambdas need an effectively final copy of the reference chosen above.
        final WeakReference<BaseActivity> finalActivityRef = activityRef;
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    BaseActivity hostActivity = null;
                    if (finalActivityRef != null) {
                        hostActivity = finalActivityRef.get();
                    }
                    if (hostActivity != null) {
                        hostActivity.hideLoading();
                    }
                })
                .subscribe(success -> {
                    if (callback != null) {
                        callback.accept(success);
                    }
                }, ErrorConsumer.wrap(throwable -> {
                    // When ignore returns true for this throwable, no dialog is shown;
                    // resetOperationStatus uses this for its 13002 code.
                    if (ignore != null && ignore.apply(throwable)) {
                        return;
                    }
                    BaseActivity hostActivity = null;
                    if (finalActivityRef != null) {
                        hostActivity = finalActivityRef.get();
                    }
                    if (hostActivity != null) {
                        new AlertDialog.Builder(hostActivity)
                                .x(FamilyGuardErrors.getErrorMessage(throwable))
                                .t(R.string.fg_common_ok, null)
                                .z();
                    } else if (finalActivityRef == null) {
                        Dialog dialog = new AlertDialog.Builder(AppContextHolder.getApplication(),R.style.Theme_Flyme_AppCompat_Light_Alert_Color_LimeGreen)
                                .x(FamilyGuardErrors.getErrorMessage(throwable))
                                .t(R.string.fg_common_ok, null)
                                .c();
                        // A dialog built on the application context has no activity window token,
                        // so it needs a system alert window type to be shown.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        dialog.show();
                    }
                }));
    }

    /**
     * Passes the imsi to LimitSlaveClient.setAdmin; only an accepted sendOperation calls this.
     */
    private static void clearUsageRecord(long imsi) {
        LimitSlaveClient.getInstance().setAdmin(imsi);
    }

    // 删除指定的提醒
    @SuppressLint("CheckResult")
    private static void deleteRecord(long id) {
        // Subscribing on io moves the DAO call off the caller's thread. The caller does not wait
        // for it, and failures are only logged.
        Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> FamilyGuardDatabase.getInstance().getTimelineStateDao().delete(id), ErrorConsumer.logging());
    }

    /**
     * The notification cancel, row delete and stats report all happen immediately, whatever the
     * server answers.
     */
    public static void recordOperation(@Nullable BaseActivity activity, long imsi, long id, int operation, int from) {
        // 选择之后即取消通知栏消息
        NotifyStatusHelper.cancelNotificationByEvent(id);
        // 删除提醒
        deleteRecord(id);
        // 更新提醒的备注
        subscribeWithCallback(activity,
                LimitApiService.get()
                        .recordOperation(imsi, id, operation)
                        .map(baseEntity -> {
                            OperationEntity entity = new OperationEntity();
                            entity.operation = operation;
                            // REFUSE still gets its remark written, but the relation is not marked
                            // updated. The mapped false also stops the callback from syncing
                            // relations.
                            if(OperationEntity.REFUSE != operation){
                                FamilyGuardDatabase.getInstance().getRelationDao().markUpdated(imsi);
                            }
                            // The remark holds the chosen operation as JSON, for example
                            // {"operation":…} built from OperationEntity.
                            FamilyGuardDatabase.getInstance().getTimelineDao().updateRemark(id, JSON.toJSONString(entity));
                            return operation != OperationEntity.REFUSE;
                        }),
                isSuccess -> {
                    if (isSuccess) {
                        TaskService.syncRelations(AppContextHolder.getApplication());
                    }
                });
        // 操作记录
        StatsReporter.reportOperation(from, imsi, operation);
    }

    /**
     * imsi and relationImsi get the same value, both as strings, inside the JSON extra. NEW_TASK
     * lets a non-activity context start the implicit intent; startActivity throws if no app
     * handles the action.
     */
    public static void openChildModeSettings(Context context, long imsi) {
        MasterHealthFragment.RelationData data = new MasterHealthFragment.RelationData();
        data.imsi = String.valueOf(imsi);
        data.relationImsi = String.valueOf(imsi);
        Intent intent = new Intent("com.meizu.breakingscam.childmode.SETTINGS");
        intent.putExtra("relation", JSON.toJSONString(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The reminder is removed before the dialog appears, so cancelling the dialog leaves neither
     * the notification nor the state row.
     */
    @SuppressLint("CheckResult")
    public static void confirmBlacklist(@Nullable BaseActivity activity, long imsi, long id, String address, int operation, int from) {
        // 选择之后即取消通知栏消息
        NotifyStatusHelper.cancelNotificationByEvent(id);
        // 删除提醒
        deleteRecord(id);
        // The click arrives on the main thread; observeOn(io) moves the transaction, the sync and
        // the stats onto an io thread. The blacklist row and an upload row with status 1 are
        // inserted in one transaction, so neither is written alone.
        DialogInterface.OnClickListener okClickListener = (dialog, which) -> Observable.just(AppContextHolder.getApplication())
                .observeOn(Schedulers.io())
                .subscribe(app -> {
                    FamilyGuardDatabase.getInstance().runInTransaction(() -> {
                        NamedRecord categories = new NamedRecord();
                        categories.id = imsi;
                        categories.name = address;
                        FamilyGuardDatabase.getInstance().getBlackListDao().insert(categories);
                        FamilyMember familyMember = new FamilyMember();
                        familyMember.recordId = imsi;
                        familyMember.userName = address;
                        familyMember.status = 1;
                        FamilyGuardDatabase.getInstance().getBlackListUploadDao().insert(familyMember);
                    });
                    BlackListUtils.addAddress(address);
                    TaskService.syncBlackList(AppContextHolder.getApplication());
                    // from == 1 selects the alert statistic; any other value selects the plain
                    // blacklist statistic. The fourth argument 1 marks an addition, and
                    // restoreBlacklist passes 0.
                    if (from == 1) {
                        StatsReporter.reportAlertBlacklist(operation, imsi, 1, address);
                    } else {
                        StatsReporter.reportBlacklist(operation, imsi, 1, address);
                    }
                }, ErrorConsumer.logging());
                // With an activity the dialog uses the activity's theme. Without one it needs an
                // explicit theme on the application context and, below, a system alert window
                // type.
                Dialog dialog = (activity != null?
                new AlertDialog.Builder(activity):
                new AlertDialog.Builder(AppContextHolder.getApplication(),R.style.Theme_Flyme_AppCompat_Light_Alert_Color_LimeGreen))
                .w(R.string.fg_timeline_blacklist_confirm)
                .o(R.string.fg_common_cancel, null)
                .t(R.string.fg_common_ok, okClickListener)
                .c();
                if (activity == null) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dialog.show();
    }

    @SuppressLint("CheckResult")
    public static void restoreBlacklist(long imsi, long id, String address, int operation, int from) {
        deleteRecord(id);
        Observable.just(AppContextHolder.getApplication())
                .doOnNext(app -> {
                    FamilyGuardDatabase.getInstance().runInTransaction(() -> {
                        FamilyGuardDatabase.getInstance().getBlackListDao().delete(imsi, address);
                        FamilyMember familyMember = new FamilyMember();
                        familyMember.recordId = imsi;
                        familyMember.userName = address;
                        familyMember.status = 2;
                        FamilyGuardDatabase.getInstance().getBlackListUploadDao().insert(familyMember);
                    });
                    BlackListUtils.removeAddress(address);
                    TaskService.syncBlackList(app);
                    if (from == 1) {
                        StatsReporter.reportAlertBlacklist(operation, imsi, 0, address);
                    } else {
                        StatsReporter.reportBlacklist(operation, imsi, 0, address);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(app -> Toast.makeText(app, R.string.fg_timeline_restore_blacklist_success, 0).show(), ErrorConsumer.logging());
    }

    @SuppressLint("CheckResult")
    public static void sendOperation(@Nullable BaseActivity activity, long imsi, long id, int operation, int from) {
        // 选择之后即取消通知栏消息
        NotifyStatusHelper.cancelNotificationByEvent(id);
        // 执行操作并更新提醒备注
        subscribeWithLoading(activity,
                LimitApiService.get()
                        .sendOperation(imsi, operation)
                        .map(baseEntity -> {
                            OperationEntity entity = new OperationEntity();
                            entity.operation = operation;
                            // Accepting also hands the imsi to clearUsageRecord, marks the admin
                            // controller active and stores permission value 1 for the imsi, all on
                            // the io thread before the remark is written.
                            if (operation == OperationEntity.ACCEPT) {
                                clearUsageRecord(imsi);
                                AdminController.getInstance().setIsActive(true);
                                FamilyGuardDatabase.getInstance().getPermissionDao().insert(new TimedValue(imsi, 1));
                            }
                            // The Boolean tells whether updateRemark changed any row, but
                            // subscribeWithLoading discards it.
                            return FamilyGuardDatabase.getInstance().getTimelineDao().updateRemark(id, JSON.toJSONString(entity)) > 0;
                        }));
        // 操作记录
        StatsReporter.reportSendOperation(from, imsi, operation);
    }

    @SuppressLint("CheckResult")
    public static void resetOperationStatus(@Nullable BaseActivity activity, long imsi) {
        subscribeAndShowError(
                activity,
        LimitApiService.get()
                .resetOperation(imsi)
                .map(baseEntity -> FamilyGuardDatabase.getInstance().getPermissionDao().insert(new TimedValue(imsi, -1)) > 0)
                .doOnError(throwable -> {
                    if (13002 == FamilyGuardErrors.getErrorCode(throwable)) {
                        FamilyGuardDatabase.getInstance().getPermissionDao().insert(new TimedValue(imsi, 1));
                    }
                }), null, throwable -> 13002 == FamilyGuardErrors.getErrorCode(throwable));
    }

    @SuppressLint("CheckResult")
    public static void deleteRelation(Context context, RelationUser user, long id) {
        Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(() -> FamilyGuardDatabase.getInstance().runInTransaction(() -> {
                    FamilyGuardDatabase.getInstance().getGeoFenceNotifyDao().ignoreByRelationId(user.id);
                    FamilyGuardDatabase.getInstance().getTimelineStateDao().delete(id);
                }), ErrorConsumer.logging());
    }

    /**
     * The row delete runs in the background and LocationActivity opens at once, without waiting
     * for it.
     */
    public static void openLocation(Context context, RelationUser user, long recordId, int from) {
        deleteRecord(recordId);
        context.startActivity(LocationActivity.createIntent(context, user, from));
    }
}
