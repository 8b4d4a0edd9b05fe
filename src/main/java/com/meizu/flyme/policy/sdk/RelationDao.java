package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.RelationUser;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * DAO of table Relation, read joined with the local user each relation belongs to
 * ({@link RelationUser}). Soft-deleted relations (isDeleted) are left out of every read.
 */
public class RelationDao {
    private static final String USERS = "SELECT r.`id` AS id, r.`userId` AS userId, u.`role` AS role, u.`phone` AS phone,"
            + " u.`imsi` AS imsi, u.`imei` AS imei, r.`phone` AS relationPhone, r.`imsi` AS relationImsi,"
            + " r.`imei` AS relationImei, r.`lmodify` AS lastModify, r.`postTime` AS postTime, r.`status` AS status,"
            + " r.`watchDays` AS watchDays, r.`type` AS type, r.`mark` AS mark, r.`sDeviceType` AS sDeviceType,"
            + " r.`isTrack` AS isTrack, r.`flymeVersion` AS flymeVersion, r.`appVersion` AS appVersion,"
            + " r.`lastAppVersion` AS lastAppVersion, r.`masterRoleType` AS masterRoleType,"
            + " r.`masterRoleName` AS masterRoleName, r.`slaveRoleName` AS slaveRoleName, r.`isDeleted` AS isDeleted"
            + " FROM `Relation` r INNER JOIN `User` u ON u.`id` = r.`userId` WHERE r.`isDeleted` = 0";
    private static final String RELATIONS = "SELECT `id` AS recordId, `userId`, `lmodify` AS lastModify, `postTime`, `imsi`, `imei`,"
            + " `phone`, `status`, `watchDays`, `type`, `mark`, `sDeviceType`, `isTrack`, `flymeVersion`, `appVersion`,"
            + " `lastAppVersion` AS flags, `masterRoleType`, `masterRoleName`, `slaveRoleName`, `isDeleted` FROM `Relation`";
    private static final String[] TABLES = {"Relation", "User"};
    private final RoomDatabase db;

    public RelationDao(RoomDatabase db) {
        this.db = db;
    }

    private List<RelationUser> users(String where, Object... args) {
        List<RelationUser> users = DaoSupport.list(db, RelationUser.class, USERS + where, args);
        for (RelationUser user : users) {
            user.fill();
        }
        return users;
    }

    private RelationUser user(String where, Object... args) {
        List<RelationUser> users = users(where + " LIMIT 1", args);
        return users.isEmpty() ? null : users.get(0);
    }

    /** Every relation of every local user, in relation id order. */
    public List<RelationUser> loadRelationUsers() {
        return users(" ORDER BY r.`id`");
    }

    public Observable<List<RelationUser>> observeRelationUsers() {
        return DaoSupport.observe(db, TABLES, this::loadRelationUsers);
    }

    public Observable<List<RelationUser>> observeRelations() {
        return observeRelationUsers();
    }

    public Single<List<RelationUser>> getRelations() {
        return getRelationUsers();
    }

    public Single<List<RelationUser>> getRelationUsers() {
        return Single.fromCallable(this::loadRelationUsers);
    }

    public Single<List<RelationUser>> queryUsers() {
        return getRelationUsers();
    }

    public LiveData<List<RelationUser>> getAllRelationUsers() {
        return DaoSupport.live(db, TABLES, this::loadRelationUsers);
    }

    public RelationUser getRelationUser(long relationId) {
        return user(" AND r.`id` = ?", relationId);
    }

    public RelationUser getByRelationId(long relationId) {
        return getRelationUser(relationId);
    }

    public RelationUser getUserById(long relationId) {
        return getRelationUser(relationId);
    }

    public RelationUser findById(long relationId) {
        return getRelationUser(relationId);
    }

    public RelationUser findUser(long relationId) {
        return getRelationUser(relationId);
    }

    public LiveData<List<RelationUser>> observeAll() {
        return getAllRelationUsers();
    }

    public LiveData<RelationUser> observeById(long relationId) {
        return getRelationUserById(relationId);
    }

    public LiveData<RelationUser> observeUser(long relationId) {
        return getRelationUserById(relationId);
    }

    public LiveData<RelationUser> loadUser(long relationId) {
        return getRelationUserById(relationId);
    }

    /** Emits null while the relation is not (or no longer) stored. */
    public LiveData<RelationUser> getRelationUserById(long relationId) {
        return DaoSupport.live(db, TABLES, () -> getRelationUser(relationId));
    }

    /** The relation of local user userId whose other side has the given phone (or the other one, if not empty). */
    public RelationUser findByPhone(long userId, String phone, String otherPhone) {
        return user(" AND r.`userId` = ? AND (r.`phone` = ? OR (? <> '' AND r.`phone` = ?))", userId, phone, otherPhone, otherPhone);
    }

    /** Same, matching the phone by a LIKE pattern (e.g. "%" + the last digits). */
    public RelationUser findByPhoneSuffix(long userId, String pattern) {
        return user(" AND r.`userId` = ? AND r.`phone` LIKE ?", userId, pattern);
    }

    /**
     * The relations in which a local user is the guardian: a guardian's phone accepts no invite to
     * be guarded (the invite link then shows the first of them on the error screen).
     */
    public Single<List<RelationUser>> getBlackList() {
        return Single.fromCallable(() -> users(" AND u.`role` = 1 ORDER BY r.`id`"));
    }

    /** The relations in which the local user userId is the guardian. */
    public Single<List<RelationUser>> findSlaveUsers(long userId) {
        return Single.fromCallable(() -> users(" AND r.`userId` = ? AND u.`role` = 1 ORDER BY r.`id`", userId));
    }

    /** The relation of the local user with phone masterPhone to the device salveId (its imei). */
    public RelationUser findByMasterAndSalve(String masterPhone, String salveId) {
        return user(" AND u.`phone` = ? AND r.`imei` = ?", masterPhone, salveId);
    }

    /** The relation of the local user with phone masterPhone to the phone salvePhone. */
    public RelationUser findByMasterAndSalvePhone(String masterPhone, String salvePhone) {
        return user(" AND u.`phone` = ? AND r.`phone` = ?", masterPhone, salvePhone);
    }

    public Relation findRelation(long relationId) {
        return DaoSupport.first(db, Relation.class, RELATIONS + " WHERE `id` = ? AND `isDeleted` = 0", relationId);
    }

    public List<Relation> getRelationsByUserId(long userId) {
        return DaoSupport.list(db, Relation.class, RELATIONS + " WHERE `userId` = ? AND `isDeleted` = 0 ORDER BY `id`", userId);
    }

    /** Stores (or replaces) relation rows, as read from the server. */
    public void insertAll(List<Relation> relations) {
        db.beginTransaction();
        try {
            for (Relation r : relations) {
                DaoSupport.insert(db, "INSERT OR REPLACE INTO `Relation` (`id`,`userId`,`lmodify`,`postTime`,`imsi`,`imei`,`phone`,`status`,`watchDays`,`type`,`mark`,`sDeviceType`,`isTrack`,`flymeVersion`,`appVersion`,`lastAppVersion`,`masterRoleType`,`masterRoleName`,`slaveRoleName`,`isDeleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        r.recordId, r.userId, r.lastModify, r.postTime, r.imsi, r.imei, r.phone, r.status, r.watchDays, r.type, r.mark,
                        r.sDeviceType, r.isTrack, r.flymeVersion, r.appVersion, r.flags, r.masterRoleType, r.masterRoleName, r.slaveRoleName, r.isDeleted);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int deleteByRelationId(long relationId) {
        return DaoSupport.update(db, "DELETE FROM `Relation` WHERE `id` = ?", relationId);
    }

    public int deleteById(long relationId) {
        return deleteByRelationId(relationId);
    }

    public int removeUpload(long relationId) {
        return deleteByRelationId(relationId);
    }

    public int updateLocationSwitch(long relationId, boolean on) {
        return DaoSupport.update(db, "UPDATE `Relation` SET `isTrack` = ? WHERE `id` = ?", on, relationId);
    }

    /** Marks the relation as changed here (its lmodify becomes now), so its observers reload it. */
    public int markUpdated(long relationId) {
        return DaoSupport.update(db, "UPDATE `Relation` SET `lmodify` = ? WHERE `id` = ?", System.currentTimeMillis(), relationId);
    }
}
