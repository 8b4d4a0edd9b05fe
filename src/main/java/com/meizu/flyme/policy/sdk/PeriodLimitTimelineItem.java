/*
 * Builds the texts of a timeline entry about time periods set for an app or category. The
 * constructor parses the period entity once from the row's JSON. The two static builders then
 * format the title and a list of periods, and they can also be used without an item. Times are
 * stored as milliseconds of the day and shown as zero-padded 24-hour clock times.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.entity.RelationFlags;

import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.entity.PeriodLimitInfoEntity;
import com.meizu.sceneinfo.R;

import java.util.Locale;

/**
 * Texts of time periods the guardian set for an app or category (timeline type 116).
 */
public class PeriodLimitTimelineItem extends LimitTimelineItem {
    private final PeriodLimitInfoEntity period;

    /** Read on the child's side (its timeline shows what the guardian set). */
    public PeriodLimitTimelineItem(TimelineContext timelineContext, RelationFlags data) {
        super(timelineContext, data);
        // The period JSON is carried in the row's imei field and parsed once here.
        period = JSON.parseObject(data.imei, PeriodLimitInfoEntity.class);
    }

    @Override
    public CharSequence getDescription() {
        return buildPeriodTitle(getContext(), getRelationUser(), period);
    }

    @Override
    public CharSequence getSubtitle() {
        return buildPeriodSummary(period, true);
    }

    public static String buildPeriodTitle(Context context, RelationUser user, PeriodLimitInfoEntity entity) {
        // categoryId is narrowed to int for targetName.
        String target = LimitTimelineItem.targetName(context, entity.type, entity.packageName, (int) entity.categoryId);
        // enable picks the "set" title or the "removed" one. Both take the guardian's name and the
        // app or category name.
        return context.getString(entity.enable ? R.string.fg_timeline_period_title : R.string.fg_timeline_period_removed,
                RelationUtils.getMasterName(user), target);
    }

    /** The periods as "HH:mm-HH:mm", told to the child as unavailable times, to the guardian as locked ones. */
    public static String buildPeriodSummary(PeriodLimitInfoEntity entity, boolean isChild) {
        // A removed limit, or one with no periods, yields an empty summary rather than a list.
        if (!entity.enable || entity.rawPeriodList == null || entity.rawPeriodList.isEmpty()) {
            return "";
        }
        StringBuilder periods = new StringBuilder();
        for (RawPeriodInfo period : entity.rawPeriodList) {
            // Separator goes before every period but the first, giving "08:00-09:00, 12:00-13:00".
            if (periods.length() > 0) {
                periods.append(", ");
            }
            periods.append(clock(period.getStart())).append('-').append(clock(period.getEnd()));
        }
        return AppContextHolder.getString(isChild ? R.string.fg_timeline_period_summary_child
                : R.string.fg_timeline_period_summary_master, periods.toString());
    }

    private static String clock(long millisOfDay) {
        long minutes = millisOfDay / 60_000L;
        // For example, 30,600,000 ms is 510 minutes, shown as 08:30. 86,400,000 ms is 1440
        // minutes, which wraps through % 24 to 00:00. Locale.ROOT keeps ASCII digits.
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }
}
