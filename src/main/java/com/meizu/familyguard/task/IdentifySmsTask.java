package com.meizu.familyguard.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.ContentRecord;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.SmsConfig;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.familyguard.ui.timeline.entity.SmsInterceptEntity;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.util.List;

/**
 * On a child's phone: the SMS app's fraud analysis of a message (parse_defraud, JSON) is checked
 * against the server's SMS risk codes; a message with a known risk code is queued for each linked
 * guardian as an SMS intercept (type 9) and sent. Returns whether it was reported.
 */
public class IdentifySmsTask implements TaskRunnable<Boolean> {
    static final String KEY_CONTENT = "keyContent";

    static Bundle bundle(String content) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        return bundle;
    }

    @Override
    public Boolean run(Bundle extra) throws Exception {
        String content = extra == null ? null : extra.getString(KEY_CONTENT);
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        SmsInterceptEntity entity = JSON.parseObject(content, SmsInterceptEntity.class);
        if (entity == null || TextUtils.isEmpty(entity.phonenum) || TextUtils.isEmpty(entity.def)) {
            return false;
        }
        entity.initDefList();
        List<SmsConfig> configs = DaoSupport.list(FamilyGuardDatabase.getInstance(), SmsConfig.class,
                "SELECT * FROM `ConfigSms`");
        int level = 0;
        for (SmsInterceptEntity.DefMessage message : entity.defList) {
            for (SmsConfig config : configs) {
                if (TextUtils.equals(config.riskCode, message.defstatus) && config.noticeLevel != null) {
                    level = Math.max(level, config.noticeLevel);
                }
            }
        }
        if (level == 0) {
            return false;
        }
        entity.maxNoticeLevel = level;
        return report(PushCodeUtils.TYPE_SMS_INTERCEPT, JSON.toJSONString(entity));
    }

    /** Queues the event for every linked relation in which this phone is the child, then has the queue sent. */
    static boolean report(int type, String content) throws Exception {
        boolean queued = false;
        for (RelationUser user : FamilyGuardDatabase.getInstance().getRelationDao().loadRelationUsers()) {
            if (RelationUtils.isChild(user) && user.status == 1) {
                ContentRecord record = new ContentRecord();
                record.relationId = user.id;
                record.type = type;
                record.content = content;
                FamilyGuardDatabase.getInstance().getTimelineUploadDao().insert(record);
                queued = true;
            }
        }
        if (queued) {
            TaskService.uploadTimeline(AppContextHolder.getContext());
        }
        return queued;
    }
}
