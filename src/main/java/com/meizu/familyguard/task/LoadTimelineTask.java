/*
 * Fetches one relation's timeline page and stores its special-type entries locally, while tracking
 * which time spans are already downloaded. The spans live in GeneralConfig.name as start:end pairs
 * joined by ";", where start holds the newest createTime seen and end the oldest. A plain run
 * refreshes risk and geofence values and fetches from 0. A load-more run resumes from the first
 * span's end. mergeRange folds each fetched span into the list, and the entries, their SwitchState
 * rows and the config are written in one transaction.
 */
package com.meizu.familyguard.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.GeneralConfig;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.SwitchState;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.TimelineEntity;
import com.meizu.familyguard.net.entity.TimelineListEntity;
import com.meizu.familyguard.net.entity.TimelineStatEntity;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.entity.PhoneInterceptEntity;
import com.meizu.familyguard.ui.timeline.entity.SmsInterceptEntity;
import com.meizu.flyme.policy.sdk.LimitApiService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class LoadTimelineTask implements TaskRunnable<Boolean> {

    private static final String KEY_LOAD_MORE = "keyLoadMore";

    /**
     * Marks the input so run resumes from the first stored span's end instead of passing 0.
     */
    public static Bundle createLoadMoreBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_LOAD_MORE, true);
        return bundle;
    }

    /**
     * Walks the spans in list order. type1 is 0 when add's start is greater than span start's and
     * 1 when it lies within it. type2 is 0 when add's end is greater than span end's start and 1
     * when it lies within it. Either stays -1 if no span matched. Example: with 900:700 and
     * 500:300 stored, adding 650:550 gives start = end = 1 with both types 0, so add is inserted
     * at index 1.
     */
    private void mergeRange(List<TimeRange> ranges, TimeRange add) {
        int start = -1;
        int end = -1;
        int type1 = -1;
        int type2 = -1;
        for (int i = 0; i < ranges.size(); i++) {
            TimeRange range = ranges.get(i);
            if (start < 0) {
                if (add.startTime > range.startTime) {
                    start = i;
                    type1 = 0;
                } else if (add.startTime >= range.endTime) {
                    start = i;
                    type1 = 1;
                }
            }
            if (add.endTime > range.startTime) {
                end = i;
                type2 = 0;
                break;
            }else if (add.endTime >= range.endTime) {
                end = i;
                type2 = 1;
                break;
            }
        }

        // Same index: append when nothing matched, insert before the span when add is wholly
        // greater, stretch the span's start when add overlaps its greater edge, and do nothing
        // when add lies inside it.
        if (end == start) {
            if (type1 == -1) {
                ranges.add(add);
            } else if (type2 == 0) {
                ranges.add(end, add);
            } else if (type1 == 0) {
                ranges.get(start).startTime = add.startTime;
            }
        } else if (type1 == 0) {
            if (type2 == 0) {
                // These end-start-1 removals at index start drop spans start..end-2, leaving old
                // span end-1 at index start to take add's bounds.
                for (int i = start + 1; i < end; i++) {
                    ranges.remove(start);
                }
                TimeRange range = ranges.get(start);
                range.startTime = add.startTime;
                range.endTime = add.endTime;
            } else if (type2 == 1) {
                // Here end-start removals drop spans start..end-1, so old span end moves to index
                // start and only its start widens.
                for (int i = start; i < end; i++) {
                    ranges.remove(start);
                }
                ranges.get(start).startTime = add.startTime;
            } else {
                // subList(0, start).add inserts add into the backing list at index start; later
                // spans stay in place.
                ranges.subList(0, start).add(add);
            }
        } else {
            if (type2 == 0) {
                // The entries after start up to end - 1 are covered by add and removed; the entry
                // at start keeps its startTime.
                for (int i = start + 1; i < end; i++) {
                    ranges.remove(start + 1);
                }
                ranges.get(start).endTime = add.endTime;
            } else if (type2 == 1) {
                TimeRange remove = null;
                // This removes spans start+1..end; the last removed is old span end, whose end
                // closes the merged span. Example: 900:700 and 500:300 with add 800:400 give start
                // 0 (type1 1) and end 1 (type2 1), leaving 900:300.
                for (int i = start; i < end; i++) {
                    remove = ranges.remove(start + 1);
                }
                ranges.get(start).endTime = remove != null ? remove.endTime : 0L;
            } else {
                ranges.subList(0, start + 1).get(start).endTime = add.endTime;
            }
        }
    }

    private String toRangeString(List<TimeRange> ranges) {
        StringBuilder builder = new StringBuilder();
        for (TimeRange range : ranges) {
            builder.append(";").append(range.toString());
        }
        // Drops the leading separator; an empty list yields an empty string, which run reads back
        // as no spans.
        if (builder.length() > 0) {
            builder.deleteCharAt(0);
        }
        return builder.toString();
    }

    @Override
    public Boolean run(Bundle input) throws Exception {
        long relationId = RelationUtils.getRelationIdFromBundle(input);
        // Throws a NullPointerException carrying the id when the relation row is missing, before
        // any request is made.
        Objects.requireNonNull(FamilyGuardDatabase.getInstance().getRelationDao().findRelation(relationId),
                "can not find relation by id: " + relationId);
        GeneralConfig config = FamilyGuardDatabase.getInstance().getTimelineConfigDao().findByRelation(relationId);
        List<TimeRange> range = new ArrayList<>();
        if (config != null && !TextUtils.isEmpty(config.name)) {
            String[] rangesStr = config.name.split(";");
            for (String rangeStr : rangesStr) {
                range.add(new TimeRange(rangeStr));
            }
        }

        if (config == null) {
            config = new GeneralConfig();
            config.id = relationId;
        }

        TimeRange timeRange = new TimeRange();
        // Load more needs a stored span to resume from: none returns false, and one span with
        // enabled set means the last page was already reached.
        if (input.getBoolean(KEY_LOAD_MORE, false)) {
            if (range.size() == 1) {
                if (config.enabled) {
                    return false;
                } else {
                    timeRange.startTime = range.get(0).endTime;
                }
            } else if (range.size() <= 1) {
                return false;
            } else {
                timeRange.startTime = range.get(0).endTime;
            }
        } else {
            // Only a plain run refreshes risk and geofence, and they are saved only if the
            // timeline below has items.
            BaseEntity<TimelineStatEntity> stat = LimitApiService.getInstance().getTimelineStat(relationId).blockingSingle();
            if (stat.value != null) {
                config.mark = stat.value.risk;
                config.level = stat.value.geofence;
            }
        }

        BaseEntity<TimelineListEntity> timelineEntity = LimitApiService.getInstance()
                .getTimeline(relationId, timeRange.startTime).blockingSingle();
        if (timelineEntity.value != null) {
            if (timelineEntity.value.items != null && timelineEntity.value.items.size() > 0) {
                final List<RelationBase> locationConfig = new LinkedList<>();
                final List<SwitchState> geoFenceStates = new LinkedList<>();
                // entries created more than five hours ago are flagged right away
                long now = System.currentTimeMillis() - 18000000L;
                for (TimelineEntity entity: timelineEntity.value.items) {
                    // Every item, even the ones skipped below, widens timeRange: start keeps the
                    // greatest createTime and end the least. For example, items at 500, 300 and
                    // 400 on a plain run give 500:300.
                    if (timeRange.startTime < entity.createTime) {
                        timeRange.startTime = entity.createTime;
                    }
                    if (timeRange.endTime > entity.createTime) {
                        timeRange.endTime = entity.createTime;
                    }
                    if (!PushCodeUtils.isSpecialType(entity.type)) {
                        continue;
                    }
                    RelationBase relationBase = new RelationBase();
                    relationBase.id = entity.id;
                    relationBase.imsi = entity.triggerImsi;
                    relationBase.role = entity.type;
                    relationBase.imei = entity.content;
                    relationBase.lastModify = entity.createTime;
                    relationBase.userId = relationId;
                    SwitchState switchState = new SwitchState();
                    switchState.id = relationBase.id;
                    switchState.relationId = relationId;
                    if (relationBase.lastModify < now) {
                        switchState.deleted = true;
                        switchState.enabled = true;
                    }
                    geoFenceStates.add(switchState);
                    // For intercept types the content field is JSON, and the number is lifted from
                    // it into phone.
                    if (relationBase.role == PushCodeUtils.TYPE_PHONE_INTERCEPT) {
                        relationBase.phone = JSON.parseObject(relationBase.imei, PhoneInterceptEntity.class).number;
                    }else if (relationBase.role == PushCodeUtils.TYPE_SMS_INTERCEPT) {
                        relationBase.phone = JSON.parseObject(relationBase.imei, SmsInterceptEntity.class).phonenum;
                    }
                    locationConfig.add(relationBase);
                }
                if (range.size() == 0) {
                    range.add(timeRange);
                } else {
                    mergeRange(range, timeRange);
                }
                config.name = toRangeString(range);
                // enabled turns true once a page holds fewer items than the limit and then stays
                // true, which ends load more when a single span remains.
                config.enabled |= timelineEntity.value.count < timelineEntity.value.limit;
                GeneralConfig savedConfig = config;
                FamilyGuardDatabase.getInstance().runInTransaction(() -> {
                    FamilyGuardDatabase.getInstance().getTimelineDao().insertAll(locationConfig);
                    FamilyGuardDatabase.getInstance().getTimelineStateDao().insertAll(geoFenceStates);
                    // type is set to the stored row count after the insert, inside the same
                    // transaction.
                    savedConfig.type = FamilyGuardDatabase.getInstance().getTimelineDao().countByRelation(relationId);
                    FamilyGuardDatabase.getInstance().getTimelineConfigDao().save(savedConfig);
                });
            }
        }
        return true;
    }

    /**
     * start defaults to 0 and end to Long.MAX_VALUE, so the first item narrows both; the string
     * form needs two longs split by ":", or parsing throws.
     */
    private static class TimeRange {
        public long startTime = 0L;
        public long endTime = Long.MAX_VALUE;

        TimeRange() {
        }

        TimeRange(String string) {
            String[] str = string.split(":");
            startTime = Long.valueOf(str[0]);
            endTime = Long.valueOf(str[1]);
        }

        @Override
        public String toString() {
            return startTime + ":" + endTime;
        }
    }

}
