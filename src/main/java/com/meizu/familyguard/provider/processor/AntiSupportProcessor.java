/*
 * Builds the single row by copying the first relation user into AntiRelation and serializing it
 * with fastjson. When either condition fails, the one-column cursor has no rows.
 */
package com.meizu.familyguard.provider.processor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.provider.QueryProcessor;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.ServiceGate;

import java.util.List;

/**
 * @description: 系统版本低于 8 且首个关系用户角色为 0 时，返回该关系的 json
 */
public class AntiSupportProcessor implements QueryProcessor {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) throws Throwable {

        AppLog.debug("AntiSupportProcessor", "call uri= " + uri.toString());

        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"result"});
        if (ServiceGate.getSystemVersion() < 8) {
            // blockingGet waits for the database read on the calling thread.
            List<RelationUser> list = FamilyGuardDatabase.getInstance().getRelationDao().getRelationUsers().blockingGet();
            if (!list.isEmpty()) {
                int i = list.get(0).role;
                // Only the first relation in the returned list is considered; any later ones are
                // ignored.
                if (i == 0) {
                    matrixCursor.addRow(new Object[]{new AntiRelation(list.get(0)).toString()});
                }
            }
        }
        return matrixCursor;
    }

    @Keep
    public static final class AntiRelation {
        public long id;
        public String phone;
        public String relationImei;
        public String relationPhone;
        public long updateTime;
        public int role;
        public int status;
        public int type;
        public int watchDays;
        public String deviceId;
        public String imsi;
        public String relationImsi;

        /**
         * Both imsi and relationImsi carry the relation id as text, so id 42 gives "42".
         * updateTime is the build time rather than a stored value, and deviceId stays null.
         */
        public AntiRelation(RelationUser userInfo) {
            this.phone = userInfo.phone;
            this.role = userInfo.role;
            this.relationImei = userInfo.relationImei;
            this.relationPhone = userInfo.relationPhone;
            this.id = userInfo.id;
            this.imsi = String.valueOf(userInfo.id);
            this.relationImsi = String.valueOf(userInfo.id);
            this.status = userInfo.status;
            this.updateTime = System.currentTimeMillis();
            this.type = userInfo.type;
            this.watchDays = userInfo.watchDays;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

}
