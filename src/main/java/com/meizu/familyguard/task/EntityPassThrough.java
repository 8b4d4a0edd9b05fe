/*
 * Maps an upload response back to the ContentRecord it was sent for, after handing both to
 * PendingUploadTask.onRecordUploaded, so downstream stages get the record instead of the response.
 */
package com.meizu.familyguard.task;

import com.meizu.familyguard.db.entity.ContentRecord;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import io.reactivex.functions.Function;

public final class EntityPassThrough implements Function<Object, ContentRecord> {

    public final ContentRecord entity;

    public EntityPassThrough(ContentRecord entity) {
        this.entity = entity;
    }

    @Override
    public final ContentRecord apply(Object response) throws Exception {
        PendingUploadTask.onRecordUploaded(entity, (BaseEntity) response);
        return entity;
    }
}
