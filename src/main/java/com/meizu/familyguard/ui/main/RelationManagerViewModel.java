/*
 * Backs the relation manager screen by following the shared list of relation users, treating the
 * first as the current relation and deriving that relation's timeline from the database. Timeline
 * rows are mapped to TimelineItems with this view model as the TimelineContext, and a picked item
 * is stored in a result LiveData until clearResult resets it. deleteRelation sends the relation
 * update to the server, tidies local rows and posts a toast through StateViewModel's builder.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.StateViewModel;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.LimitApiService;
import java.util.Optional;
import com.meizu.flyme.policy.sdk.StatsReporter;
import com.meizu.flyme.policy.sdk.TimelineContext;
import com.meizu.flyme.policy.sdk.TimelineItem;
import com.meizu.flyme.policy.sdk.TimelineMapper;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.List;

public class RelationManagerViewModel extends StateViewModel implements TimelineContext {


    private final LiveData<List<RelationUser>> relationUsers;
    private final LiveData<List<RelationFlags>> timelineSource;
    private final MutableLiveData<TimelineItem> resultData;
    /**
     * Holds the running delete request, so a second tap while it is still active is ignored.
     */
    private Optional<Disposable> deleteDisposable = Optional.empty();

    public RelationManagerViewModel(Application application) {
        super(application);
        relationUsers = RelationLiveDataFactory.getInstance().getRelationUsers();
        resultData = new MutableLiveData<>();
        // Follows the first relation user, which may arrive after construction; none gives no rows.
        timelineSource = Transformations.switchMap(relationUsers, users -> users == null || users.isEmpty()
                ? new MutableLiveData<>() : FamilyGuardDatabase.getInstance().getTimelineDao()
                    .observeManagerTimeline(users.get(0).id, TimelineMapper.RELATION_FILTER, 11));
    }

    public void clearResult() {
        resultData.setValue(null);
    }

    LiveData<TimelineItem> getResult() {
        return resultData;
    }

    LiveData<List<RelationUser>> getRelationUsers() {
        return relationUsers;
    }

    /**
     * Each call wraps timelineSource in a new mapped LiveData, so callers should observe one
     * result rather than call this repeatedly.
     */
    LiveData<List<TimelineItem>> getTimeline() {
        return Transformations.map(timelineSource, this::mapTimeline);
    }

    /**
     * Only runs when timelineSource emits; with no users the source is an empty MutableLiveData
     * that never emits.
     */
    private List<TimelineItem> mapTimeline(List<RelationFlags> source) {
        List<TimelineItem> output = new ArrayList<>(source.size());
        for (RelationFlags item : source) {
            output.add(TimelineMapper.toRelationItem(this, item));
        }
        return output;
    }

    void deleteRelation() {
        if (deleteDisposable.isPresent() && !deleteDisposable.get().isDisposed()) {
            return;
        }
        // Uses whichever relation user is first when the call is made; before relationUsers has a
        // value, nothing is sent.
        RelationUser relationUser = getRelationUser();
        if (relationUser == null) {
            return;
        }
        deleteDisposable = Optional.of(launchRequest(LimitApiService.getInstance().updateRelation(relationUser.masterUid,
                relationUser.masterDeviceId, relationUser.slaveUid, relationUser.slaveDeviceId, relationUser.slaveName,
                relationUser.id, relationUser.relationType).doOnNext(response -> {
            // For each response this local cleanup runs before onDeleteSuccess. It is skipped when
            // both RelationUtils.isChild and RoleInfo.isChild hold; otherwise removeUpload is
            // called with the relation's id and TaskService.syncRelations runs.
            if (RelationUtils.isChild(relationUser) && RoleInfo.isChild(relationUser.role)) {
                return;
            }
            FamilyGuardDatabase.getInstance().getRelationDao().removeUpload(relationUser.id);
            TaskService.syncRelations(AppContextHolder.getContext());
        }), response -> this.onDeleteSuccess(relationUser, response),
                error -> StatsReporter.reportRelationDelete(relationUser.id, 2, relationUser.role, 2)));
    }

    private void onDeleteSuccess(RelationUser relationUser, BaseEntity e) {
        // Success reports with a last argument of 1 and failure with 2; the toast text depends on
        // whether the relation user's role is a child role.
        StatsReporter.reportRelationDelete(relationUser.id, 2, relationUser.role, 1);
        if (RoleInfo.isChild(relationUser.role)) {
            newBuilder(StateViewModel.STATE_TOAST).withFormattedMessage(R.string.fg_relation_salve_child_delete_success).post();
        } else {
            newBuilder(StateViewModel.STATE_TOAST).withFormattedMessage(R.string.fg_relation_salve_delete_success).post();
        }
    }

    @Override
    public void select(TimelineItem item) {
        resultData.setValue(item);
    }

    @Override
    public RelationUser getRelationUser() {
        // Reads the current value without observing, so it returns null both before the list has
        // loaded and when it is empty.
        List<RelationUser> users = relationUsers.getValue();
        if (users == null || users.size() == 0) {
            return null;
        }
        return users.get(0);
    }
}
