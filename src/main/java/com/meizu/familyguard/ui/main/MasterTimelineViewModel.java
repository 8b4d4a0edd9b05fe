/*
 * Gathers the timeline data for one relation: the constructor starts TaskService for it and loads
 * its summary, item count and timeline rows of the master types from the database.
 * getTimelineItemViews turns rows into items that report taps to onItemClick, and selectedItem
 * carries the tapped item until clearSelectedItem resets it.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.db.entity.TimelineItemEntity;
import com.meizu.familyguard.db.entity.TimelineSummaryEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.common.RelationViewModel;
import com.meizu.familyguard.ui.timeline.item.TimelineCallback;
import com.meizu.familyguard.ui.timeline.item.TimelineFactory;
import com.meizu.familyguard.ui.timeline.item.TimelineItem;

import java.util.ArrayList;
import java.util.List;

public class MasterTimelineViewModel extends RelationViewModel implements TimelineCallback {

    private final LiveData<TimelineSummaryEntity> summary;
    private final LiveData<Integer> count;
    private final LiveData<List<TimelineItemEntity>> timelineItems;

    private final MutableLiveData<TimelineItem> selectedItem;

    public MasterTimelineViewModel(Application application, RelationEntity relation) {
        super(application, relation);

        // Started before any LiveData is built, each time a view model for a relation is created.
        TaskService.startForRelation(application, relation.id);

        selectedItem = new MutableLiveData<>();
        summary = FamilyGuardDatabase
                .getInstance()
                .timelineSummaryDao()
                .load(relation.id);
        count = FamilyGuardDatabase
                .getInstance()
                .timelineCountDao()
                .count(relation.id);
        timelineItems = FamilyGuardDatabase
                .getInstance()
                .timelineDao()
                .loadByTypes(relation.id, TimelineFactory.MASTER_TYPES, 3);
    }

    LiveData<TimelineSummaryEntity> getSummary() {
        return summary;
    }

    LiveData<Integer> getCount() {
        return count;
    }

    LiveData<List<TimelineItem>> getTimelineItemViews() {
        // A new mapped LiveData is made on every call, so call it once per observer; each emission
        // rebuilds the whole item list.
        return Transformations.map(timelineItems, this::toTimelineItems);
    }

    private List toTimelineItems(List<TimelineItemEntity> list) {
        List<TimelineItem> items = new ArrayList<>(list.size());
        for (TimelineItemEntity item : list) {
            // Passing this as the callback is what routes a tap on a built item to onItemClick.
            items.add(TimelineFactory.toMasterItem(this, item));
        }
        return items;
    }

    LiveData<TimelineItem> getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onItemClick(TimelineItem item) {
        selectedItem.setValue(item);
    }

    public void clearSelectedItem() {
        // setValue needs the main thread; observers get null, which marks that nothing is
        // selected.
        selectedItem.setValue(null);
    }

}
