/*
 * Builds a timeline event's subtitle and description from its JSON content. The constructor parses
 * that content into an SmsInterceptEntity once, from the row's imei field, which the Timeline
 * query fills from the content column. The static builders take the context, user and entity
 * directly, so they can also be called without an item.
 */
package com.meizu.flyme.policy.sdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.entity.RelationFlags;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.timeline.entity.SmsInterceptEntity;
import com.meizu.sceneinfo.R;

/**
 * Texts of an SMS the child's phone found risky (timeline type 9), as PhoneInterceptTimelineItem
 * does for calls.
 */
public class SmsInterceptTimelineItem extends BlacklistTimelineItem {
    private final SmsInterceptEntity entity;

    public SmsInterceptTimelineItem(TimelineContext timelineContext, RelationFlags data) {
        super(timelineContext, data);
        // Parsed once here, so every later call to getDescription and getSubtitle reuses the same
        // entity.
        entity = JSON.parseObject(data.imei, SmsInterceptEntity.class);
    }

    @Override
    public CharSequence getDescription() {
        return buildSmsSummary(getContext(), getRelationUser(), entity);
    }

    @Override
    public CharSequence getSubtitle() {
        return buildSmsTitle(getContext(), getRelationUser(), entity);
    }

    @Override
    public int getIconRes() {
        return R.drawable.fg_timeline_phone;
    }

    public static String buildSmsTitle(Context context, RelationUser user, SmsInterceptEntity entity) {
        // The sent string is used when sendrecv equals SEND, and the received one otherwise. Both
        // are formatted with the relation's slave name and the other party's number.
        return context.getString(SmsInterceptEntity.SEND.equals(entity.sendrecv) ? R.string.fg_timeline_sms_sent
                : R.string.fg_timeline_sms, RelationUtils.getSlaveName(user), entity.phonenum);
    }

    public static String buildSmsSummary(Context context, RelationUser user, SmsInterceptEntity entity) {
        // The summary format takes only the number.
        return context.getString(R.string.fg_timeline_sms_summary, entity.phonenum);
    }
}
