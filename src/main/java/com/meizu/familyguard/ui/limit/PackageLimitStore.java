package com.meizu.familyguard.ui.limit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.b0;

import com.meizu.digitalwellbeing.server.data.RawPeriodInfo;

import java.util.List;

/**
 * Limits of one package as observable values. load fills them and save writes them back; periods
 * change through add, update and delete.
 */
public interface PackageLimitStore {
    String getHint();
    boolean isSupported();

    void load();
    void save();

    b0<Long> getMinLimitTime();
    b0<Long> getMaxLimitTime();
    b0<Boolean> getDailyLimitEnabled();
    b0<Boolean> getPeriodEnabled();
    b0<Boolean> getWeekendLimitEnabled();
    b0<List<RawPeriodInfo>> getPeriodList();
    b0<Boolean> getLimitable();
    b0<Boolean> getDeletable();
    b0<String> getStatusMessage();
    b0<Boolean> getLoading();
    void addPeriod(RawPeriodInfo periodInfo);
    void updatePeriod(RawPeriodInfo periodInfo);
    void deletePeriod(long periodId);
    LiveData<Boolean> getServiceConnected();
}
