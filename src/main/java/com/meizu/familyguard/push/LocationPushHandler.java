package com.meizu.familyguard.push;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.TimedSwitch;
import com.meizu.familyguard.net.entity.LocationGeoFenceEntity;
import com.meizu.familyguard.service.LocationService;
import com.meizu.flyme.policy.sdk.LocationGeoFenceDao;
import com.meizu.flyme.policy.sdk.PushMessageHandler;

import java.util.Collections;
import java.util.List;

/**
 * Location messages of a relation. On the child's phone: the guardian asks for a fix (130), turns
 * the trace on or off (131), or adds (1), changes (2) or removes (3) a fence (134). On the
 * guardian's phone: a fix the child reported (139) and the child's entering (93) or leaving (94) a
 * fence, kept as the relation's last fence event for the notifications.
 */
public final class LocationPushHandler implements PushMessageHandler {
    public static final int TYPE_LOCATION_REQUEST = 130;
    public static final int TYPE_LOCATION_SWITCH = 131;
    public static final int TYPE_FENCE = 134;
    public static final int TYPE_FENCE_IN = 93;
    public static final int TYPE_FENCE_OUT = 94;
    public static final int TYPE_LOCATION = 139;

    public static boolean handles(int type) {
        return type == TYPE_LOCATION_REQUEST || type == TYPE_LOCATION_SWITCH || type == TYPE_FENCE
                || type == TYPE_LOCATION || type == TYPE_FENCE_IN || type == TYPE_FENCE_OUT;
    }

    @Override
    public void handlePush(int type, String message) {
        PushContentEntity entity = JSON.parseObject(message, PushContentEntity.class);
        RelationUser relation = findRelationUser(entity);
        if (relation == null) {
            return;
        }
        JSONObject content = entity.content == null ? new JSONObject() : JSON.parseObject(entity.content);
        if (type == TYPE_LOCATION_REQUEST) {
            LocationService.requestOnce();
        } else if (type == TYPE_LOCATION_SWITCH) {
            if (content.getBooleanValue("open")) {
                LocationService.startContinuous();
            } else {
                LocationService.stop();
            }
        } else if (type == TYPE_LOCATION) {
            LocationContent location = content.toJavaObject(LocationContent.class);
            location.relationId = relation.id;
            FamilyGuardDatabase.getInstance().getLocationContentDao().insertAll(Collections.singletonList(location));
        } else if (type == TYPE_FENCE) {
            onFence(relation, content.getIntValue("type"), content.getObject("fence", LocationGeoFenceEntity.class));
        } else {
            // The child's in/out event; the content is the fence.
            TimedSwitch event = new TimedSwitch();
            event.id = relation.id;
            event.relationId = content.getLongValue("id");
            event.time = entity.id;
            event.type = type;
            FamilyGuardDatabase.getInstance().getGeoFenceNotifyDao().insert(event);
        }
    }

    private static void onFence(RelationUser relation, int type, LocationGeoFenceEntity fence) {
        LocationGeoFenceDao dao = FamilyGuardDatabase.getInstance().getLocationGeoFenceDao();
        List<LocationGeoFence> stored = dao.findByServerId(fence.id);
        LocationGeoFence local = stored.isEmpty() ? new LocationGeoFence() : stored.get(0);
        if (type == 3) {
            if (local.id != null) {
                dao.deleteById(local.id);
            }
            return;
        }
        local.serverId = fence.id;
        local.relationId = relation.id;
        local.name = fence.name;
        local.latitude = Double.parseDouble(fence.latitude);
        local.longitude = Double.parseDouble(fence.longitude);
        local.radius = fence.radius;
        local.address = fence.address;
        local.enable = fence.enable == 1;
        local.serialNumber = fence.serialNumber;
        local.version = fence.version;
        local.createTime = fence.createTime;
        local.updateTime = fence.updateTime;
        dao.insert(local);
    }
}
