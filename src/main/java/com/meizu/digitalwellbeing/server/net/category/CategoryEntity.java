/*
 * Category record returned by the server for one package, holding its category id and system flag.
 * Named integer constants are provided that cateId values can be compared against.
 */
package com.meizu.digitalwellbeing.server.net.category;

import androidx.annotation.Keep;

@Keep
public class CategoryEntity {

    public static final int UTILS = 100;
    public static final int NEWS = 103;
    public static final int LIFE = 104;
    public static final int FINANCING = 105;
    public static final int SOCIAL = 106;

    public static final int GAME_VIDEO = 204;
    public static final int STUDY = 338;
    public static final int OFFICE = 339;
    public static final int SPORT = 344;

    public static final int SHOPPING = 9014;
    public static final int OTHER = 9023;

    public static final int SYSTEM_APP = 9999;

    public String pkg;
    public int cateId;
    public int sys;

    /**
     * Debug string listing the three fields, for example CategoryEntity{pkg='a', cateId=100,
     * sys=0}.
     */
    @Override
    public String toString() {
        return "CategoryEntity{" +
                "pkg='" + pkg + '\'' +
                ", cateId=" + cateId +
                ", sys=" + sys +
                '}';
    }
}
