package com.meizu.flyme.policy.sdk;

import android.content.Context;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.entity.SmsInterceptEntity;
import com.meizu.sceneinfo.R;

/**
 * Texts of an SMS the child's phone found risky (timeline type 9), as PhoneInterceptTimelineItem
 * does for calls.
 */
public final class SmsInterceptTimelineItem {

    private SmsInterceptTimelineItem() {
    }

    public static String buildSmsTitle(Context context, RelationUser user, SmsInterceptEntity entity) {
        return context.getString(SmsInterceptEntity.SEND.equals(entity.sendrecv) ? R.string.fg_timeline_sms_sent
                : R.string.fg_timeline_sms, RelationUtils.getSlaveName(user), entity.phonenum);
    }

    public static String buildSmsSummary(Context context, RelationUser user, SmsInterceptEntity entity) {
        return context.getString(R.string.fg_timeline_sms_summary, entity.phonenum);
    }
}
