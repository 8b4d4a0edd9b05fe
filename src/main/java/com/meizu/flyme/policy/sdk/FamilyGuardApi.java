/*
 * Declares the service's remote operations as one interface, where every method returns an ApiCall
 * whose BaseEntity payload type names what the call yields, and String is the payload wherever no
 * structured type is declared. Most operations are keyed by a long relationId, while account-level
 * calls such as login, registerUser and getRelations take a phone number instead. Geofence calls
 * mix two types: the database entity LocationGeoFence goes into add, create and delete, while the
 * network entity LocationGeoFenceEntity comes back from them and is the input to updateGeoFence.
 */
package com.meizu.flyme.policy.sdk;

import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.net.entity.AppIconURLEntityV2;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.BlackListEntity;
import com.meizu.familyguard.net.entity.ConfigEntity;
import com.meizu.familyguard.net.entity.FestivalEntity;
import com.meizu.familyguard.net.entity.LimitPermissionEntity;
import com.meizu.familyguard.net.entity.LocationConfigEntity;
import com.meizu.familyguard.net.entity.LocationContentEntity;
import com.meizu.familyguard.net.entity.LocationGeoFenceEntity;
import com.meizu.familyguard.net.entity.LocationListEntity;
import com.meizu.familyguard.net.entity.PhoneInfoEntity;
import com.meizu.familyguard.net.entity.RelationEntity;
import com.meizu.familyguard.net.entity.TimelineListEntity;
import com.meizu.familyguard.net.entity.TimelineStatEntity;
import com.meizu.familyguard.push.PushContentEntity;

import java.util.List;
import java.util.Set;

public interface FamilyGuardApi {

    ApiCall<BaseEntity<PushContentEntity>> getPushContent(long relationId);

    /**
     * Unlike add, create and delete, this takes the network form of the fence, with type passed
     * alongside it as a plain int.
     */
    ApiCall<BaseEntity<String>> updateGeoFence(long relationId, int type, LocationGeoFenceEntity geoFence);

    ApiCall<BaseEntity<List<BlackListEntity>>> getBlackList(long relationId, long pushInfo);

    /**
     * Shares its first eight device parameters with createRelation and bindDevice; the two
     * trailing strings carry the push registration.
     */
    ApiCall<BaseEntity<String>> registerDevice(String imei, String brand, String model, String osVersion, String familyguardVersion, int screenWidth, int screenHeight, String phone, String pushId, String pushChannel);

    ApiCall<BaseEntity<LimitPermissionEntity>> getLimitPermission(long relationId);

    ApiCall<BaseEntity<String>> updatePushInfo(long relationId, String pushId);

    /**
     * Package names go in as a List, so their order and any duplicates are sent as given; the
     * result is one entity, not a list.
     */
    ApiCall<BaseEntity<AppIconURLEntityV2>> getAppIcons(List<String> packageNames, long relationId);

    ApiCall<BaseEntity<List<LocationGeoFenceEntity>>> getGeoFenceList(long relationId);

    /**
     * Takes a Set, so each phone number appears at most once per request.
     */
    ApiCall<BaseEntity<List<PhoneInfoEntity>>> getPhoneInfos(Set<String> phones);

    ApiCall<BaseEntity<String>> updateDeviceName(long relationId, String name);

    ApiCall<BaseEntity<String>> updateRelation(RelationUser relationUser, String name);

    ApiCall<BaseEntity<String>> updateRelationType(int type, long relationId);

    /**
     * The only call with an Integer payload.
     */
    ApiCall<BaseEntity<Integer>> getUnreadCount(long relationId);

    ApiCall<BaseEntity<String>> setNotify(long relationId, boolean noMessage);

    ApiCall<BaseEntity<LocationConfigEntity>> updateLocationConfig(long relationId, String imei, LocationContentEntity content);

    ApiCall<BaseEntity<String>> checkVersion(String text);

    ApiCall<BaseEntity<String>> setRelationPhone(long relationId, String phone);

    ApiCall<BaseEntity<String>> getRelationNameByPhone(String phone, String nickName);

    /**
     * The long timestamp is sent as given, so the caller chooses its unit.
     */
    ApiCall<BaseEntity<TimelineListEntity>> getTimeline(long relationId, long timestamp);

    ApiCall<BaseEntity<String>> setDeviceStatus(long relationId, int status);

    /**
     * Same device parameters as registerDevice, ending with parentName instead of the push fields.
     */
    ApiCall<BaseEntity<String>> createRelation(String imei, String brand, String model, String osVersion, String familyguardVersion, int screenWidth, int screenHeight, String phone, String parentName);

    /**
     * Every setting except the boolean netHost is sent as a String, so any number formatting
     * happens at the caller.
     */
    ApiCall<BaseEntity<String>> updateSettings(boolean netHost, String imei, String instant, String hearts, String pendTime, String belNum, String selfNum);

    ApiCall<BaseEntity<String>> updateLocation(long relationId, int status, String friendSwitch);

    /**
     * Takes a path string rather than a relationId, as getUserInfo does.
     */
    ApiCall<BaseEntity<String>> getAuthStatus(String path);

    /**
     * Has the same signature as createGeoFence; both return the stored fence as the network
     * entity.
     */
    ApiCall<BaseEntity<LocationGeoFenceEntity>> addGeoFence(LocationGeoFence geoFence);

    ApiCall<BaseEntity<String>> getMemberInfo(long relationId);

    ApiCall<BaseEntity<ConfigEntity>> getConfig(long relationId);

    ApiCall<BaseEntity<String>> login(String phone, String password, String smsCode);

    ApiCall<BaseEntity<LocationGeoFenceEntity>> createGeoFence(LocationGeoFence geoFence);

    ApiCall<BaseEntity<PushContentEntity>> getPendingPush(long relationId);

    ApiCall<BaseEntity<LocationConfigEntity>> getLocationConfig(long relationId, String imei, String belNum);

    ApiCall<BaseEntity<TimelineStatEntity>> getTimelineStat(long relationId);

    ApiCall<BaseEntity<String>> deleteRelation(RelationUser relationUser, String phone);

    ApiCall<BaseEntity<String>> getRouteStat(long relationId, long timestamp, int type);

    ApiCall<BaseEntity<List<RelationEntity>>> getRelations(String phone);

    ApiCall<BaseEntity<String>> setRelationName(long relationId, String name);

    ApiCall<BaseEntity<String>> deleteGeoFence(LocationGeoFence geoFence);

    /**
     * Looks fences up by the familyGuardThirdId string instead of by relationId, unlike
     * getGeoFenceList.
     */
    ApiCall<BaseEntity<List<LocationGeoFenceEntity>>> getGeoFences(String familyGuardThirdId);

    ApiCall<BaseEntity<String>> registerUser(String phone, String password, String smsCode, String nickName, String avatar, long birthday, int gender);

    /**
     * The only call with no parameters.
     */
    ApiCall<BaseEntity<FestivalEntity>> getFestival();

    ApiCall<BaseEntity<String>> getUserInfo(String path);

    /**
     * Latitude and longitude are ints, so coordinates must be converted to whole numbers before
     * the call.
     */
    ApiCall<BaseEntity<String>> reportLocation(long relationId, int locType, int latitude, int longitude, String status, String address);

    /**
     * types is varargs, so callers may pass no type codes, which sends an empty array, or any
     * number of them.
     */
    ApiCall<BaseEntity<List<LocationListEntity>>> getLocations(long relationId, long timestamp, int... types);

    ApiCall<BaseEntity<String>> submitFeedback(String content);

    /**
     * Same device parameters as registerDevice, ending with belongNum.
     */
    ApiCall<BaseEntity<String>> bindDevice(String imei, String brand, String model, String osVersion, String familyguardVersion, int screenWidth, int screenHeight, String phone, String belongNum);

    /**
     * Has the same phone-keyed shape as getRelations and also returns a list of RelationEntity.
     */
    ApiCall<BaseEntity<List<RelationEntity>>> getPendingRelations(String phone);
}
