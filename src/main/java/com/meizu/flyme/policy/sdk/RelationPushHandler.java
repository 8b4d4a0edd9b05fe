/*
 * Handles relation push messages: invite confirmations, a relation ended by the other side, login
 * refreshes, removals and plain refreshes. handlePush resets the RelationChangeMonitor and then
 * dispatches on the numeric type. Message bodies are JSON PushContentEntity objects whose content
 * can hold a nested RelationConfirmEntry. The local relation is found through the interface's
 * default findRelationUser. Most branches finish by asking TaskService to sync relations.
 */
package com.meizu.flyme.policy.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.ActivityMonitor;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.RelationChangeMonitor;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.login.SimLoginManager;
import com.meizu.familyguard.net.entity.RelationConfirmEntry;
import com.meizu.familyguard.notify.NotifyHelper;
import com.meizu.familyguard.provider.processor.AntiSupportProcessor;
import com.meizu.familyguard.push.PushContentEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.task.core.ConsumerTaskCallback;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.sceneinfo.R;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RelationPushHandler implements PushMessageHandler {
    /**
     * The relation is looked up when this runs, so as a sync callback it runs after the sync
     * rather than before it.
     */
    private void notifyRelationStatus(PushContentEntity pushContentEntity, RelationConfirmEntry relationConfirmEntry) {
        NotifyHelper.notifyRelationInviteResult(AppContextHolder.getContext(), relationConfirmEntry.status, findRelationUser(pushContentEntity));
    }

    private void onRelationRemoved() {
        TaskService.syncRelations(AppContextHolder.getContext());
    }

    /**
     * The message is ignored; an empty entry is logged at level 2 and SIM login restarts with the
     * flags false and true.
     */
    private void onLoginRefresh(String message) {
        PushLogger.log(2, "");
        SimLoginManager.getInstance().beginLogin(false, true);
    }

    private void onRelationConfirm(String message) {
        PushContentEntity pushContentEntity = JSON.parseObject(message, PushContentEntity.class);
        RelationConfirmEntry relationConfirmEntry = JSON.parseObject(pushContentEntity.content, RelationConfirmEntry.class);
        RelationUser relation = findRelationUser(pushContentEntity);
        // With no local relation, sync first and notify from the sync's callback, because the
        // notification needs the relation.
        if (relation == null) {
            TaskService.syncRelationsWithCallback(AppContextHolder.getContext(),
                    new ConsumerTaskCallback<>(() -> notifyRelationStatus(pushContentEntity, relationConfirmEntry)));
        } else if (relation.status != relationConfirmEntry.status) {
            long currentRelationId = relation.id;
            long pushRelationId = pushContentEntity.relationId;
            // Only the in-memory relation takes the push's id before notifying; the stored row is
            // left to the sync that follows.
            if (currentRelationId != pushRelationId) {
                relation.id = pushRelationId;
            }
            NotifyHelper.notifyRelationInviteResult(AppContextHolder.getContext(), relationConfirmEntry.status, relation);
            TaskService.syncRelations(AppContextHolder.getContext());
        }
    }

    @SuppressLint({"CheckResult"})
    private void onAntiSupportNotice(String message) {
        final RelationUser relation = findRelationUser(JSON.parseObject(message, PushContentEntity.class));
        if (relation == null) {
            return;
        }
        // In the foreground a dialog is shown; otherwise the quit is logged and posted as a
        // notification.
        if (ActivityMonitor.getInstance().isInForeground()) {
            // Completable.complete() observed on the main thread just runs the lambda there,
            // because the dialog must be built and shown on the UI thread; errors go to
            // ErrorConsumer.
            Completable.complete().observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(AppContextHolder.getContext(),
                        R.style.Theme_Flyme_AppCompat_Light_Alert_Color_LimeGreen);
                // A child relation's text names the master; any other relation names the slave.
                if (com.meizu.familyguard.RelationUtils.isChild(relation)) {
                    builder.x(AppContextHolder.getString(R.string.fg_notify_relation_quite_salve, RelationUtils.getMasterName(relation)));
                } else {
                    builder.x(AppContextHolder.getString(R.string.fg_notify_relation_quite_master, RelationUtils.getSlaveName(relation)));
                }
                Dialog dialog = builder.t(R.string.fg_common_ok, null).c();
                // System alert window type, so the dialog can be shown without an activity
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }, ErrorConsumer.get());
        } else {
            PushLogger.log(3, new AntiSupportProcessor.AntiRelation(relation).toString());
            NotifyHelper.notifyRelationQuit(AppContextHolder.getContext(), relation);
        }
        // Runs right after the dialog is queued, so the row can be gone before the dialog appears;
        // the captured relation still supplies the names.
        FamilyGuardDatabase.getInstance().getRelationDao().deleteByRelationId(relation.id);
        // Only a child relation whose role is also child, on a system version below 8, syncs with
        // a callback that logs the removed relation; every other relation uses a plain sync.
        if (com.meizu.familyguard.RelationUtils.isChild(relation) && RoleInfo.isChild(relation.role) && ServiceGate.getSystemVersion() < 8) {
            TaskService.syncRelationsWithCallback(AppContextHolder.getContext(),
                    new ConsumerTaskCallback<>(() -> PushLogger.log(3,
                            new AntiSupportProcessor.AntiRelation(relation).toString())));
        } else {
            TaskService.syncRelations(AppContextHolder.getContext());
        }
    }

    private void onRelationRefresh() {
        TaskService.syncRelations(AppContextHolder.getContext());
    }

    @Override
    public void handlePush(int type, String message) {
        // The reset runs for every push, including unknown types that are then ignored.
        RelationChangeMonitor.getInstance().reset();
        // 2 is a confirmation, 3 an ended relation, 6 a login refresh, 117 a removal and 120 a
        // refresh; any other type returns without action.
        if (type == 2) {
            onRelationConfirm(message);
        } else if (type == 3) {
            onAntiSupportNotice(message);
        } else if (type != 6) {
            if (type != 117) {
                if (type != 120) {
                    return;
                }
                onRelationRefresh();
                return;
            }
            onRelationRemoved();
        } else {
            onLoginRefresh(message);
        }
    }

    @Override
    public RelationUser findRelationUser(PushContentEntity pushContentEntity) {
        // Delegates to the interface's default implementation.
        return PushMessageHandler.super.findRelationUser(pushContentEntity);
    }
}
