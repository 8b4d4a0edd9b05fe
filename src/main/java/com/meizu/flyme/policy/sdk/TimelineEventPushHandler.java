/*
 * Turns a push message into a timeline entry. It parses the JSON, finds the relation, and returns
 * early if there is none. It builds a RelationBase, posts a notification for some types, and saves
 * the record with a fresh SwitchState in one transaction. Last, it schedules the timeline task for
 * the relation.
 */
package com.meizu.flyme.policy.sdk;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.SwitchState;
import com.meizu.familyguard.notify.NotifyHelper;
import com.meizu.familyguard.notify.NotifyStatusHelper;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.familyguard.push.PushContentEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.timeline.entity.PhoneInterceptEntity;
import com.meizu.familyguard.ui.timeline.entity.SmsInterceptEntity;

public class TimelineEventPushHandler implements PushMessageHandler {
    @Override
    public void handlePush(int type, String message) {
        PushContentEntity entity = JSON.parseObject(message, PushContentEntity.class);
        // Relation lookup uses PushMessageHandler's default implementation.
        RelationUser relation = findRelationUser(entity);
        if (relation == null) {
            return;
        }
        RelationBase record = new RelationBase();
        record.id = entity.id;
        record.imsi = "";
        record.role = entity.type;
        // imei holds the raw content JSON, which the switch below parses again as a type-specific
        // entity.
        record.imei = entity.content;
        record.lastModify = entity.createTime;
        record.userId = entity.relationId;
        // Dispatches on the type argument, not entity.type; other values skip notification but are
        // still stored.
        switch (type) {
            // phone intercept
            case PushCodeUtils.TYPE_PHONE_INTERCEPT:
                PhoneInterceptEntity phone = JSON.parseObject(record.imei, PhoneInterceptEntity.class);
                record.phone = phone.number;
                // A phone intercept notifies only when a config is present and its noticeLevel is
                // below 3. For example, level 2 notifies, while level 3 or a null config stores
                // the record silently.
                if (phone.phoneConfig != null && phone.phoneConfig.noticeLevel < 3) {
                    boolean isBlackList = FamilyGuardDatabase.getInstance().getBlackListDao()
                            .isBlacklisted(relation.id, record.phone);
                    int id = NotifyHelper.notifyPhoneIntercept(AppContextHolder.getContext(), relation, record.id,
                            record.phone, isBlackList, phone, record.lastModify);
                    // The notification id is stored under the record id, so that notification can
                    // be found again from the record.
                    NotifyStatusHelper.putNotifyId(record.id, id);
                }
                break;
            // sms intercept
            case PushCodeUtils.TYPE_SMS_INTERCEPT:
                SmsInterceptEntity sms = JSON.parseObject(record.imei, SmsInterceptEntity.class);
                record.phone = sms.phonenum;
                // An SMS intercept always notifies, with no check on notice level.
                boolean isBlacklist = FamilyGuardDatabase.getInstance().getBlackListDao()
                        .isBlacklisted(relation.id, record.phone);
                int id = NotifyHelper.notifySmsIntercept(AppContextHolder.getContext(), relation, record.id,
                        record.phone, isBlacklist, sms, record.lastModify);
                NotifyStatusHelper.putNotifyId(record.id, id);
                break;
            // quit request: the guardian accepts (10) or refuses (11) it
            case PushCodeUtils.TYPE_QUIT_REQUEST:
                int quitId = NotifyHelper.notifyAntiQuitInvite(AppContextHolder.getContext(), relation, record.id, record.lastModify);
                NotifyStatusHelper.putNotifyId(record.id, quitId);
                break;
        }
        SwitchState state = new SwitchState();
        state.id = record.id;
        state.relationId = record.userId;
        // Both rows are inserted in one transaction, so the record and its state are saved
        // together or not at all.
        FamilyGuardDatabase.getInstance().runInTransaction(() -> {
            FamilyGuardDatabase.getInstance().getTimelineDao().insert(record);
            FamilyGuardDatabase.getInstance().getTimelineStateDao().insert(state);
        });
        // Runs after the insert, for the relation's own id rather than the record's.
        TaskService.scheduleEmptyTimeline(AppContextHolder.getContext(), relation.id);

    }

    @Override
    public RelationUser findRelationUser(PushContentEntity entity) {
        return PushMessageHandler.super.findRelationUser(entity);
    }
}
