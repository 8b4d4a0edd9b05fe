/*
 * Timeline entry for a limit change. The constructor parses the row's imei field as JSON into a
 * LimitInfoEntity, and the description and subtitle build their texts from it through static
 * helpers that take the context, user and entity directly. These items offer no actions and ignore
 * clicks.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.timeline.TimelineActionItem;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.digitalwellbeing.utils.PackageUtils;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.entity.LimitInfoEntity;
import com.meizu.sceneinfo.R;

/**
 * Texts of an app or category limit the guardian set (timeline type 112).
 */
public class LimitTimelineItem extends TimelineItem {
    /**
     * One shared empty array, so getActionItems allocates nothing per call.
     */
    private static final TimelineActionItem[] NO_ACTIONS = new TimelineActionItem[0];
    private final LimitInfoEntity entity;

    public LimitTimelineItem(TimelineContext timelineContext, RelationFlags data) {
        super(timelineContext, data);
        // The limit arrives as JSON in the imei column; it is parsed once here and reused by every
        // text call.
        entity = JSON.parseObject(data.imei, LimitInfoEntity.class);
    }

    @Override
    public boolean isSameContent(TimelineItem other) {
        // Items count as the same content only when the rows' lastModify values match, so any edit
        // to the row redraws it.
        return getData().lastModify == other.getData().lastModify;
    }

    @Override
    public TimelineActionItem[] getActionItems() {
        return NO_ACTIONS;
    }

    @Override
    public void onActionClick(int actionCode) {
    }

    @Override
    public void onItemClick(BaseActivity activity) {
    }

    @Override
    public CharSequence getDescription() {
        return buildLimitTitle(getContext(), getRelationUser(), entity);
    }

    @Override
    public CharSequence getSubtitle() {
        return buildLimitSummary(getContext(), getRelationUser(), entity);
    }

    @Override
    public int getIconRes() {
        return R.drawable.fg_timeline_phone;
    }

    /** The app's label, or the category's name for a category limit (type 1). */
    static String targetName(Context context, int type, String packageName, int categoryId) {
        // Type 1 is a category limit; every other type is treated as an app package.
        if (type == 1) {
            return context.getString(CategoryManager.getCategoryNameRes(categoryId));
        }
        PackageUtils.AppInfo info = PackageUtils.getInstance(context).getAppInfo(packageName);
        // Falls back to the raw package name when PackageUtils knows no such app or it has no
        // label.
        return info == null || info.label == null ? packageName : info.label;
    }

    public static String buildLimitTitle(Context context, RelationUser user, LimitInfoEntity entity) {
        String target = targetName(context, entity.type, entity.packageName, entity.categoryId);
        // enable chooses between the "set" and "removed" strings; both get the guardian's name and
        // the target as arguments.
        return context.getString(entity.enable ? R.string.fg_timeline_limit_title : R.string.fg_timeline_limit_removed,
                RelationUtils.getMasterName(user), target);
    }

    public static String buildLimitSummary(Context context, RelationUser user, LimitInfoEntity entity) {
        if (!entity.enable) {
            // A removed limit has no durations to show, so the subtitle is empty.
            return "";
        }
        // notifyOnly chooses the wording; both strings get the workday duration first and the
        // off-day duration second.
        return context.getString(entity.notifyOnly ? R.string.fg_timeline_limit_summary_notify_only : R.string.fg_timeline_limit_summary,
                DateTimeUtils.formatDuration(context, entity.workdayLimit),
                DateTimeUtils.formatDuration(context, entity.offDayLimit));
    }
}
