/*
 * Gives TimelineActivity the relation user, a paged timeline list and a flag from
 * TimelineStateDao.hasItems, all loaded from the database. The master flag picks which item types
 * are loaded and which factory method maps them. Items built by TimelineItemFactory get this view
 * model as their TimelineContext and call select; the activity observes that value and answers
 * with clearResult. requestDelete and onCleared change the relation's timeline state rows on io
 * threads: the first deletes them, the second marks them read.
 */
package com.meizu.familyguard.ui.timeline;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.lifecycle.LiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.common.RelationViewModel;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.TimelineContext;
import com.meizu.flyme.policy.sdk.TimelineItem;
import com.meizu.flyme.policy.sdk.TimelineItemFactory;
import java.util.Optional;
import io.reactivex.disposables.Disposable;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;

/**
 * Supplies the timeline of one relation user in master or child mode. Actions chosen by items
 * reach the activity through select.
 */
public class TimelineViewModel extends RelationViewModel implements TimelineContext {

    /**
     * Keeps the last delete subscription so requestDelete can skip repeats; empty until the first
     * request.
     */
    private Optional<Disposable> disposable = Optional.empty();
    /**
     * setValue is used, so select and clearResult must run on the main thread.
     */
    private final androidx.lifecycle.MutableLiveData<TimelineItem> resultLiveData;
    private final LiveData<PagedList<TimelineItem>> itemsLiveData;
    private final LiveData<RelationUser> userLiveData;
    private final LiveData<Boolean> blockedLiveData;
    private final boolean isMaster;

    public TimelineViewModel(Application application, RelationUser relationUser, boolean master) {
        super(application, relationUser);
        isMaster = master;
        resultLiveData = new androidx.lifecycle.MutableLiveData<>();
        userLiveData = FamilyGuardDatabase.getInstance().getRelationDao().loadUser(relationUser.id);
        blockedLiveData = FamilyGuardDatabase.getInstance().getTimelineStateDao().hasItems(relationUser.id);
        if(master) {
            // Master mode loads master item types in pages of 15. Reaching the end of the loaded
            // rows schedules a timeline task for this relation, and this callback may fire again
            // each time the end is reached.
            itemsLiveData = new LivePagedListBuilder<>(FamilyGuardDatabase.getInstance().getTimelineDao()
                            .loadMasterItems(relationUser.id, TimelineItemFactory.MASTER_TYPES).map(this::mapMasterItem),
                    15).setBoundaryCallback(new PagedList.BoundaryCallback<TimelineItem>() {
                @Override
                public void onItemAtEndLoaded(TimelineItem itemAtEnd) {
                    TaskService.scheduleTimeline(AppContextHolder.getApplication(), getRelationUser().id);
                }

                // An empty list schedules nothing.
                @Override
                public void onZeroItemsLoaded() {
                }

                @Override
                public void onItemAtFrontLoaded(TimelineItem itemAtFront) {
                }
            }).build();
        }else{
            // Child mode has no boundary callback, so reaching the end schedules nothing.
            itemsLiveData = new LivePagedListBuilder<>(FamilyGuardDatabase.getInstance().getTimelineDao()
                    .loadChildItems(relationUser.id, TimelineItemFactory.CHILD_TYPES).map(this::mapChildItem),
                    15).build();
        }
    }

    void clearResult() {
        resultLiveData.setValue(null);
    }

    @SuppressLint("CheckResult")
    void requestDelete() {
        // Ignore the request while a previous deletion is still running
        if (disposable.isPresent() && !disposable.get().isDisposed()) {
            return;
        }
        // A lambda-based subscriber counts as disposed once the delete completes or fails, which
        // lets the next request through.
        disposable = Optional.of(Completable.complete()
                .subscribeOn(Schedulers.io())
                .subscribe(this::deleteRecord, ErrorConsumer.logging()));
    }

    LiveData<TimelineItem> getResultLiveData() {
        return resultLiveData;
    }

    LiveData<PagedList<TimelineItem>> getItemsLiveData() {
        return itemsLiveData;
    }

    LiveData<RelationUser> getUserLiveData() {
        return userLiveData;
    }

    LiveData<Boolean> getBlockedLiveData() {
        return blockedLiveData;
    }

    boolean isMasterMode() {
        return isMaster;
    }

    /**
     * Runs on an io thread through requestDelete.
     */
    private void deleteRecord() throws Exception {
        FamilyGuardDatabase.getInstance().getTimelineStateDao().deleteAll(getRelationUser().id);
    }

    /**
     * The paging map calls this for each loaded row, and passing this makes the view model the
     * item's TimelineContext.
     */
    private TimelineItem mapMasterItem(RelationFlags item) {
        return TimelineItemFactory.createMasterItem(this, item);
    }

    private TimelineItem mapChildItem(RelationFlags item) {
        return TimelineItemFactory.createChildItem(this, item);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCleared() {
        super.onCleared();
        // The subscription is not kept, so marking the relation's rows read still finishes after
        // the view model is gone.
        Completable.complete().subscribeOn(Schedulers.io()).subscribe(this::clearRecords, ErrorConsumer.logging());
    }

    private void clearRecords() throws Exception {
        FamilyGuardDatabase.getInstance().getTimelineStateDao().markAllRead(getRelationUser().id);
    }

    /**
     * Called by items; the activity runs the value, then clears it.
     */
    @Override
    public void select(TimelineItem action) {
        resultLiveData.setValue(action);
    }
}
