package com.meizu.familyguard.push;

import android.app.PendingIntent;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationBase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.TimedValue;
import com.meizu.familyguard.notify.NotifyHelper;
import com.meizu.familyguard.notify.NotifyStatusHelper;
import com.meizu.familyguard.remote.RemoteSupportUtils;
import com.meizu.familyguard.ui.timeline.entity.OperationEntity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.PushMessageHandler;
import com.meizu.sceneinfo.R;

/**
 * Answers between the two sides of a relation. An operation (135) on the child's phone: the
 * guardian asks for limit management (operation 0; accept 30 / refuse 31 answer it), or answers
 * the child's quit request (with the event id: 1 accepted, 0 refused). On the guardian's phone:
 * the child's answer to limit management (1 granted, 0 refused), kept as the relation's limit
 * switch. A remote-support room (136) the other side opened: tapping the notice starts the
 * remote-assistance app with the room.
 */
public final class OperationPushHandler implements PushMessageHandler {
    public static final int TYPE_OPERATION = 135;
    public static final int TYPE_REMOTE = 136;

    public static boolean handles(int type) {
        return type == TYPE_OPERATION || type == TYPE_REMOTE;
    }

    @Override
    public void handlePush(int type, String message) {
        PushContentEntity entity = JSON.parseObject(message, PushContentEntity.class);
        RelationUser relation = findRelationUser(entity);
        if (relation == null) {
            return;
        }
        Context context = AppContextHolder.getContext();
        if (type == TYPE_REMOTE) {
            boolean guardian = RelationUtils.isGuardian(relation);
            PendingIntent start = PendingIntent.getActivity(context, NotifyHelper.generateRequestCode(),
                    RemoteSupportUtils.buildRemoteIntent(guardian, entity.content),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String name = guardian ? com.meizu.familyguard.ui.common.RelationUtils.getSlaveName(relation)
                    : com.meizu.familyguard.ui.common.RelationUtils.getMasterName(relation);
            NotifyHelper.notifyRemoteSupport(context, context.getString(R.string.fg_remote_support),
                    context.getString(R.string.fg_remote_notify_desc, name), start, context.getString(R.string.fg_notify_action_open_app));
            return;
        }
        JSONObject content = JSON.parseObject(entity.content);
        int operation = content.getIntValue("operation");
        if (content.containsKey("eventId")) {
            if (operation == OperationEntity.ACCEPT) {
                NotifyHelper.notifyAntiQuitAccepted(context, relation);
            } else {
                NotifyHelper.notifyAntiQuitRefused(context, relation);
            }
        } else if (RelationUtils.isChild(relation)) {
            RelationBase action = new RelationBase();
            action.id = entity.id;
            action.userId = relation.id;
            action.lastModify = entity.createTime;
            NotifyStatusHelper.putNotifyId(action.id, NotifyHelper.notifyLimitPermissionRequest(context, relation, action));
        } else {
            FamilyGuardDatabase.getInstance().getPermissionDao().insertOrUpdate(new TimedValue(relation.id, operation));
            NotifyHelper.notifyLimitPermissionResult(context, relation, operation);
        }
    }
}
