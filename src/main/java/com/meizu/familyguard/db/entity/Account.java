/*
 * Plain holder for an account row with an id, type, status, contact and device fields, and a role;
 * type is sorted into two groups by membership in two fixed arrays.
 */
package com.meizu.familyguard.db.entity;

public class Account {
    public Long id;
    public int type;

    public int status;
    public String phone;
    public String imei;
    @Deprecated
    public String imsi;

    public int role;

    public static final int[] GROUP_A_TYPES = new int[] {1, 2};

    public static final int[] GROUP_B_TYPES = new int[] {3};

    public Account() {
    }

    /**
     * Role becomes 3 only when type is 2; any other type leaves role at 0.
     */
    public Account(int type, int status) {
        this.type = type;
        this.status = status;
        if (type == 2){
            role = 3;
        }
    }

    /**
     * Linear scan of GROUP_A_TYPES, so type 1 or 2 gives true and type 3 gives false.
     */
    public boolean isGroupA(){
        for(int i = 0; i < GROUP_A_TYPES.length; i++){
            if (type == GROUP_A_TYPES[i]) return true;
        }
        return false;
    }

    /**
     * Only type 3 matches here; types 1 and 2 give false.
     */
    public boolean isGroupB(){
        for(int i = 0; i < GROUP_B_TYPES.length; i++){
            if (type == GROUP_B_TYPES[i]) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Account{" +
                "id=" + id +
                ", type=" + type +
                ", status=" + status +
                ", phone='" + phone + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                '}';
    }
}
