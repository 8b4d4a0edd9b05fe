/*
 * A timeline entry where a guarded child asks to leave the relation, offering refuse and accept
 * actions. Clicking an action stores its code and asks for confirmation. onItemClick then sends
 * the stored operation for this entry and relation through TimelineOperations.recordOperation,
 * using the given activity.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.TimelineActionItem;
import com.meizu.familyguard.ui.timeline.TimelineOperations;
import com.meizu.familyguard.ui.timeline.entity.OperationEntity;
import com.meizu.sceneinfo.R;

/**
 * The guarded child asks to leave the relation (timeline type 138): accept or refuse, recorded on
 * the server by TimelineOperations.recordOperation.
 */
public class QuitRequestTimelineItem extends TimelineItem {
    /**
     * Refuse comes first and accept second, and getActionItems returns them in this order.
     */
    private final TimelineActionItem[] items = new TimelineActionItem[2];
    /**
     * ACCEPT is the default, used when onItemClick runs without an action having been clicked
     * first.
     */
    private int pendingOperation = OperationEntity.ACCEPT;

    public QuitRequestTimelineItem(TimelineContext timelineContext, RelationFlags data) {
        super(timelineContext, data);
        items[0] = new TimelineActionItem();
        items[0].titleRes = R.string.fg_timeline_refuse;
        items[0].actionCode = OperationEntity.REFUSE;
        items[1] = new TimelineActionItem();
        items[1].titleRes = R.string.fg_timeline_accept;
        items[1].actionCode = OperationEntity.ACCEPT;
    }

    @Override
    public boolean isSameContent(TimelineItem other) {
        // Entries count as unchanged while the relation's lastModify is equal, whatever else
        // differs.
        return getData().lastModify == other.getData().lastModify;
    }

    @Override
    public TimelineActionItem[] getActionItems() {
        return items;
    }

    /** The operation runs with the screen's activity (for its progress and error dialogs). */
    @Override
    public void onActionClick(int actionCode) {
        // Only records the choice; nothing is sent until onItemClick.
        pendingOperation = actionCode;
        requestConfirm();
    }

    @Override
    public void onItemClick(BaseActivity activity) {
        // Sends whichever operation was stored last.
        TimelineOperations.recordOperation(activity, getRelationUser().id, getId(), pendingOperation, 3);
    }

    @Override
    public CharSequence getDescription() {
        return getContext().getString(R.string.fg_timeline_anti_quit_title, RelationUtils.getSlaveName(getRelationUser()));
    }

    @Override
    public CharSequence getSubtitle() {
        // No subtitle line for this entry.
        return null;
    }

    @Override
    public int getIconRes() {
        return R.drawable.fg_timeline_phone;
    }
}
