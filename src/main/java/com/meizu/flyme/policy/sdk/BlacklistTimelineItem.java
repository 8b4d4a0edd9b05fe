/*
 * A timeline entry with a single action that either blacklists a number or restores it. The
 * action's title is chosen from the enabled flag passed to the constructor. A click reads the
 * item's current data: an enabled entry is restored at once, otherwise confirmation is requested.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.timeline.TimelineActionItem;
import com.meizu.familyguard.ui.timeline.TimelineOperations;
import com.meizu.sceneinfo.R;

public abstract class BlacklistTimelineItem extends TimelineItem {
    /**
     * A one-element array that getActionItems returns directly, without making a copy.
     */
    private final TimelineActionItem[] items = new TimelineActionItem[1];

    BlacklistTimelineItem(TimelineContext timelineContext, RelationFlags phoneFlags) {
        super(timelineContext, phoneFlags);
        items[0] = new TimelineActionItem();
        items[0].actionCode = 0;
        // The title is fixed here, once, from the flags given to the constructor.
        items[0].titleRes = phoneFlags.enabled ? R.string.fg_timeline_restore_blacklist : R.string.fg_timeline_blacklist;
    }

    @Override
    public boolean isSameContent(TimelineItem other) {
        // Only the enabled flag is compared, so items that differ in any other field still count
        // as the same content.
        return getData().enabled == other.getData().enabled;
    }

    @Override
    public TimelineActionItem[] getActionItems() {
        return items;
    }

    @Override
    public void onActionClick(int actionCode) {
        RelationFlags flags = getData();
        if (flags.enabled) {
            // The last argument is 1 when the role is a phone intercept and 2 for any other role.
            TimelineOperations.restoreBlacklist(flags.userId,
                    flags.id, flags.phone, 1, flags.role == PushCodeUtils.TYPE_PHONE_INTERCEPT ? 1 : 2);
        } else {
            requestConfirm();
        }
    }

    @Override
    public void onItemClick(BaseActivity activity) {
        RelationBase record = getData();
        // An item click always opens blacklist confirmation, whatever the enabled flag is. The
        // same 1/2 role mapping is used as in onActionClick.
        TimelineOperations.confirmBlacklist(activity, record.userId, record.id,
                record.phone, 1, record.role == PushCodeUtils.TYPE_PHONE_INTERCEPT ? 1 : 2);
    }
}
