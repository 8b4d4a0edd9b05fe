package com.meizu.familyguard.task;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.PhoneConfig;
import com.meizu.familyguard.net.entity.ConfigPhoneEntity;
import com.meizu.familyguard.push.PushCodeUtils;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.familyguard.ui.timeline.entity.PhoneInterceptEntity;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.util.List;

/**
 * On a child's phone, after a call ended: the last call with the number, if the number is not a
 * contact, is matched against the server's phone rules (behavior incoming 1 / outgoing 2 and a
 * duration range in seconds); a call that fits a rule is queued for each linked guardian as a
 * phone intercept (type 8) tagged with the rule's type name, and sent. Returns whether it was
 * reported.
 */
public class IdentifyPhoneTask implements TaskRunnable<Boolean> {
    static final String KEY_NUMBER = "keyNumber";

    static Bundle bundle(String number) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NUMBER, number);
        return bundle;
    }

    @Override
    public Boolean run(Bundle extra) throws Exception {
        String number = extra == null ? null : extra.getString(KEY_NUMBER);
        if (TextUtils.isEmpty(number) || isContact(number)) {
            return false;
        }
        PhoneInterceptEntity call = lastCall(number);
        if (call == null) {
            return false;
        }
        List<PhoneConfig> rules = DaoSupport.list(FamilyGuardDatabase.getInstance(), PhoneConfig.class,
                "SELECT * FROM `ConfigPhone`");
        for (PhoneConfig rule : rules) {
            if ((rule.behavior == null || rule.behavior == call.type)
                    && (rule.durationMin == null || call.duration >= rule.durationMin)
                    && (rule.durationMax == null || call.duration <= rule.durationMax)) {
                call.tag = rule.typeName;
                call.phoneConfig = new ConfigPhoneEntity();
                call.phoneConfig.typeName = rule.typeName;
                call.phoneConfig.noticeLevel = rule.noticeLevel;
                call.phoneConfig.durationMin = rule.durationMin;
                call.phoneConfig.durationMax = rule.durationMax;
                call.phoneConfig.behavior = rule.behavior;
                call.phoneConfig.lastUpdate = rule.lastUpdate;
                return IdentifySmsTask.report(PushCodeUtils.TYPE_PHONE_INTERCEPT, JSON.toJSONString(call));
            }
        }
        return false;
    }

    private static boolean isContact(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = AppContextHolder.getContext().getContentResolver()
                .query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }

    /** The newest call log entry of the number; its type is PhoneInterceptEntity's behavior. */
    private static PhoneInterceptEntity lastCall(String number) {
        try (Cursor cursor = AppContextHolder.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                CallLog.Calls.NUMBER + " = ?", new String[]{number}, CallLog.Calls.DATE + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            PhoneInterceptEntity call = new PhoneInterceptEntity();
            call.number = number;
            int type = cursor.getInt(0);
            call.type = type == CallLog.Calls.OUTGOING_TYPE ? PhoneInterceptEntity.BEHAVIOR_OUTGOING
                    : type == CallLog.Calls.INCOMING_TYPE ? PhoneInterceptEntity.BEHAVIOR_INCOMING
                    : PhoneInterceptEntity.BEHAVIOR_UNKNOWN;
            call.date = cursor.getLong(1);
            call.duration = cursor.getLong(2);
            call.amount = 1;
            return call;
        }
    }
}
