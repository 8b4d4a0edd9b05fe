/*
 * Static helpers that store and read a RelationUser or a relation id in Intents and Bundles, and
 * turn a relation's role fields into display names. Each put/get pair depends on sharing the fixed
 * keys "key_relation" and "key_relation_id". The name helpers return the custom role name when one
 * is set, and otherwise fall back to a string resource chosen from the role type.
 */
package com.meizu.familyguard.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meizu.familyguard.db.entity.Relation;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

public class RelationUtils {
    /**
     * Returns the same intent so the call can be chained.
     */
    public static Intent putRelation(Intent intent, RelationUser relationUser) {
        intent.putExtra("key_relation", relationUser);
        return intent;
    }
    public static Bundle putRelation(Bundle bundle, RelationUser relationUser) {
        bundle.putParcelable("key_relation", relationUser);
        return bundle;
    }
    public static Bundle putRelationId(Bundle bundle, long recordId) {
        bundle.putLong("key_relation_id", recordId);
        return bundle;
    }

    /**
     * An empty master name with type 0 gives the generic family string, and any other type uses
     * RoleInfo's name resource. Unlike the slave helpers, a name made only of spaces is returned
     * as it is.
     */
    public static String getMasterName(RelationUser relationUser) {
        // The log reads fields before any check, so relationUser must not be null.
        Log.d("RelationUtils","getMasterName  RelationUser masterRoleName: "+relationUser.masterRoleName+"  masterRoleType:"+relationUser.masterRoleType);
        if(TextUtils.isEmpty(relationUser.masterRoleName)) {
            if (relationUser.masterRoleType == 0) return AppContextHolder.getString(R.string.fg_role_family);
            return AppContextHolder.getString(RoleInfo.forType(relationUser.masterRoleType).nameRes);
        }else{
            return relationUser.masterRoleName;
        }
    }
    public static RelationUser getRelationFromIntent(Intent intent) {
        // Returns null both for a null intent and for an intent without the extra.
        return intent == null ? null : intent.getParcelableExtra("key_relation");
    }
    public static RelationUser getRelationFromBundle(Bundle bundle) {
        return bundle == null ? null : bundle.getParcelable("key_relation");
    }
    public static long getRelationIdFromBundle(Bundle bundle) {
        // Yields 0 for a null bundle or a missing key, so an id of 0 cannot be told apart from an
        // absent one.
        return bundle == null ? 0 : bundle.getLong("key_relation_id");
    }


    /**
     * Types 5 to 12 map straight to in-law and grandparent strings; for example, type 9 gives
     * fg_role_paternal_grandfather. Every other type goes through RoleInfo.forType.
     */
    private static String getRoleNameByType(int type) {
        switch (type) {
            case 5:
                return AppContextHolder.getString(R.string.fg_role_father_of_husband);
            case 6:
                return AppContextHolder.getString(R.string.fg_role_mother_of_husband);
            case 7:
                return AppContextHolder.getString(R.string.fg_role_father_of_wife);
            case 8:
                return AppContextHolder.getString(R.string.fg_role_mother_of_wife);
            case 9:
                return AppContextHolder.getString(R.string.fg_role_paternal_grandfather);
            case 10:
                return AppContextHolder.getString(R.string.fg_role_paternal_grandmother);
            case 11:
                return AppContextHolder.getString(R.string.fg_role_maternal_grandfather);
            case 12:
                return AppContextHolder.getString(R.string.fg_role_maternal_grandmother);
            default:
                return AppContextHolder.getString(RoleInfo.forType(type).nameRes);
        }
    }
    public static String getSlaveName(@NonNull Relation relation) {
        Log.d("RelationUtils","getSlaveName  Relation masterRoleName: "+relation.slaveRoleName+"  type:"+relation.type);
        // Both empty and whitespace-only names fall back to the type, since "  " trims to length
        // 0.
        if(TextUtils.isEmpty(relation.slaveRoleName) || relation.slaveRoleName.trim().length() == 0) {
            // ROLE_OTHER_MALE shows the generic family string instead of the role name from
            // getRoleNameByType.
            if(relation.type == RoleInfo.ROLE_OTHER_MALE) {
                return AppContextHolder.getString(R.string.fg_role_family);
            }
            return getRoleNameByType(relation.type);
        }else{
            return relation.slaveRoleName;
        }
    }
    /**
     * Same fallback rules as the Relation overload, applied to a RelationUser.
     */
    public static String getSlaveName(RelationUser relationUser) {
        Log.d("RelationUtils","getSlaveName  RelationUser masterRoleName: "+relationUser.slaveRoleName+"  type:"+relationUser.type);
        if(TextUtils.isEmpty(relationUser.slaveRoleName) || relationUser.slaveRoleName.trim().length() == 0) {
            if(relationUser.type == RoleInfo.ROLE_OTHER_MALE) {
                return AppContextHolder.getString(R.string.fg_role_family);
            }
            return getRoleNameByType(relationUser.type);
        }else{
            return relationUser.slaveRoleName;
        }
    }
}
