/*
 * Backs one relation's timeline screen. On creation it schedules TaskService's empty-timeline task
 * for the user, then observes the user's config, timeline count and raw timeline rows from the
 * database. Rows are mapped to TimelineItems with this view model as the TimelineContext. select
 * records the tapped item until clearSelection resets it to null.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.GeneralConfig;
import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.common.RelationViewModel;
import com.meizu.flyme.policy.sdk.TimelineContext;
import com.meizu.flyme.policy.sdk.TimelineItem;
import com.meizu.flyme.policy.sdk.TimelineMapper;

import java.util.ArrayList;
import java.util.List;

public class RelationTimelineViewModel extends RelationViewModel implements TimelineContext {

    private final MutableLiveData<TimelineItem> selectedItem;
    private final LiveData<GeneralConfig> userInfo;
    private final LiveData<Integer> timelineCount;
    private final LiveData<List<RelationFlags>> rawTimeline;

    public RelationTimelineViewModel(Application application, RelationUser user) {
        super(application, user);
        // Runs on every construction of this view model, before any LiveData is set up; user must
        // not be null.
        TaskService.scheduleEmptyTimeline(application, user.id);
        selectedItem = new MutableLiveData<>();
        userInfo = FamilyGuardDatabase.getInstance().getTimelineConfigDao().observeUserInfo(user.id);
        timelineCount = FamilyGuardDatabase.getInstance().getTimelineStateDao().observeTimelineCount(user.id);
        rawTimeline = FamilyGuardDatabase.getInstance().getTimelineDao().observeRawTimeline(user.id,
                TimelineMapper.TIMELINE_FILTER, 3);
    }

    /**
     * Builds one TimelineItem per row, in the same order; the raw List return type lets it serve
     * as the mapper in getTimeline.
     */
    private List mapTimeline(List<RelationFlags> source) {
        List<TimelineItem> output = new ArrayList<>(source.size());
        for (RelationFlags item : source) {
            output.add(TimelineMapper.toTimelineItem(this, item));
        }
        return output;
    }

    public void clearSelection() {
        selectedItem.setValue(null);
    }

    LiveData<TimelineItem> getSelectedItem() {
        return selectedItem;
    }

    LiveData<GeneralConfig> getUserInfo() {
        return userInfo;
    }

    /**
     * A new mapped LiveData is created on each call, so observers should keep the one they get.
     */
    LiveData<List<TimelineItem>> getTimeline() {
        return Transformations.map(rawTimeline, this::mapTimeline);
    }

    LiveData<Integer> getTimelineCount() {
        return timelineCount;
    }

    @Override
    public void select(TimelineItem item) {
        selectedItem.setValue(item);
    }
}
