package com.meizu.flyme.policy.sdk;

import android.content.Context;

import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.timeline.TimelineActionItem;

/**
 * One timeline entry (a stored event row) as shown on a timeline screen.
 */
public abstract class TimelineItem {
    private final TimelineContext timelineContext;
    private final RelationFlags data;

    protected TimelineItem(TimelineContext timelineContext, RelationFlags data) {
        this.timelineContext = timelineContext;
        this.data = data;
    }

    public RelationFlags getData() {
        return data;
    }

    public Context getContext() {
        return AppContextHolder.getContext();
    }

    public RelationUser getRelationUser() {
        return timelineContext.getRelationUser();
    }

    /** Asks the screen to run this item's click (onItemClick) with its activity. */
    protected void requestConfirm() {
        timelineContext.select(this);
    }

    public abstract boolean isSameContent(TimelineItem other);

    public abstract TimelineActionItem[] getActionItems();

    public abstract void onActionClick(int actionCode);

    public abstract void onItemClick(BaseActivity activity);

    public abstract CharSequence getDescription();

    public abstract CharSequence getSubtitle();

    public abstract int getIconRes();
}
