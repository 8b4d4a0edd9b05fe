/*
 * Runs a once-per-second countdown for one relation, publishing the seconds left through countdown
 * and flagging the confirming state while it runs. Calling startCountdown again restarts it, and
 * onCleared stops any countdown still running.
 */
package com.meizu.familyguard.ui.main;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Optional;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.ui.common.RelationViewModel;

import java.util.concurrent.TimeUnit;

public class MasterEntryUnConfirmViewModel extends RelationViewModel {

    /**
     * These fields belong to each instance, so every instance has its own isConfirming, countdown and holder.
     * startCountdown replaces only this instance's holder.
     */
    private MutableLiveData<Boolean> isConfirming = new MutableLiveData<>();

    private MutableLiveData<Long> countdown = new MutableLiveData<>();

    private Optional<Disposable> countdownDisposable = Optional.empty();

    public MasterEntryUnConfirmViewModel(Application application, RelationEntity relation) {
        super(application, relation);
    }

    public LiveData<Long> getCountdown() {
        return countdown;
    }

    // Counts down from the given number of seconds to zero
    public void startCountdown(final int countdów) {
        // Disposing first stops the old interval, so two countdowns never post to the same
        // LiveData at once.
        countdownDisposable.ifPresent(Disposable::dispose);

        // take(countdów + 1) lets ticks 0 to countdów through, so for 3 the posted values are 3,
        // 2, 1, 0; doFinally resets isConfirming to false on completion, error or dispose.
        countdownDisposable = Optional.of(
                Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .take(countdów + 1)
                        .doOnSubscribe(d -> isConfirming.postValue(true))
                        .doFinally(() -> isConfirming.postValue(false))
                        .subscribe(
                                aLong -> countdown.postValue(countdów - aLong),
                                ErrorConsumer.create()
                        )
        );
    }

    @Override
    protected void onCleared() {
        // Disposed before super.onCleared so no tick posts after the view model is cleared.
        countdownDisposable.ifPresent(Disposable::dispose);
        super.onCleared();
    }

}
