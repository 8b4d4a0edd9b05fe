/*
 * Pairs the shared relation-user list with two posted values. startTimer and stopTimer control one
 * background interval, and its minute count feeds elapsed.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import java.util.Optional;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the relation users, the selected relation's id and an elapsed-minutes counter.
 */
public class RelationPollViewModel extends AndroidViewModel {

    private Optional<Disposable> disposables = Optional.empty();
    private LiveData<List<RelationUser>> relationUsers;

    private MutableLiveData<Long> selectedRelationId;
    private MutableLiveData<Long> elapsed;

    public RelationPollViewModel(Application application) {
        super(application);
        relationUsers = RelationLiveDataFactory.getInstance().getRelationUsers();
        selectedRelationId = new MutableLiveData<>();
        elapsed = new MutableLiveData<>();
    }

    LiveData<Long> getSelectedRelationId() {
        return selectedRelationId;
    }

    LiveData<Long> getElapsed() {
        return elapsed;
    }

    LiveData<List<RelationUser>> getRelationUsers() {
        return relationUsers;
    }

    void stopTimer() {
        // Disposing leaves the old handle in place; a later startTimer disposes it again, which
        // does nothing, and then replaces it.
        disposables.ifPresent(Disposable::dispose);
    }

    /**
     * Restarting disposes the old interval, so the count begins again at 0, emitted immediately,
     * then 1, 2 and so on once a minute on Schedulers.io(); hence onTick uses postValue.
     */
    void startTimer() {
        disposables.ifPresent(Disposable::dispose);
        disposables = Optional.of(Observable.interval(0, 1, TimeUnit.MINUTES, Schedulers.io())
                .subscribe(this::onTick));
    }

    private void onTick(Long elapsed) throws Exception {
        this.elapsed.postValue(elapsed);
    }

    void setSelectedRelationId(long relationId) {
        // postValue delivers on the main thread later, so getValue right after this call may still
        // return the previous id.
        this.selectedRelationId.postValue(relationId);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.ifPresent(Disposable::dispose);
    }
}
