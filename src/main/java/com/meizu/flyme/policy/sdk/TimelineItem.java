package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.timeline.TimelineActionItem;

/**
 * One timeline entry (a stored event row) as shown on a timeline screen. The row's data is the
 * Timeline row as the timeline DAO reads it: id, relation (userId), type (role), JSON content
 * (imei), createTime (lastModify), number (phone) and the flags enabled (number blacklisted),
 * notify (not read yet). Its action buttons carry a TimelineActionItem tag and call onClick.
 */
public abstract class TimelineItem implements View.OnClickListener {
    private final TimelineContext timelineContext;
    private final RelationFlags data;

    protected TimelineItem(TimelineContext timelineContext, RelationFlags data) {
        this.timelineContext = timelineContext;
        this.data = data;
    }

    public RelationFlags getData() {
        return data;
    }

    public long getId() {
        return data.id == null ? 0L : data.id;
    }

    public boolean isRead() {
        return !data.notify;
    }

    /** The row's first line; the subclasses' description. */
    public CharSequence getTitle() {
        return getDescription();
    }

    /** The time of day of the event. */
    public CharSequence getTime() {
        return DateUtils.formatDateTime(getContext(), data.lastModify, DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * The date of the event when it starts a new day below prev (the row above, null for the first
     * row); null when prev is on the same day.
     */
    public String getHeader(TimelineItem prev) {
        if (prev != null && dayOf(prev.getData().lastModify) == dayOf(data.lastModify)) {
            return null;
        }
        return DateUtils.formatDateTime(getContext(), data.lastModify, DateUtils.FORMAT_SHOW_DATE);
    }

    private static long dayOf(long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(java.util.Calendar.YEAR) * 1000L + calendar.get(java.util.Calendar.DAY_OF_YEAR);
    }

    /** Same kind of item with the same shown content (the caller compares id and read state). */
    public boolean contentEquals(TimelineItem other) {
        return other != null && getClass() == other.getClass() && isSameContent(other);
    }

    public TimelineActionItem[] getActions() {
        return getActionItems();
    }

    /** An action button was pressed: its tag is the TimelineActionItem. */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof TimelineActionItem) {
            onActionClick(((TimelineActionItem) tag).actionCode);
        }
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
