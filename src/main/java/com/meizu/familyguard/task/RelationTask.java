package com.meizu.familyguard.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.net.entity.RelationEntity;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.RelationDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads every relation of the stored accounts from the server and replaces the local users'
 * Relation rows with them. A signed-in account (status 1) is always read; a login run
 * ({@link #KEY_LOGIN}) also reads the accounts still waiting for their state (status 0), so the
 * caller can decide which of them is signed in. Accounts signed out (status -1) are skipped.
 * The result holds one entry per account read, in account order.
 */
public class RelationTask implements TaskRunnable<List<RelationTask.UserRelation>> {
    private static final String TAG = "RelationTask";
    static final String KEY_LOGIN = "keyLogin";

    /** One account and the relations the server keeps for it. */
    public static class UserRelation {
        public Account account;
        public List<RelationEntity> relations;

        public UserRelation(Account account, List<RelationEntity> relations) {
            this.account = account;
            this.relations = relations;
        }
    }

    /** The number of accounts that have at least one relation. */
    public static int countRelationsWithData(List<UserRelation> list) {
        int count = 0;
        if (list != null) {
            for (UserRelation item : list) {
                if (item.relations != null && !item.relations.isEmpty()) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Adds the relations of the second result to the first. */
    public static void mergeRelations(UserRelation into, UserRelation from) {
        if (from == null || from.relations == null) {
            return;
        }
        if (into.relations == null) {
            into.relations = new ArrayList<>();
        }
        into.relations.addAll(from.relations);
    }

    static Bundle loginBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_LOGIN, true);
        return bundle;
    }

    @Override
    public List<UserRelation> run(Bundle extra) throws Exception {
        boolean login = extra != null && extra.getBoolean(KEY_LOGIN, false);
        List<UserRelation> result = new ArrayList<>();
        for (Account account : FamilyGuardDatabase.getInstance().getAccountDao().listAll()) {
            if (account.status == 1 || (login && account.status == 0)) {
                // An account without a phone (the device's own) gets the relations the device is guarded in.
                List<RelationEntity> relations = LimitApiService.get().getRelations(account.phone).blockingSingle().value;
                result.add(new UserRelation(account, relations != null ? relations : new ArrayList<>()));
            }
        }
        FamilyGuardDatabase.getInstance().runInTransaction(() -> {
            for (UserRelation item : result) {
                store(item);
            }
        });
        AppLog.info(TAG, "relations of " + result.size() + " accounts, with data: " + countRelationsWithData(result));
        return result;
    }

    /**
     * The guardian side is the user with the account's phone (role 1), the guarded side the user
     * with the device IMEI (role 0). A relation the server no longer has is deleted.
     */
    private void store(UserRelation item) {
        Account account = item.account;
        RelationDao relationDao = FamilyGuardDatabase.getInstance().getRelationDao();
        List<Relation> rows = new ArrayList<>();
        Map<Long, Relation> kept = new HashMap<>();
        User guardian = TextUtils.isEmpty(account.phone) ? null : findOrCreateUser(account, 1);
        User child = null;
        for (RelationEntity entity : item.relations) {
            boolean isMaster = account.phone != null && account.phone.equals(entity.masterPhone);
            if (!isMaster && child == null) {
                child = findOrCreateUser(account, 0);
            }
            Relation row = new Relation();
            row.recordId = entity.relationId;
            row.userId = isMaster ? guardian.id : child.id;
            row.phone = isMaster ? entity.salvePhone : entity.masterPhone;
            row.imsi = isMaster ? entity.salveImsi : entity.masterImsi;
            row.imei = isMaster ? entity.salveImei : entity.masterImei;
            row.status = entity.status;
            row.type = entity.role;
            row.mark = entity.subType;
            row.slaveRoleName = entity.childRemark;
            row.masterRoleName = entity.remark;
            row.masterRoleType = 0;
            row.isTrack = entity.locationEnabled;
            row.postTime = entity.createTime;
            row.lastModify = entity.updateTime;
            row.appVersion = entity.appVersion;
            row.flymeVersion = entity.flymeVersion;
            // The other phone's device type: of it the app reads only whether it takes remote assistance (RelationUser.remoteFlag).
            row.sDeviceType = entity.remoteFlag;
            rows.add(row);
            kept.put(entity.relationId, row);
        }
        // The device's own account: a guarded relation the server no longer lists goes, also the last one.
        if (child == null && TextUtils.isEmpty(account.phone)) {
            child = findUser(account, 0);
        }
        for (User user : new User[]{guardian, child}) {
            if (user == null) {
                continue;
            }
            for (Relation old : relationDao.getRelationsByUserId(user.id)) {
                Relation row = kept.get(old.recordId);
                if (row == null) {
                    relationDao.deleteByRelationId(old.recordId);
                } else {
                    // flags is the lastAppVersion column: the other phone's app version before it last changed.
                    row.flags = old.appVersion != row.appVersion ? old.appVersion : old.flags;
                }
            }
        }
        relationDao.insertAll(rows);
    }

    private User findUser(Account account, int role) {
        return DaoSupport.first(FamilyGuardDatabase.getInstance(), User.class,
                "SELECT * FROM `User` WHERE `role` = ? AND " + (role == 1 ? "`phone`" : "`imei`") + " = ?",
                role, role == 1 ? account.phone : account.imei);
    }

    private User findOrCreateUser(Account account, int role) {
        User user = findUser(account, role);
        if (user != null) {
            return user;
        }
        user = new User();
        user.role = role;
        user.phone = account.phone;
        user.imei = account.imei;
        user.imsi = account.imsi;
        user.id = FamilyGuardDatabase.getInstance().getUserDao().insertUser(user);
        return user;
    }
}
