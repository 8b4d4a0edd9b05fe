/*
 * Classifies users by their integer role: 1 means guardian, 0 means child, and any other value is
 * neither. The RelationUser and User overloads read the role field and delegate to the int
 * versions.
 */
package com.meizu.familyguard;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.User;

public class RelationUtils {
    public static boolean isGuardian(RelationUser user) {
        return isGuardian(user.role);
    }

    public static boolean isGuardian(User user) {
        return isGuardian(user.role);
    }

    public static boolean isChild(RelationUser user) {
        return isChild(user.role);
    }

    public static boolean isChild(User user) {
        return isChild(user.role);
    }

    public static boolean isGuardian(int role) {
        return role == 1;
    }

    public static boolean isChild(int role) {
        return role == 0;
    }
}
