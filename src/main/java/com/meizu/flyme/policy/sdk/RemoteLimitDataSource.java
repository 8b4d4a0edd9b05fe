package com.meizu.flyme.policy.sdk;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Limits and usage of a linked child's phone: they live in the FamilyGuardDatabase caches of the
 * relation and go to the child through the server. init() reads the relation user; the source
 * counts as connected once that is done, and its "binder" is that relation user.
 */
public class RemoteLimitDataSource implements LimitSource {
    private final long relationId;
    private volatile RelationUser relationUser;
    private final MutableLiveData<Boolean> connected = new MutableLiveData<>(false);
    private final MutableLiveData<Object> binder = new MutableLiveData<>();

    public RemoteLimitDataSource(long relationId) {
        this.relationId = relationId;
    }

    @Override
    public void init() {
        Completable.fromAction(() -> {
            relationUser = FamilyGuardDatabase.getInstance().getBlackListUploadDao().getRelationUser(relationId);
            binder.postValue(relationUser);
            connected.postValue(true);
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, ErrorConsumer.create());
    }

    @Override
    public void unbind() {
        connected.postValue(false);
        binder.postValue(null);
    }

    @Override
    public LiveData<Boolean> getConnected() {
        return connected;
    }

    @Override
    public LiveData<Object> getBinder() {
        return binder;
    }

    public long getRelationId() {
        return relationId;
    }

    /** The caches of a child are keyed by the relation, so its user id here is the relation id. */
    public long getUserId() {
        return relationId;
    }

    /** Read on demand when init() has not finished yet; null when the relation is gone. */
    public RelationUser getRelationUser() {
        if (relationUser == null) {
            relationUser = FamilyGuardDatabase.getInstance().getBlackListUploadDao().getRelationUser(relationId);
        }
        return relationUser;
    }
}
