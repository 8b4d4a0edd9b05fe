/*
 * Shows the latest timeline items of the first relation and lets the user delete that relation
 * through the server. The constructor fixes the timeline source to the relation at index 0 at that
 * moment, while getRelation reads the current value of the shared relations LiveData, so the two
 * can differ if the list changes later. deleteSalve sends the remote delete, removes the local row
 * in the same stream, then logs and shows a message.
 */
package com.meizu.familyguard.ui.main;

import io.reactivex.disposables.Disposable;

import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.meizu.base.AppContext;
import java.util.Optional;
import com.meizu.familyguard.RelationRules;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.db.entity.TimelineItemEntity;
import com.meizu.familyguard.net.ApiClient;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.stats.EventLogger;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.RoleTypes;
import com.meizu.familyguard.ui.base.BaseViewModel;
import com.meizu.familyguard.ui.common.RelationManager;
import com.meizu.familyguard.ui.timeline.item.TimelineCallback;
import com.meizu.familyguard.ui.timeline.item.TimelineFactory;
import com.meizu.familyguard.ui.timeline.item.TimelineItem;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.List;

public class MainUiSalveViewModel extends BaseViewModel implements TimelineCallback {

    private Optional<Disposable> deleteDisposable = Optional.empty();

    private final LiveData<List<RelationEntity>> relations;
    private final LiveData<List<TimelineItemEntity>> timelineItems;

    private final MutableLiveData<TimelineItem> selectedItem = new MutableLiveData<>();

    public MainUiSalveViewModel(Application application) {
        super(application);

        relations = RelationManager.getInstance().getRelations();

        // Read only once, so a relation added after construction does not change which timeline is
        // loaded.
        RelationEntity relation = RelationManager.getInstance().getRelationAt(0);
        if (relation != null) {
            timelineItems = FamilyGuardDatabase
                    .getInstance()
                    .timelineDao()
                    .loadLatestByTypes(relation.id, TimelineFactory.SALVE_TYPES, 11);
        } else {
            // Without a relation this LiveData never gets a value, so the list from
            // getTimelineItems never emits.
            timelineItems = new MutableLiveData<>();
        }
    }

    LiveData<List<RelationEntity>> getRelations() {
        return relations;
    }

    LiveData<List<TimelineItem>> getTimelineItems() {
        // Each call wraps the database LiveData in a new mapped LiveData, so an observer should
        // call it once.
        return Transformations.map(timelineItems, this::toTimelineItems);
    }

    private List toTimelineItems(List<TimelineItemEntity> list) {
        List<TimelineItem> items = new ArrayList<>(list.size());
        for (TimelineItemEntity item : list) {
            items.add(TimelineFactory.toSalveItem(this, item));
        }
        return items;
    }

    @Override
    public RelationEntity getRelation() {
        // Returns null until the shared relations LiveData has delivered a non-empty list, and
        // deleteSalve then does nothing.
        List<RelationEntity> list = relations.getValue();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    void deleteSalve() {
        // A delete request is still running
        if (deleteDisposable.isPresent() && !deleteDisposable.get().isDisposed()) {
            return;
        }

        RelationEntity relation = getRelation();
        if (relation == null) {
            return;
        }

        // deleteLocal runs in doOnNext, so the local row is gone before onDeleteSuccess shows its
        // message; an exception thrown there ends the stream and goes to onDeleteError instead.
        deleteDisposable = Optional.of(subscribe(ApiClient
                        .getInstance()
                        .deleteRelation(relation.deviceId, relation.phone, relation.imsi, relation.imei, relation.token, relation.id, relation.pushToken)
                        .doOnNext(response -> deleteLocal(relation, response)),
                response -> onDeleteSuccess(relation, response),
                e -> onDeleteError(relation, e)));
    }

    /**
     * Only a relation that RelationRules retains and whose role is a child is kept locally; any
     * other relation is deleted by id and TaskService is started again.
     */
    private static void deleteLocal(RelationEntity relation, BaseEntity response) throws Exception {
        if (RelationRules.shouldRetain(relation)) {
            if (RoleTypes.isChild(relation.role)) {
                return;
            }
        }

        FamilyGuardDatabase.getInstance().relationDao().deleteById(relation.id);
        TaskService.start(AppContext.get());
    }

    /**
     * The message depends only on the role: child roles get the child-specific string, every other
     * role the general one.
     */
    private void onDeleteSuccess(RelationEntity relation, BaseEntity entity) {
        EventLogger.log(relation.id, 2, relation.role, 1);

        if (RoleTypes.isChild(relation.role)) {
            createBuilder(4)
                    .message(R.string.fg_relation_salve_child_delete_success)
                    .show();
        } else {
            createBuilder(4)
                    .message(R.string.fg_relation_salve_delete_success)
                    .show();
        }
    }

    /**
     * Only logs the failure with the relation's id and role; no message is shown.
     */
    private static void onDeleteError(RelationEntity relation, Throwable e) {
        EventLogger.log(relation.id, 2, relation.role, 2);
    }

    LiveData<TimelineItem> getSelectedItem() {
        return selectedItem;
    }

    public void clearSelectedItem() {
        selectedItem.setValue(null);
    }

    @Override
    public void onItemClick(TimelineItem item) {
        // toTimelineItems passes this view model to each item as its callback, so a tap lands here
        // and is published through setValue on the main thread.
        selectedItem.setValue(item);
    }

}
