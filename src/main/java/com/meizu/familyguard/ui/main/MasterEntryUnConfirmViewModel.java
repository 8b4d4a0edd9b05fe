package com.meizu.familyguard.ui.main;

import a.a.b.c_2;
import a.a.f_2;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.meizu.base.lang.Holder;
import com.meizu.base.rx.ErrorConsumers;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.ui.common.RelationViewModel;

import java.util.concurrent.TimeUnit;

public class MasterEntryUnConfirmViewModel extends RelationViewModel {

    /**
     * These fields are static, so all instances share isConfirming, countdown and the holder.
     * startCountdown on any instance replaces the holder for all of them.
     */
    private static MutableLiveData<Boolean> isConfirming = new MutableLiveData<>();

    private static MutableLiveData<Long> countdown = new MutableLiveData<>();

    private static Holder<c_2> countdownDisposable = Holder.empty();

    public MasterEntryUnConfirmViewModel(Application application, RelationEntity relation) {
        super(application, relation);
    }

    public LiveData<Long> getCountdown() {
        return countdown;
    }

    // Counts down from the given number of seconds to zero
    public void startCountdown(final int countdów) {
        countdownDisposable.ifPresent(c_2::a);

        // countdów + 1 is the number of values from countdów down to 0 inclusive. For 5 that is 6,
        // and countdown receives 5 minus each emitted value, reaching 0 at 5.
        countdownDisposable = Holder.of(
                f_2.a(0L, 1L, TimeUnit.SECONDS)
                        .b(countdów + 1)
                        .c(d -> isConfirming.a(true))
                        .a(() -> isConfirming.a(false))
                        .a(
                                aLong -> countdown.a(countdów - aLong),
                                ErrorConsumers.create()
                        )
        );
    }

}
