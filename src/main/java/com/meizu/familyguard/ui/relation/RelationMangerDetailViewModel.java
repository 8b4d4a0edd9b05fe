/*
 * Backs the relation detail screen: it exposes the stored relation as observable data and sends
 * update and delete requests for it to the server. Each request goes through the inherited request
 * helper with separate success and failure handlers. An update is refused while a delete is live,
 * and a delete while an update is live. Outcomes are logged with 1 for success and 2 for failure.
 * A successful request also posts a message and starts a relation sync, except for a delete that
 * keeps the local row.
 */
package com.meizu.familyguard.ui.relation;

import java.util.Optional;
import io.reactivex.disposables.Disposable;

import android.app.Application;
import androidx.lifecycle.LiveData;

import com.meizu.common.AppContext;
import com.meizu.common.util.OptionalValue;
import com.meizu.familyguard.RelationRules;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.net.ApiClient;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.stats.EventLogger;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.RoleTypes;
import com.meizu.familyguard.ui.common.RelationViewModel;
import com.meizu.sceneinfo.R;

public class RelationMangerDetailViewModel extends RelationViewModel {
    private Optional<Disposable> updateTask = Optional.empty();
    private Optional<Disposable> deleteTask = Optional.empty();
    /**
     * Observes the database row with the relationId given to the constructor.
     */
    private final LiveData<RelationEntity> relation3;

    public RelationMangerDetailViewModel(Application application, RelationEntity relation) {
        super(application, relation);
        relation3 = FamilyGuardDatabase.getInstance().relationDao().observeById(relation.relationId);
    }

    LiveData<RelationEntity> getRelation3() {
        return relation3;
    }

    void updateRelation(int relationId, int relationType, String relationName, String userPara) {
        // The update is skipped while a delete is still live, and nothing is sent when the base
        // class holds no relation.
        if(deleteTask.isPresent() && !deleteTask.get().isDisposed())return;
        RelationEntity relation = getRelation();
        if(relation == null)return;
        updateTask = Optional.of(request(ApiClient.getInstance().updateRelation(relation.relationId, relation.relationKey, relationId, relationType, relationName, userPara), e -> onUpdateSuccess(relation, e), e -> onUpdateFailure(relation, e)));
    }

    private void onUpdateSuccess(RelationEntity relation, BaseEntity result){
        createBuilder(4).setMessageRes(R.string.fg_relation_master_update_success, new Object[0]).post();
        TaskService.syncRelations(AppContext.get());
        EventLogger.logRelationUpdate(relation.relationId, 1);
    }

    private static void onUpdateFailure(RelationEntity relation, Throwable e){
        EventLogger.logRelationUpdate(relation.relationId, 2);
    }

    void deleteRelation(){
        // Mirrors the guard in updateRelation, so a delete waits until no update is live.
        if(updateTask.isPresent() && !updateTask.get().isDisposed())return;
        RelationEntity relation = getRelation();
        if(relation == null)return;

        // doOnNext updates the local database inside the same subscription, before the success
        // handler runs.
        deleteTask = Optional.of(request(ApiClient.getInstance().deleteRelation(relation.masterId, relation.masterAccount, relation.memberId, relation.memberAccount, relation.memberPhone, relation.relationId, relation.relationKey)
                .doOnNext(e -> removeLocalRelation(relation, e)), e -> onDeleteSuccess(relation, e), e -> onDeleteFailure(relation, e)));
    }

    private static void removeLocalRelation(RelationEntity relation, BaseEntity e) throws Exception {
        // When RelationRules.isOwner holds and the role is a grandparent role, the local row is
        // kept and no sync starts. Any other relation is deleted locally and then synced.
        boolean nextOptional = RelationRules.isOwner(relation) && RoleTypes.isGrandparentRole(relation.roleId);
        if(nextOptional)return;
        FamilyGuardDatabase.getInstance().relationDao().deleteById(relation.relationId);
        TaskService.syncRelations(AppContext.get());
    }

    private void onDeleteSuccess(RelationEntity relation, BaseEntity e){
        // Logs the relation id, a constant 1, the role and outcome 1 for success, then posts
        // builder type 4 with the delete message.
        EventLogger.logRelationDelete(relation.relationId, 1, relation.roleId, 1);
        createBuilder(4).setMessageRes(R.string.fg_relation_master_delete_success, new Object[0]).post();
    }

    private static void onDeleteFailure(RelationEntity relation, Throwable e){
        EventLogger.logRelationDelete(relation.relationId, 1, relation.roleId, 2);
    }
}
