/*
 * Backs the screen for one existing relation: it exposes the stored relation row as LiveData and
 * sends delete and update requests through the inherited launchRequest. Each request kind has its
 * own disposable, so a second delete or a second update is dropped while one is running, but a
 * delete and an update can overlap. Both read the current user from getRelationUser and do nothing
 * when it is null. Outcomes go to RelationStats with a last argument of 1 for success and 2 for
 * failure, and successes show a toast.
 */
package com.meizu.familyguard.ui.relation;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.StateViewModel;
import com.meizu.familyguard.ui.common.RelationViewModel;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.LimitApiService;
import java.util.Optional;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.RelationStats;
import com.meizu.sceneinfo.R;

public class RelationMasterViewModel extends RelationViewModel {
    private final LiveData<RelationUser> userLiveData;
    private Optional<Disposable> inviteDisposable = Optional.empty();
    private Optional<Disposable> updateDisposable = Optional.empty();

    public RelationMasterViewModel(Application app, RelationUser user) {
        super(app, user);
        // Bound once to the id of the constructor's user, not to whatever getRelationUser returns
        // later.
        userLiveData = FamilyGuardDatabase.getInstance().getRelationDao().observeById(user.id);
    }

    private void onDeleteSuccess(RelationUser user, BaseEntity<String> v) {
        RelationStats.reportDelete(user.id,1, user.role, 1);
        newBuilder(StateViewModel.STATE_TOAST).withFormattedMessage(R.string.fg_relation_master_delete_success).post();
    }

    private void onUpdateSuccess(RelationUser user, BaseEntity<String> v) {
        newBuilder(StateViewModel.STATE_TOAST).withFormattedMessage(R.string.fg_relation_master_update_success).post();
        // Runs only after the server accepted the update, so the reload sees the new remarks and
        // role.
        TaskService.refresh(AppContextHolder.getContext());
        RelationStats.reportUpdate(user.id, 1);
    }

    LiveData<RelationUser> getUserLiveData(){
        return userLiveData;
    }

    void deleteRelation(){
        if(inviteDisposable.isPresent() && !inviteDisposable.get().isDisposed()){
            return;
        }
        RelationUser user = getRelationUser();
        if(user==null){
            return;
        }
        inviteDisposable = Optional.of(
                launchRequest(LimitApiService.getApi().deleteRelation(user.masterId, user.salveId, user.masterPhone, user.salvePhone, user.deviceId,
                        user.id, user.token).doOnNext(v -> {
                    // doOnNext runs before the success consumer, so the local row is deleted and a
                    // refresh started before the toast. A child relation whose role is also a
                    // child role keeps its local row and starts no refresh.
                    if(RelationUtils.isChild(user) && RoleInfo.isChild(user.role)){
                        return;
                    }
                    FamilyGuardDatabase.getInstance().getRelationDao().deleteById(user.id);
                    TaskService.refresh(AppContextHolder.getContext());
                }), v -> onDeleteSuccess(user, v), error -> RelationStats.reportDelete(user.id,1, user.role, 2))
        );
    }

    void updateRelation(int relationId, int role, String remark, String childRemark){
        if(updateDisposable.isPresent() && !updateDisposable.get().isDisposed()){
            return;
        }
        RelationUser user = getRelationUser();
        if(user==null){
            return;
        }

        // An empty or null child remark is rejected with a toast before any request, leaving
        // updateDisposable unchanged.
        if(TextUtils.isEmpty(childRemark)){
            newBuilder(StateViewModel.STATE_TOAST)
                    .withFormattedMessage(R.string.fg_relation_master_update_failed_empty).post();
            return;
        }

        updateDisposable = Optional.of(
                launchRequest(LimitApiService.getApi().updateRelation(user.id, user.token, relationId, role, remark, childRemark),
                        v -> onUpdateSuccess(user, v), error -> RelationStats.reportUpdate(user.id,2))
        );
    }
}
