package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;

import io.reactivex.schedulers.Schedulers;

/**
 * Limits and usage of a related member's phone: no service to bind, the data is the synced caches
 * of FamilyGuardDatabase keyed by the relation id. Connected once init() has read the relation's member.
 */
public class RemoteLimitDataSource implements LimitSource {
    private final long relationId;
    private final MutableLiveData<Boolean> connected = new MutableLiveData<>(false);
    private final MutableLiveData<Object> binder = new MutableLiveData<>();
    private volatile RelationUser relationUser;

    public RemoteLimitDataSource(long relationId) {
        this.relationId = relationId;
    }

    public long getRelationId() {
        return relationId;
    }

    /** The caches are keyed by the relation id, so this is the same id. */
    public long getUserId() {
        return relationId;
    }

    /** The relation's member as read by init (null before): the screens ask on the main thread. */
    public RelationUser getRelationUser() {
        return relationUser;
    }

    @Override
    public void init() {
        Schedulers.io().scheduleDirect(() -> {
            relationUser = FamilyGuardDatabase.getInstance().getRelationDao().getRelationUser(relationId);
            connected.postValue(true);
        });
    }

    @Override
    public void unbind() {
        connected.postValue(false);
    }

    @Override
    public LiveData<Boolean> getConnected() {
        return connected;
    }

    @Override
    public LiveData<Object> getBinder() {
        return binder;
    }
}
