/*
 * Queue of pending blacklist changes per relation, each row holding relation, phone and status.
 * Every query shares one SELECT that aliases the columns onto FamilyMember fields, and rows leave
 * singly or by relation and status.
 */
package com.meizu.flyme.policy.sdk;

import androidx.room.RoomDatabase;

import com.meizu.familyguard.db.DaoSupport;
import com.meizu.familyguard.db.entity.FamilyMember;

import java.util.List;

/**
 * DAO of table BlackListUpload (blacklist additions/removals not yet sent). Row class
 * FamilyMember: recordId holds relationId and userName the phone.
 */
public class BlackListUploadDao {
    /**
     * WHERE clauses are appended to this string, so it must stay free of its own WHERE, ORDER BY
     * or trailing clause.
     */
    private static final String SELECT = "SELECT `relationId` AS recordId, `phone` AS userName, `status` FROM `BlackListUpload`";
    private final RoomDatabase db;

    public BlackListUploadDao(RoomDatabase db) {
        this.db = db;
    }

    public List<FamilyMember> getAll() {
        return DaoSupport.list(db, FamilyMember.class, SELECT);
    }

    public List<FamilyMember> findByUser(long relationId) {
        return DaoSupport.list(db, FamilyMember.class, SELECT + " WHERE `relationId` = ?", relationId);
    }

    public void insert(FamilyMember member) {
        DaoSupport.insert(db, "INSERT OR REPLACE INTO `BlackListUpload` (`relationId`,`phone`,`status`) VALUES (?,?,?)",
                member.recordId, member.userName, member.status);
    }

    public int delete(FamilyMember member) {
        return DaoSupport.update(db, "DELETE FROM `BlackListUpload` WHERE `relationId` = ? AND `phone` = ?", member.recordId, member.userName);
    }

    /**
     * Removes only rows of this relation whose status matches exactly; returns the count removed,
     * 0 when none.
     */
    public int deleteByStatus(long relationId, int status) {
        return DaoSupport.update(db, "DELETE FROM `BlackListUpload` WHERE `relationId` = ? AND `status` = ?", relationId, status);
    }
}
