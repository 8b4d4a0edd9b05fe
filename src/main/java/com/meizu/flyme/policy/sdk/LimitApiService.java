package com.meizu.flyme.policy.sdk;

import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.net.entity.BlackListEntity;
import com.meizu.familyguard.net.entity.ConfigEntity;
import com.meizu.familyguard.net.entity.FestivalEntity;
import com.meizu.familyguard.net.entity.HealthDataEntity;
import com.meizu.familyguard.net.entity.LocationGeoFenceEntity;
import com.meizu.familyguard.net.entity.PhoneInfoEntity;
import com.meizu.familyguard.net.entity.RelationEntity;
import com.meizu.familyguard.net.entity.TimelineListEntity;
import com.meizu.familyguard.net.entity.TimelineStatEntity;
import com.meizu.familyguard.push.PushContentEntity;
import com.meizu.familyguard.remote.RemoteSupportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every call to the family-guard server. Each one posts its parameters as a JSON body and answers
 * a BaseEntity{code, message, value}; an answer whose code is not 200 fails the stream with a
 * FamilyGuardException carrying the server's code and message. Nothing is sent before the
 * returned stream is subscribed, except for uploadLimits, which sends at once.
 */
public class LimitApiService {
    private static final int CODE_OK = 200;
    private static LimitApiService instance;
    private static String instanceUrl;

    private final Api api;

    private LimitApiService(String baseUrl) {
        HttpClientFactory.init();
        SslConfig config = null;
        try {
            config = SslConfigProvider.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpClientFactory.createClient(config, new ServiceInterceptor("FamilyGuardServer")))
                .addConverterFactory(ConverterFactories.create("FamilyGuardServer"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * One instance per server address; a changed address setting gives a new one.
     */
    public static synchronized LimitApiService getInstance() {
        String url = EnvConfig.getInstance(null).getConfig().getServerUrl() + "v3/";
        if (instance == null || !url.equals(instanceUrl)) {
            instance = new LimitApiService(url);
            instanceUrl = url;
        }
        return instance;
    }

    public static LimitApiService get() {
        return getInstance();
    }

    public static LimitApiService getApi() {
        return getInstance();
    }

    private static <T extends BaseEntity<?>> T verify(T entity) throws FamilyGuardException {
        if (entity == null) {
            throw new FamilyGuardException(0, "empty answer");
        }
        if (entity.code != CODE_OK) {
            throw new FamilyGuardException(entity.code, entity.message);
        }
        return entity;
    }

    private static <T extends BaseEntity<?>> Observable<T> checked(Observable<T> call) {
        return call.map(LimitApiService::verify);
    }

    /**
     * Every call also says what this phone is: its app version code, its Flyme version and whether
     * it can take part in remote assistance (remoteFlag 1). The server hands them to the other side
     * of its relations.
     */
    private static RequestParams.Builder params() {
        return RequestParams.builder().put("appVersion", appVersionCode()).put("flymeVersion", ServiceGate.getVersion())
                .put("remoteFlag", RemoteSupportUtils.isRemoteSupported() ? 1 : 0);
    }

    /** The manifest's versionCode of this app. */
    private static int appVersionCode() {
        android.content.Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // ---- account ----

    /** The server sends a sign-in code to the phone. */
    public Observable<BaseEntity<String>> requestCode(String phone) {
        return checked(api.requestCode(params().put("phone", phone).build()));
    }

    public Observable<BaseEntity<String>> loginBySms(String phone, String code) {
        return checked(api.loginBySms(params().put("phone", phone).put("code", code).build()));
    }

    /** Binds the phone signed in last to this device. */
    public Observable<BaseEntity<String>> bindPhone(String phone) {
        return checked(api.bindPhone(params().put("phone", phone).build()));
    }

    public Observable<BaseEntity<String>> modifyPhone(String code, String oldPhone, String newPhone) {
        return checked(api.modifyPhone(params().put("code", code).put("oldPhone", oldPhone)
                .put("phone", newPhone).build()));
    }

    public Observable<BaseEntity<String>> getPhoneByImsi(String imsi) {
        return checked(api.getPhoneByImsi(params().put("imsi", imsi).build()));
    }

    public Observable<BaseEntity<List<PhoneInfoEntity>>> queryPhoneInfo(Set<String> phones) {
        return checked(api.phoneInfo(params().put("phones", new ArrayList<>(phones)).build()));
    }

    /** Signs the account out on the server (log out). */
    public Flowable<BaseEntity<String>> updateAccount(String phone) {
        return checked(api.updateAccount(params().put("phone", phone).build()))
                .toFlowable(io.reactivex.BackpressureStrategy.BUFFER);
    }

    /** Revokes the privacy consent: signs the account out and drops its data on the server. */
    public Observable<BaseEntity<String>> revoke(String phone) {
        return checked(api.revoke(params().put("phone", phone).build()));
    }

    // ---- relations ----

    /** The guardian links a guarded device whose QR code it scanned. */
    public Observable<BaseEntity<String>> inviteSalve(String masterImsi, String masterPhone, String salveId, String salveImsi,
                                                      String salvePhone, int role, int subType, String childRemark,
                                                      String remark, String extra) {
        return checked(api.inviteSalve(params().put("masterImsi", masterImsi).put("masterPhone", masterPhone)
                .put("salveId", salveId).put("salveImsi", salveImsi).put("salvePhone", salvePhone).put("role", role)
                .put("subType", subType).put("childRemark", childRemark).put("remark", remark).put("extra", extra).build()));
    }

    /** The guardian invites a phone number; the invitee accepts by the link sent to it. */
    public Observable<BaseEntity<String>> inviteSalveByPhone(String masterImsi, String masterPhone, String salveId,
                                                             String salveImsi, String salvePhone, int role, int subType,
                                                             String childRemark, String remark) {
        return checked(api.inviteSalveByPhone(params().put("masterImsi", masterImsi).put("masterPhone", masterPhone)
                .put("salveId", salveId).put("salveImsi", salveImsi).put("salvePhone", salvePhone).put("role", role)
                .put("subType", subType).put("childRemark", childRemark).put("remark", remark).build()));
    }

    /** Sends the invite link of a relation still waiting for its invitee again. */
    public Observable<BaseEntity<String>> inviteAgain(long masterId, long salveId, String masterPhone, String salvePhone,
                                                      String deviceId, int role, int subType, String childRemark, String remark) {
        return checked(api.inviteAgain(params().put("masterId", masterId).put("salveId", salveId)
                .put("masterPhone", masterPhone).put("salvePhone", salvePhone).put("deviceId", deviceId).put("role", role)
                .put("subType", subType).put("childRemark", childRemark).put("remark", remark).build()));
    }

    /** Accepts (or refuses) the invite with the given code on this device. */
    public Observable<BaseEntity<String>> acceptInvitation(boolean accept, String inviteCode, String phone, String imsi,
                                                           String imei, String remark, String extra) {
        return checked(api.acceptInvitation(params().put("accept", accept).put("code", inviteCode)
                .put("phone", phone).put("imsi", imsi).put("imei", imei).put("remark", remark).put("extra", extra).build()));
    }

    /** Every relation the phone is a side of. */
    public Observable<BaseEntity<List<RelationEntity>>> getRelations(String phone) {
        return checked(api.relations(params().put("phone", phone).build()));
    }

    /** The guardian removes a relation. */
    public Observable<BaseEntity<String>> deleteRelation(long masterId, long salveId, String masterPhone, String salvePhone,
                                                         String deviceId, long relationId, String token) {
        return checked(api.deleteRelation(params().put("masterId", masterId).put("salveId", salveId)
                .put("masterPhone", masterPhone).put("salvePhone", salvePhone).put("deviceId", deviceId)
                .put("relationId", relationId).put("token", token).build()));
    }

    /** The guardian changes the role and remarks of a relation. */
    public Observable<BaseEntity<String>> updateRelation(long relationId, String token, int subType, int role, String remark,
                                                         String childRemark) {
        return checked(api.updateRelation(params().put("relationId", relationId).put("token", token)
                .put("subType", subType).put("role", role).put("remark", remark).put("childRemark", childRemark).build()));
    }

    /**
     * The guarded side leaves a relation: at once for an adult, and as a request the guardian
     * answers for a child.
     */
    public Observable<BaseEntity<String>> updateRelation(long masterUid, String masterDeviceId, long slaveUid,
                                                         String slaveDeviceId, String slaveName, long relationId,
                                                         int relationType) {
        return checked(api.updateRelationQuit(params().put("masterUid", masterUid).put("masterDeviceId", masterDeviceId)
                .put("slaveUid", slaveUid).put("slaveDeviceId", slaveDeviceId).put("slaveName", slaveName)
                .put("relationId", relationId).put("relationType", relationType).build()));
    }

    // ---- timeline operations ----

    /** Answers a timeline event (operation 0 only marks it). */
    public Observable<BaseEntity<String>> recordOperation(long relationId, long eventId, int operation) {
        return checked(api.recordOperation(params().put("relationId", relationId).put("eventId", eventId)
                .put("operation", operation).build()));
    }

    public Observable<BaseEntity<String>> sendOperation(long relationId, int operation) {
        return checked(api.sendOperation(params().put("relationId", relationId).put("operation", operation).build()));
    }

    public Observable<BaseEntity<String>> resetOperation(long relationId) {
        return checked(api.resetOperation(params().put("relationId", relationId).build()));
    }

    // ---- location, health, remote support ----

    /** Asks the guarded device for a fresh location fix. */
    public Observable<BaseEntity<String>> requestLocation(long relationId, String deviceKey, String deviceId) {
        return checked(api.requestLocation(params().put("relationId", relationId).put("deviceKey", deviceKey)
                .put("deviceId", deviceId).build()));
    }

    public Observable<BaseEntity<String>> switchLocation(long relationId, boolean open) {
        return checked(api.switchLocation(params().put("relationId", relationId).put("open", open).build()));
    }

    /** The guarded device's fix, passed on to the guardian. */
    public Observable<BaseEntity<String>> reportLocation(long relationId, LocationContent location) {
        return checked(api.reportLocation(params().put("relationId", relationId).put("location", location).build()));
    }

    /** The relation's reported fixes newer than since, newest first. */
    public Observable<BaseEntity<List<LocationContent>>> getLocations(long relationId, long since) {
        return checked(api.locations(params().put("relationId", relationId).put("since", since).build()));
    }

    /**
     * The guardian adds (type 1), changes (2) or removes (3) a geofence of the relation; the guarded
     * phone reports its state for a geofence: in (93), out (94) or none (95).
     */
    public Observable<BaseEntity<String>> updateGeoFence(long relationId, int type, LocationGeoFenceEntity geoFence) {
        return checked(api.updateGeoFence(params().put("relationId", relationId).put("type", type)
                .put("fence", geoFence).build()));
    }

    /** Asks the guarded device to send its usage data. */
    public Observable<BaseEntity<String>> requestHealthData(long relationId) {
        return checked(api.requestHealthData(params().put("relationId", relationId).build()));
    }

    /** The guarded device's usage, battery and apps, passed on to the guardian. */
    public Observable<BaseEntity<String>> reportHealthData(long relationId, HealthDataEntity data) {
        return checked(api.reportHealthData(params().put("relationId", relationId).put("data", data).build()));
    }

    /** A room id through which both sides of the relation meet for remote support. */
    public Observable<BaseEntity<String>> acquireForwardingRoomId(RelationUser relationUser, String data) {
        return checked(api.acquireForwardingRoomId(params().put("relationId", relationUser.id).put("data", data).build()));
    }

    // ---- config, festival, timeline ----

    public Observable<BaseEntity<ConfigEntity>> getConfig(long lastModify) {
        return checked(api.config(params().put("lastModify", lastModify).build()));
    }

    public Observable<BaseEntity<FestivalEntity>> getFestival() {
        return checked(api.festival(params().build()));
    }

    public Observable<BaseEntity<TimelineStatEntity>> getTimelineStat(long relationId) {
        return checked(api.timelineStat(params().put("relationId", relationId).build()));
    }

    /** The newest page of the relation's timeline events created at or before start (0: the newest), oldest first. */
    public Observable<BaseEntity<TimelineListEntity>> getTimeline(long relationId, long start) {
        return checked(api.timeline(params().put("relationId", relationId).put("start", start).build()));
    }

    /** Adds an event of the given type to the relation's timeline. */
    public Observable<BaseEntity<String>> upload(long relationId, int type, String data) {
        return checked(api.upload(params().put("relationId", relationId).put("type", type)
                .put("content", data).build()));
    }

    // ---- blacklist ----

    public Observable<BaseEntity<List<BlackListEntity>>> getBlackList(long relationId, long since) {
        return checked(api.blackList(params().put("relationId", relationId).put("since", since).build()));
    }

    public Observable<BaseEntity<Object>> addBlackList(long relationId, String phone) {
        return checked(api.addBlackList(params().put("relationId", relationId).put("phone", phone).build()));
    }

    public Observable<BaseEntity<Object>> removeBlackList(long relationId, String phone) {
        return checked(api.removeBlackList(params().put("relationId", relationId).put("phone", phone).build()));
    }

    // ---- limits ----

    /** The relation's stored limits, as a message whose content is the limits JSON. */
    public Observable<BaseEntity<PushContentEntity>> fetchLimits(long relationId) {
        return checked(api.limits(params().put("relationId", relationId).build()));
    }

    /** 1 when the guardian manages this relation's limits. */
    public Observable<BaseEntity<Integer>> fetchLimitSwitch(long relationId) {
        return checked(api.limitSwitch(params().put("relationId", relationId).build()));
    }

    /** Sends this device's limits of the relation now and answers the server's reply. */
    public BaseEntity<String> uploadLimits(long relationId, String json) {
        return checked(api.uploadLimits(params().put("relationId", relationId).put("limits", json).build()))
                .blockingFirst();
    }

    /** The guardian sends the limits it set for the relation. */
    public Flowable<BaseEntity<String>> fetchLimit(long relationId, String json) {
        return checked(api.uploadLimits(params().put("relationId", relationId).put("limits", json).build()))
                .toFlowable(io.reactivex.BackpressureStrategy.BUFFER);
    }

    /** Same as fetchLimit, from the per-app limit screen. */
    public Flowable<BaseEntity<String>> fetchPackageLimit(long relationId, String json) {
        return fetchLimit(relationId, json);
    }

    /** The Retrofit calls; paths are relative to the base URL's v3/. */
    interface Api {
        @POST("account/code")
        Observable<BaseEntity<String>> requestCode(@Body RequestParams body);

        @POST("account/login")
        Observable<BaseEntity<String>> loginBySms(@Body RequestParams body);

        @POST("account/bind")
        Observable<BaseEntity<String>> bindPhone(@Body RequestParams body);

        @POST("account/modify")
        Observable<BaseEntity<String>> modifyPhone(@Body RequestParams body);

        @POST("account/phone")
        Observable<BaseEntity<String>> getPhoneByImsi(@Body RequestParams body);

        @POST("account/logout")
        Observable<BaseEntity<String>> updateAccount(@Body RequestParams body);

        @POST("account/revoke")
        Observable<BaseEntity<String>> revoke(@Body RequestParams body);

        @POST("relation/invite")
        Observable<BaseEntity<String>> inviteSalve(@Body RequestParams body);

        @POST("relation/invitePhone")
        Observable<BaseEntity<String>> inviteSalveByPhone(@Body RequestParams body);

        @POST("relation/inviteAgain")
        Observable<BaseEntity<String>> inviteAgain(@Body RequestParams body);

        @POST("relation/accept")
        Observable<BaseEntity<String>> acceptInvitation(@Body RequestParams body);

        @POST("relation/delete")
        Observable<BaseEntity<String>> deleteRelation(@Body RequestParams body);

        @POST("relation/update")
        Observable<BaseEntity<String>> updateRelation(@Body RequestParams body);

        @POST("relation/quit")
        Observable<BaseEntity<String>> updateRelationQuit(@Body RequestParams body);

        @POST("operation/record")
        Observable<BaseEntity<String>> recordOperation(@Body RequestParams body);

        @POST("operation/send")
        Observable<BaseEntity<String>> sendOperation(@Body RequestParams body);

        @POST("operation/reset")
        Observable<BaseEntity<String>> resetOperation(@Body RequestParams body);

        @POST("location/request")
        Observable<BaseEntity<String>> requestLocation(@Body RequestParams body);

        @POST("location/switch")
        Observable<BaseEntity<String>> switchLocation(@Body RequestParams body);

        @POST("location/report")
        Observable<BaseEntity<String>> reportLocation(@Body RequestParams body);

        @POST("location/list")
        Observable<BaseEntity<List<LocationContent>>> locations(@Body RequestParams body);

        @POST("location/fence")
        Observable<BaseEntity<String>> updateGeoFence(@Body RequestParams body);

        @POST("health/request")
        Observable<BaseEntity<String>> requestHealthData(@Body RequestParams body);

        @POST("health/report")
        Observable<BaseEntity<String>> reportHealthData(@Body RequestParams body);

        @POST("remote/room")
        Observable<BaseEntity<String>> acquireForwardingRoomId(@Body RequestParams body);

        @POST("timeline/upload")
        Observable<BaseEntity<String>> upload(@Body RequestParams body);

        @POST("blacklist/add")
        Observable<BaseEntity<Object>> addBlackList(@Body RequestParams body);

        @POST("blacklist/remove")
        Observable<BaseEntity<Object>> removeBlackList(@Body RequestParams body);

        @POST("limit/upload")
        Observable<BaseEntity<String>> uploadLimits(@Body RequestParams body);

        @POST("account/phoneInfo")
        Observable<BaseEntity<List<PhoneInfoEntity>>> phoneInfo(@Body RequestParams body);

        @POST("relation/list")
        Observable<BaseEntity<List<RelationEntity>>> relations(@Body RequestParams body);

        @POST("config")
        Observable<BaseEntity<ConfigEntity>> config(@Body RequestParams body);

        @POST("festival")
        Observable<BaseEntity<FestivalEntity>> festival(@Body RequestParams body);

        @POST("timeline/stat")
        Observable<BaseEntity<TimelineStatEntity>> timelineStat(@Body RequestParams body);

        @POST("timeline/list")
        Observable<BaseEntity<TimelineListEntity>> timeline(@Body RequestParams body);

        @POST("blacklist/list")
        Observable<BaseEntity<List<BlackListEntity>>> blackList(@Body RequestParams body);

        @POST("limit/get")
        Observable<BaseEntity<PushContentEntity>> limits(@Body RequestParams body);

        @POST("limit/switch")
        Observable<BaseEntity<Integer>> limitSwitch(@Body RequestParams body);
    }
}
