/*
 * Timeline entry for an intercepted phone call. The constructor parses the JSON held in the
 * relation flags' imei field into a PhoneInterceptEntity, and every getter builds its text from
 * that entity. The subtitle names the slave and the number's tag as an answered or placed call.
 * The description gives the number and a formatted duration, with a colored high-risk prefix at
 * notice level 3 or above. The builders are static and take context, user and entity as arguments.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.entity.RelationFlags;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.entity.PhoneInterceptEntity;
import com.meizu.sceneinfo.R;

public class PhoneInterceptTimelineItem extends BlacklistTimelineItem {
    private PhoneInterceptEntity entity;

    public PhoneInterceptTimelineItem(TimelineContext timelineContext, RelationFlags relationFlags) {
        super(timelineContext, relationFlags);
        // Parsed once per item; the getters reuse this entity instead of reparsing.
        this.entity = JSON.parseObject(relationFlags.imei, PhoneInterceptEntity.class);
    }

    /**
     * Picks the shortest format. 3725 s gives 1 hour with remainder 125, so format3 with 1, 2 and
     * 5. 125 s gives format2 with 2 and 5, and 45 s gives format1 with 45.
     */
    private static String formatDuration(Context context, long totalSeconds) {
        long hours = totalSeconds / 3600;
        long remainder = totalSeconds % 3600;
        long minutes = remainder / 60;
        long seconds = remainder % 60;
        return hours > 0 ? context.getString(R.string.fg_duration_format3, Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)) : minutes > 0 ? context.getString(R.string.fg_duration_format2, Long.valueOf(minutes), Long.valueOf(seconds)) : context.getString(R.string.fg_duration_format1, Long.valueOf(seconds));
    }

    public static String buildCallSummary(Context context, RelationUser relationUser, PhoneInterceptEntity phoneInterceptEntity) {
        // Only BEHAVIOR_INCOMING uses the answer wording; every other behavior value gets the call
        // wording.
        return phoneInterceptEntity.phoneConfig.behavior.intValue() == PhoneInterceptEntity.BEHAVIOR_INCOMING ? context.getString(R.string.fg_timeline_answer2, phoneInterceptEntity.number, formatDuration(context, phoneInterceptEntity.duration)) : context.getString(R.string.fg_timeline_call2, phoneInterceptEntity.number, formatDuration(context, phoneInterceptEntity.duration));
    }

    public static String buildCallTitle(Context context, RelationUser relationUser, PhoneInterceptEntity phoneInterceptEntity) {
        String slaveName = RelationUtils.getSlaveName(relationUser);
        String dialerTag = context.getString(R.string.fg_timeline_tag_dialer);
        // The dialer tag is appended only when the tag does not already end with it, so it never
        // appears twice.
        String tag = phoneInterceptEntity.tag.endsWith(dialerTag) ? phoneInterceptEntity.tag : phoneInterceptEntity.tag + dialerTag;
        if (phoneInterceptEntity.phoneConfig.behavior.intValue() == PhoneInterceptEntity.BEHAVIOR_INCOMING) {
            return context.getString(R.string.fg_timeline_answer, slaveName, tag);
        }
        return context.getString(R.string.fg_timeline_call, slaveName, tag);
    }

    @Override
    public CharSequence getDescription() {
        CharSequence charSequence;
        String buildCallSummary = buildCallSummary(getContext(), getRelationUser(), this.entity);
        int intValue = this.entity.phoneConfig.noticeLevel.intValue();
        // Notice levels 3 and above count as high risk.
        if (intValue >= 3) {
            // High-risk calls get a red prefix
            String string = getContext().getString(R.string.fg_timeline_high_risk);
            // The span covers only the prefix, from 0 to its length. -65536 is opaque red
            // (0xFFFF0000), and flag 17 is SPAN_INCLUSIVE_EXCLUSIVE.
            charSequence = new SpannableString(string + buildCallSummary);
            ((Spannable) charSequence).setSpan(new ForegroundColorSpan(-65536), 0, string.length(), 17);
        } else {
            charSequence = buildCallSummary;
        }
        return charSequence;
    }

    @Override
    public CharSequence getSubtitle() {
        return buildCallTitle(getContext(), getRelationUser(), this.entity);
    }

    @Override
    public int getIconRes() {
        return R.drawable.fg_timeline_phone;
    }
}
