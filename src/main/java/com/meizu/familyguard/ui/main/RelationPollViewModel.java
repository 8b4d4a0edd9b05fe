package com.meizu.familyguard.ui.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationLiveDataFactory;
import com.meizu.flyme.policy.sdk.Call;
import com.meizu.flyme.policy.sdk.Disposable;
import com.meizu.flyme.policy.sdk.OptionalRef;
import com.meizu.flyme.policy.sdk.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the relation users, a start time and an elapsed-minutes counter.
 */
public class RelationPollViewModel extends AndroidViewModel {

    private OptionalRef<Disposable> disposables = OptionalRef.empty();
    private LiveData<List<RelationUser>> relationUsers;

    private b0<Long> startTime;
    private b0<Long> elapsed;

    public RelationPollViewModel(Application application) {
        super(application);
        relationUsers = RelationLiveDataFactory.getInstance().getRelationUsers();
        startTime = new b0<>();
        elapsed = new b0<>();
    }

    LiveData<Long> getStartTime() {
        return startTime;
    }

    LiveData<Long> getElapsed() {
        return elapsed;
    }

    LiveData<List<RelationUser>> getRelationUsers() {
        return relationUsers;
    }

    void stopTimer() {
        // Disposes the timer but keeps the reference, so startTimer may dispose it again before
        // replacing it.
        disposables.ifPresent(Disposable::dispose);
    }

    void startTimer() {
        // Any running timer is disposed first, so repeated starts never leave two counters
        // ticking.
        disposables.ifPresent(Disposable::dispose);
        // Emits 0 at once, then 1, 2 and so on, one per minute. The value counts minutes since
        // start, not clock time.
        disposables = OptionalRef.of(Call.intervalOn(0, 1, TimeUnit.MINUTES, Schedulers.c())
                .subscribe(this::onTick));
    }

    private void onTick(Long elapsed) throws Exception {
        this.elapsed.l(elapsed);
    }

    void setStartTime(long startTime) {
        this.startTime.l(startTime);
    }
}
