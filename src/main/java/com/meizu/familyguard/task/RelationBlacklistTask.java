/*
 * Keeps each relation's local phone-number blacklist in line with the server and reconciles it
 * with operations queued in the upload table. run loads the relation users. When the first is not
 * a child, it sends the queued operations and then syncs every relation; otherwise it syncs only
 * that first one. syncRelation works out the rows to delete and insert, hands both lists to
 * BlackListUtils, then applies them in one transaction.
 */
package com.meizu.familyguard.task;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.FamilyMember;
import com.meizu.familyguard.db.entity.NamedRecord;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.net.entity.BlackListEntity;
import com.meizu.familyguard.task.core.TaskRunnable;
import com.meizu.familyguard.utils.BlackListUtils;
import com.meizu.flyme.policy.sdk.FamilyGuardException;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationBlacklistTask implements TaskRunnable<Boolean> {

    private void addIfAbsent(List<NamedRecord> new1, NamedRecord member, NamedRecord oldValue) {
        if (oldValue == null) {
            new1.add(member);
        }
    }

    /**
     * Passes the member through for codes 200, 10001 and 300 to 303; any other code becomes a
     * FamilyGuardException carrying the response code and message.
     */
    static FamilyMember verifyResponse(FamilyMember member, BaseEntity entity) throws Exception {
        int code = entity.code;
        if (code != 200 && code != 10001) {
            switch (code) {
                case 300:
                case 301:
                case 302:
                case 303:
                    break;
                default:
                    throw new FamilyGuardException(entity.code, entity.message);
            }
        }
        return member;
    }

    private void addIfPresent(List<NamedRecord> new1, NamedRecord member, NamedRecord oldValue) {
        if (oldValue != null) {
            new1.add(member);
        }
    }

    @SuppressLint("CheckResult")
    private void syncRelation(RelationUser relation) {
        BaseEntity<List<BlackListEntity>> blacklist = LimitApiService.getInstance()
                .getBlackList(relation.id, 0L).blockingFirst();
        final List<NamedRecord> oldBlackList = FamilyGuardDatabase.getInstance().getBlackListDao()
                .findByUser(relation.id);
        // Rows are matched by name; after the server loop below, oldMap holds only stored numbers
        // the server no longer lists.
        Map<String, NamedRecord> oldMap = new HashMap<>();
        if (oldBlackList != null) {
            for (NamedRecord name: oldBlackList) {
                oldMap.put(name.name, name);
            }
        }

        // An empty server list wipes this user's stored rows and pending removals, and tells
        // BlackListUtils which numbers went away.
        if (blacklist.value == null || blacklist.value.size() == 0) {
            // We need to remove old history
            if (oldBlackList != null && oldBlackList.size() > 0) {
                FamilyGuardDatabase.getInstance().getBlackListDao().deleteByUser(relation.id);
                FamilyGuardDatabase.getInstance().getBlackListUploadDao().deleteByStatus(relation.id, 2);
                BlackListUtils.updateBlackList(oldBlackList, null);
            }
            return;
        }

        // Queued operations only count for a child relation; for others members stays empty, so
        // the table just mirrors the server.
        Map<String, FamilyMember> members = new HashMap<>();
        if (RelationUtils.isChild(relation)) {
            List<FamilyMember> member = FamilyGuardDatabase.getInstance().getBlackListUploadDao()
                    .findByUser(relation.id);
            if (member != null) {
                for (FamilyMember familyMember: member) {
                    members.put(familyMember.userName, familyMember);
                }
            }
        }

        final List<NamedRecord> new1 = new ArrayList<>();
        final List<NamedRecord> new2 = new ArrayList<>();
        for (BlackListEntity blackListEntity: blacklist.value) {
            NamedRecord record = new NamedRecord();
            record.id = relation.id;
            record.name = blackListEntity.phone;
            NamedRecord oldValue = oldMap.remove(record.name);
            FamilyMember member = members.remove(record.name);
            // On the server: a pending add is done, so it is dropped and the row inserted if
            // missing; a pending removal deletes the local row and stays queued.
            if (member != null) {
                if (member.status == 1) {
                    FamilyGuardDatabase.getInstance().getBlackListUploadDao().delete(member);
                    addIfAbsent(new2, record, oldValue);
                } else if (member.status == 2) {
                    addIfPresent(new1, record, oldValue);
                }
            } else {
                addIfAbsent(new2, record, oldValue);
            }
        }
        // Stored but gone from the server: a pending removal is done and dropped, a pending add
        // keeps the row, and with nothing pending the row is deleted.
        for (NamedRecord oldValue: oldMap.values()) {
            FamilyMember member = members.remove(oldValue.name);
            if (member != null) {
                if (member.status == 2) {
                    FamilyGuardDatabase.getInstance().getBlackListUploadDao().delete(member);
                    addIfPresent(new1, oldValue, oldValue);
                }
            } else {
                addIfPresent(new1, oldValue, oldValue);
            }
        }
        // Queued numbers neither side holds: an add is inserted with the queued recordId, and a
        // removal is dropped.
        for (FamilyMember left: members.values()) {
            if (left.status == 1) {
                NamedRecord record = new NamedRecord();
                record.id = left.recordId;
                record.name = left.userName;
                addIfAbsent(new2, record, null);
            } else if (left.status == 2) {
                FamilyGuardDatabase.getInstance().getBlackListUploadDao().delete(left);
            }
        }
        BlackListUtils.updateBlackList(new1, new2);
        FamilyGuardDatabase.getInstance().runInTransaction(() -> {
            FamilyGuardDatabase.getInstance().getBlackListDao().deleteAll(new1);
            FamilyGuardDatabase.getInstance().getBlackListDao().insertAll(new2);
        });
    }

    @SuppressLint("CheckResult")
    private void syncPendingBlacklist() {
        List<FamilyMember> userNames = FamilyGuardDatabase.getInstance().getBlackListUploadDao().getAll();
        if (userNames != null && userNames.size() != 0) {
            // status 1: pending add, status 2: pending removal
            Observable.fromIterable(userNames)
                    .flatMap(info -> (info.status == 1
                            ? LimitApiService.getInstance().addBlackList(info.recordId, info.userName)
                            : (info.status == 2
                            ? LimitApiService.getInstance().removeBlackList(info.recordId, info.userName)
                            : Observable.<BaseEntity<Object>>empty()))
                            .map(new RelationEntityFunction<>(info)))
                    .subscribe(FamilyGuardDatabase.getInstance().getBlackListUploadDao()::delete, ErrorConsumer.get());
        }
    }

    @Override
    public Boolean run(Bundle input) throws Exception {
        List<RelationUser> relationUsers = FamilyGuardDatabase.getInstance().getRelationDao()
                .getRelationUsers().blockingGet();
        if (relationUsers == null || relationUsers.size() == 0) {
            return false;
        }
        // Only the first relation user's role picks the branch.
        if (!RelationUtils.isChild(relationUsers.get(0))) {
            syncPendingBlacklist();
            for (RelationUser relationUser: relationUsers) {
                syncRelation(relationUser);
            }
        } else {
            syncRelation(relationUsers.get(0));
        }
        return true;
    }

}
