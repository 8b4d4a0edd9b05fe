package com.meizu.familyguard.ui.main;

import a.a.b.c_2;
import a.a.f_2;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.meizu.base.lang.Holder;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.ui.common.RelationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainUiMasterViewModel extends AndroidViewModel {

    /**
     * Starts empty, so stopTimer before any startTimer does nothing.
     */
    private Holder<c_2> timerDisposable = Holder.empty();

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
        selectedId.a(id);
    }

    LiveData<Long> getSelectedId() {
        return selectedId;
    }

    LiveData<Long> getTickTime() {
        return tickTime;
    }

    // Emits a tick every minute on a background scheduler
    void startTimer() {
        // The previous holder content goes to c_2::a before the holder is replaced, so repeated
        // calls keep only the newest one held.
        timerDisposable.ifPresent(c_2::a);
        timerDisposable = Holder.of(f_2.a(0L, 1L, TimeUnit.MINUTES, a.a.h.a_2.b()).d(this::onTimerTick));
    }

    private void onTimerTick(Long aLong) throws Exception {
        // Stores the emitted Long unchanged, so observers get that value and not a clock time.
        tickTime.a(aLong);
    }

    void stopTimer() {
        // The holder keeps its content afterwards, and a later startTimer passes that same object
        // to c_2::a again.
        timerDisposable.ifPresent(c_2::a);
    }

}
