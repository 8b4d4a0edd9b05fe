package com.meizu.familyguard.net.entity;

/**
 * One relation as the server keeps it: the guardian (master) and the guarded (salve) side, the
 * role the guardian has to the guarded, both remarks, and its state (0 waiting for the guarded
 * side to accept, 1 linked). appVersion, flymeVersion and remoteFlag are what the other side's
 * phone last told the server it is (0 while it has told nothing).
 */
public class RelationEntity {
    public long relationId;
    public String masterPhone;
    public String masterImsi;
    public String masterImei;
    public String salvePhone;
    public String salveImsi;
    public String salveImei;
    public int role;
    public int subType;
    public String remark;
    public String childRemark;
    public int status;
    public boolean locationEnabled;
    public long createTime;
    public long updateTime;
    public int appVersion;
    public int flymeVersion;
    public int remoteFlag;
}
