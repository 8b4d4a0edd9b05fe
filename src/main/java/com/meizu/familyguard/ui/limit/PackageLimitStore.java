/*
 * Declares the contract the per-app limit screen uses: load and save against some backing source,
 * add, update and delete for time periods, and LiveData fields that carry the limits, enable
 * flags, period list and status for observers. getServiceConnected tells whether the backing
 * service is available.
 */
package com.meizu.familyguard.ui.limit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;

import java.util.List;

public interface PackageLimitStore {
    String getHint();
    boolean isSupported();

    void load();
    void save();

    MutableLiveData<Long> getMinLimitTime();
    MutableLiveData<Long> getMaxLimitTime();
    MutableLiveData<Boolean> getDailyLimitEnabled();
    MutableLiveData<Boolean> getPeriodEnabled();
    MutableLiveData<Boolean> getWeekendLimitEnabled();
    MutableLiveData<List<RawPeriodInfo>> getPeriodList();
    MutableLiveData<Boolean> getLimitable();
    MutableLiveData<Boolean> getDeletable();
    MutableLiveData<String> getStatusMessage();
    MutableLiveData<Boolean> getLoading();
    void addPeriod(RawPeriodInfo periodInfo);
    void updatePeriod(RawPeriodInfo periodInfo);
    void deletePeriod(long periodId);
    LiveData<Boolean> getServiceConnected();
}
