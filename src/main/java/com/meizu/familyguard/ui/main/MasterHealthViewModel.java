/*
 * Backs a health screen for a related user. It exposes database LiveData for hourly and daily
 * usage, a status value, battery and screen-time summary, and it runs timed flows. refreshUsage
 * sends a request and starts a timeout that raises noData if hourly usage is still empty.
 * startCountdown ticks down from the status time and marks the status -2 when it ends. The migrate
 * and app-update prompts read SharedPreferences and a content provider on the io scheduler and
 * post their visibility. Each timer lives in an Optional<Disposable> field that is replaced when
 * restarted and disposed in onCleared.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meizu.digitalwellbeing.server.data.UsageInterval;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.TimedValue;
import com.meizu.familyguard.db.entity.BatteryCache;
import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;
import com.meizu.familyguard.db.entity.UsingTimeStatsCache;
import com.meizu.familyguard.db.entity.ValueTypePair;
import com.meizu.familyguard.ui.common.RelationViewModel;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import java.util.Optional;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import io.reactivex.Flowable;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.flyme.policy.sdk.EventReporter;
import com.meizu.sceneinfo.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MasterHealthViewModel extends RelationViewModel {
    private static final String TAG = "MasterHealthViewModel";
    /**
     * Preference file keyed by the relation user's id as a string; true once the app-update notice
     * has been shown.
     */
    private static final String APP_UPDATE_PREF = "APP_UPDATE";
    /**
     * Preference file keyed the same way; true once the migrate prompt has been shown.
     */
    private static final String MASTER_HEALTH_PREF = "MasterHealth";
    private Optional<Disposable> locationTimeoutDisposable = Optional.empty();
    private Optional<Disposable> refreshDisposable = Optional.empty();
    private MutableLiveData<Long> countdown = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private MutableLiveData<Boolean> migrateVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> migrateDone = new MutableLiveData<>();
    private MutableLiveData<Boolean> masterHealthVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> noData = new MutableLiveData<>();
    private LiveData<TimedValue> masterHealthStatus;
    private LiveData<List<UsingTimeStatsCache>> hourlyUsage;

    public MasterHealthViewModel(Application application, RelationUser user) {
        super(application, user);
        hourlyUsage = FamilyGuardDatabase.getInstance().getUsingTimeStatsDao().observeUsage(UsageInterval.HOUR.ordinal(), getRelationUser().id);
        masterHealthStatus = FamilyGuardDatabase.getInstance().getPermissionDao().observe(getRelationUser().id);
        loading.setValue(Boolean.FALSE);
        // Starts visible; loadAppUpdateFlag may later post the stored flag instead.
        masterHealthVisible.postValue(Boolean.TRUE);
    }


    // Reads the "enable" flag from the anti-scam provider's config response.
    private boolean queryConfigEnabled() {
        // Returns false when the user is null, the cursor is null or empty, the result column is
        // missing, or any level of result, value, info is absent. Malformed JSON is logged and
        // also gives false, and the finally block always closes the cursor.
        ContentResolver cr = AppContextHolder.getContext().getContentResolver();
        RelationUser relationUser = getRelationUser();
        if (relationUser == null) {
            return false;
        }
        String imsi = String.valueOf(relationUser.id);
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.meizu.familyguard.provider.BreakingScamContentProvider")
                .path("penetrate/anti/conf/list.do")
                .appendQueryParameter("anti_app_version", "1")
                .appendQueryParameter("imei", ServiceGate.getImei())
                .appendQueryParameter("imsi", imsi)
                .appendQueryParameter("rimsi", imsi)
                .build();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("result");
                if (columnIndex >= 0) {
                    JSONObject result = JSON.parseObject(cursor.getString(columnIndex));
                    if (result != null) {
                        JSONObject value = result.getJSONObject("value");
                        if (value != null) {
                            JSONObject info = value.getJSONObject("info");
                            if (info != null) {
                                return info.getBooleanValue("enable");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "queryConfigEnabled: malformed result", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private boolean isAppUpdated(long phoneNumber) {
        return AppContextHolder.getContext().getSharedPreferences(APP_UPDATE_PREF, Context.MODE_PRIVATE).getBoolean(String.valueOf(phoneNumber), false);
    }

    /**
     * Returns the stored flag from before this call and sets it to true if it was unset. The first
     * call for an id returns false and every later call returns true.
     */
    private boolean checkAndMarkShowed(long phoneNumber) {
        SharedPreferences sp = AppContextHolder.getContext().getSharedPreferences(MASTER_HEALTH_PREF, Context.MODE_PRIVATE);
        boolean aBoolean = sp.getBoolean(String.valueOf(phoneNumber), false);
        if (!aBoolean) {
            sp.edit().putBoolean(String.valueOf(phoneNumber), true).apply();
        }
        return aBoolean;
    }


    /**
     * Runs on the timer's thread, hence postValue. It reports result 2 only when hourly usage is
     * still null or empty, and otherwise does nothing.
     */
    private void onHourlyUsageEmpty(Long delay) throws Exception {
        List<UsingTimeStatsCache> hourlyUsageData = MasterHealthViewModel.this.hourlyUsage.getValue();
        if (hourlyUsageData == null || hourlyUsageData.isEmpty()) {
            noData.postValue(Boolean.TRUE);
            EventReporter.reportHealthResult(getRelationUser().userId, 2);
        }
    }


    /**
     * Runs when the countdown completes. A status with kind 1 is kept, a null status is skipped,
     * and any other kind is rewritten as -2 and saved.
     */
    private void markStatusFailed() throws Exception {
        TimedValue status = masterHealthStatus.getValue();
        if (status != null && status.kind != 1) {
            status.kind = -2; // countdown finished without a final status
            FamilyGuardDatabase.getInstance().getPermissionDao().update(status);
        }
    }

    private void setCountdown(int totalSec, Long v) throws Exception {
        // v counts 0, 1, … totalSec, so the posted values run from totalSec down to 0.
        countdown.postValue(totalSec - v);
    }

    private Boolean loadAppUpdated(RelationUser relationUser) throws Exception {
        return isAppUpdated(relationUser.id);
    }

    private void setMasterHealthVisible(Boolean visible) throws Exception {
        masterHealthVisible.postValue(visible);
    }

    private Boolean hasConfigData() throws Exception {
        boolean hasData = queryConfigEnabled();
        Log.d(TAG, "hasData = " + hasData);
        return hasData;
    }

    private Flowable<Boolean> checkSalveMigrateShown(RelationUser relationUser, Boolean v) throws Exception {
        if (v) {
            // Inverts the previous flag, so the prompt is visible only on the first check for this
            // id. For example, the first call stores true and yields true, and the second yields
            // false.
            boolean showed = !checkAndMarkShowed(relationUser.id);
            Log.d(TAG, "isSalveMigrateShowed showed = " + showed);
            return Flowable.just(showed);
        }
        // With the config disabled, false is posted and the shown flag is not touched.
        return Flowable.just(v);
    }

    private void setMigrateVisible(Boolean v) throws Exception {
        migrateVisible.postValue(v);
    }


    @SuppressLint("CheckResult")
    void loadAppUpdateFlag(RelationUser relationUser) {
        if (relationUser == null) {
            return;
        }
        // Posts the stored flag, which is false until markAppUpdateShown has run for this id.
        Flowable.fromCallable(() -> MasterHealthViewModel.this.loadAppUpdated(relationUser))
                .subscribeOn(Schedulers.io())
                .subscribe(visible -> MasterHealthViewModel.this.setMasterHealthVisible(visible));
    }

    @SuppressLint("CheckResult")
    void checkSalveMigrate(RelationUser relationUser) {
        if (relationUser == null) {
            return;
        }
        Log.d(TAG, "isSalveMigrateShowed rLastAppVersion = " + relationUser.lastAppVersion + " rAppVersion = " + relationUser.appVersion);
        // Runs only for a user whose previous version was in (0, 6000000) and whose current
        // version is at least 6000000. For example, 5900000 to 6010000 qualifies, while a
        // lastAppVersion of 0 does not.
        if (relationUser.lastAppVersion > 0 && relationUser.lastAppVersion < 6000000 && relationUser.appVersion >= 6000000) {
            // subscribeOn applies to the whole chain, so the provider query and the preference
            // write both run on the io scheduler.
            Flowable.fromCallable(MasterHealthViewModel.this::hasConfigData)
                    .flatMap(v -> checkSalveMigrateShown(relationUser, v))
                    .subscribeOn(Schedulers.io())
                    .subscribe(visible -> MasterHealthViewModel.this.setMigrateVisible(visible));
        }
    }

    void markAppUpdateShown() {
        RelationUser relationUser = getRelationUser();
        if (relationUser == null) {
            return;
        }
        long phoneNumber = relationUser.id;
        AppContextHolder.getContext().getSharedPreferences(APP_UPDATE_PREF, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(phoneNumber), true).apply();
        masterHealthVisible.postValue(Boolean.TRUE);
    }

    void stopLocating() {
        // Reports result 1 only if the timeout is still pending, meaning it was stopped before it
        // fired. onCleared also goes through here.
        if (this.locationTimeoutDisposable.isPresent() && !this.locationTimeoutDisposable.get().isDisposed()) {
            EventReporter.reportHealthResult(getRelationUser().userId, 1);
        }
        this.locationTimeoutDisposable.ifPresent(Disposable::dispose);
    }

    void stopCountdown() {
        this.refreshDisposable.ifPresent(Disposable::dispose);
    }

    @SuppressLint("CheckResult")
    void fetchMasterHealthData() {
        RelationUser relationUser = getRelationUser();
        // Nothing here consumes the response or the error, so the screen's data reaches it only
        // through the database-backed getters.
        LimitApiService.getInstance().requestHealthData(relationUser.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {

                }, ErrorConsumer.wrap(error -> {

                }));
    }


    /**
     * Asks the child's phone for fresh health data, and raises noData if none has come when the
     * location timeout fires.
     */
    void refreshUsage() {
        fetchMasterHealthData();
        startLocationTimeout();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        stopLocating();
        stopCountdown();
    }

    void startLocationTimeout() {
        // Disposes any earlier timer first, so repeated refreshUsage calls keep a single timeout.
        // The length is an integer resource in seconds.
        this.locationTimeoutDisposable.ifPresent(Disposable::dispose);
        this.locationTimeoutDisposable = Optional.of(Observable.timer(getApplication().getResources().getInteger(R.integer.fg_location_time_out), TimeUnit.SECONDS).subscribe(delay -> onHourlyUsageEmpty(delay), ErrorConsumer.defaultHandler()));
    }

    void startCountdown() {
        this.refreshDisposable.ifPresent(Disposable::dispose);
        TimedValue status = masterHealthStatus.getValue();
        // Counts 60 s from the status time, with elapsed seconds truncated. For example, 20.9 s
        // elapsed gives 40, and take(41) posts 40 down to 0 before markStatusFailed. A null status
        // or more than 60 s elapsed gives 0, so one tick posts 0 and the status is marked at once.
        int totalSec = (int) Math.max(60 - (System.currentTimeMillis() - (status != null ? status.time : 0)) / 1000, 0);
        this.refreshDisposable = Optional.of(Observable.interval(0, 1, TimeUnit.SECONDS).take(totalSec + 1).doOnComplete(()->markStatusFailed()).subscribe((v) -> setCountdown(totalSec, v), ErrorConsumer.defaultHandler()));
    }

    LiveData<BatteryCache> getSafeStatus() {
        return FamilyGuardDatabase.getInstance().getBatteryInfoCacheDao().observe(getRelationUser().id);
    }

    LiveData<List<CategoryUsingTimeStatsCache>> getDailyUsage() {
        return FamilyGuardDatabase.getInstance().getFamilyRecordDao().observeUsage(UsageInterval.DAY.ordinal(), getRelationUser().id);
    }

    public LiveData<Boolean> getNoData() {
        return noData;
    }

    public LiveData<Long> getCountdown() {
        return countdown;
    }

    LiveData<TimedValue> getMasterHealthStatus() {
        return masterHealthStatus;
    }

    LiveData<ValueTypePair> getScreenTimeSummary() {
        return FamilyGuardDatabase.getInstance().getPickupTimeCacheDao().observe(getRelationUser().id);
    }

    LiveData<Boolean> getMigrateVisible() {
        return migrateVisible;
    }

    LiveData<List<UsingTimeStatsCache>> getHourlyUsage() {
        return hourlyUsage;
    }

    public LiveData<Boolean> getMasterHealthVisible() {
        return masterHealthVisible;
    }

}
