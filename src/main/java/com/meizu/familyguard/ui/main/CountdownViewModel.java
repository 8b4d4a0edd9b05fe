/*
 * Runs a one-second countdown for a relation user, publishing the seconds left as LiveData. A
 * boolean flag is set true when a countdown starts and false when it ends, and only one countdown
 * runs at a time.
 */
package com.meizu.familyguard.ui.main;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.common.RelationViewModel;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import java.util.Optional;

import java.util.concurrent.TimeUnit;

public class CountdownViewModel extends RelationViewModel {

    private MutableLiveData<Boolean> loggedIn;
    private MutableLiveData<Long> secondsLeft;
    private Optional<Disposable> timer = Optional.empty();

    public CountdownViewModel(Application application, RelationUser relationUser) {
        super(application, relationUser);
        loggedIn = new MutableLiveData<>();
        secondsLeft = new MutableLiveData<>();
    }

    private void onTimerTick(Disposable s) throws Exception {
        loggedIn.postValue(true);
    }

    private void onTimerDone() throws Exception {
        loggedIn.postValue(false);
    }

    private void onCountdown(int duration, Long elapse) throws Exception {
        // Ticks arrive off the main thread, hence postValue; int minus Long gives a long.
        secondsLeft.postValue(duration - elapse);
    }

    /**
     * Emits elapsed counts 0 to interval, so secondsLeft goes from interval down to 0. With
     * interval 3 it posts 3, 2, 1, 0 over three seconds, then completes, and interval 0 posts only
     * 0. Starting again disposes the running countdown first, so values from two timers never
     * interleave.
     */
    public void startCountdown(int interval) {
        timer.ifPresent(Disposable::dispose);
        timer = Optional.of(Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(interval + 1)
                .doOnSubscribe(this::onTimerTick)
                .doOnComplete(this::onTimerDone)
                .subscribe(elapse -> onCountdown(interval, elapse), ErrorConsumer.getDefault()));

    }

    public LiveData<Long> getSecondsLeft() {
        return secondsLeft;
    }

    @Override
    protected void onCleared() {
        timer.ifPresent(Disposable::dispose);
        super.onCleared();
    }
}
