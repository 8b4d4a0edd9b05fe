package com.meizu.familyguard.ui.main;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Optional;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.ui.common.RelationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;

public class MainUiMasterViewModel extends AndroidViewModel {

    /**
     * Starts empty, so stopTimer before any startTimer does nothing.
     */
    private Optional<Disposable> timerDisposable = Optional.empty();

    private LiveData<List<RelationEntity>> relations;

    private MutableLiveData<Long> selectedId = new MutableLiveData<>();
    private MutableLiveData<Long> tickTime = new MutableLiveData<>();

    public MainUiMasterViewModel(Application application) {
        super(application);

        // The list comes from the RelationManager singleton and is shared with every other view
        // model that asks it for relations.
        relations = RelationManager.getInstance().getRelations();
    }

    LiveData<List<RelationEntity>> getRelations() {
        return relations;
    }

    void setSelectedId(long id) {
        selectedId.postValue(id);
    }

    LiveData<Long> getSelectedId() {
        return selectedId;
    }

    LiveData<Long> getTickTime() {
        return tickTime;
    }

    // Emits a tick every minute on a background scheduler
    void startTimer() {
        // The previous holder content goes to Disposable::dispose before the holder is replaced, so repeated
        // calls keep only the newest one held.
        timerDisposable.ifPresent(Disposable::dispose);
        timerDisposable = Optional.of(Observable.interval(0L, 1L, TimeUnit.MINUTES, Schedulers.io()).subscribe(this::onTimerTick));
    }

    private void onTimerTick(Long aLong) throws Exception {
        // Stores the emitted Long unchanged, so observers get that value and not a clock time.
        tickTime.postValue(aLong);
    }

    void stopTimer() {
        // The holder keeps its content afterwards, and a later startTimer passes that same object
        // to Disposable::dispose again.
        timerDisposable.ifPresent(Disposable::dispose);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        timerDisposable.ifPresent(Disposable::dispose);
    }

}
