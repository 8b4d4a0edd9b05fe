package com.meizu.familyguard.net.entity;

/**
 * Content of a relation-confirm push: the relation's new status.
 */
public class RelationConfirmEntry {
    public int status;
}
