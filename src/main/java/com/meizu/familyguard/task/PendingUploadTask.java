/*
 * Sends every queued ContentRecord to the server and removes each from the upload queue once its
 * response arrives, blocking until all are done.
 */
package com.meizu.familyguard.task;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.ContentRecord;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.core.TaskRunnable;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.LimitApiService;

import java.util.List;

public class PendingUploadTask implements TaskRunnable<Boolean> {
    @SuppressLint("CheckResult")
    @Override
    public Boolean run(Bundle input) throws Exception {
        List<ContentRecord> record = FamilyGuardDatabase.getInstance().getTimelineUploadDao().getAll();
        if (record == null || record.isEmpty()) {
            return false;
        }
        // EntityPassThrough turns each response back into its record for the DAO delete; toList
        // sizes its list to the record count, and blockingGet waits and rethrows any upload error
        // from run.
        Observable.fromIterable(record)
                .flatMap(input1 -> LimitApiService.getInstance().upload(input1.relationId, input1.type, input1.content)
                        .<ContentRecord>map(new EntityPassThrough(input1)))
                .map(FamilyGuardDatabase.getInstance().getTimelineUploadDao()::delete)
                .toList(record.size())
                .blockingGet();
        return true;
    }

    static ContentRecord onRecordUploaded(ContentRecord record, BaseEntity entity) throws Exception {
        return record;
    }
}
