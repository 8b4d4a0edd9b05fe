/*
 * Tracks one relation user's location for the location screen, and exposes the latest
 * LocationContent, stored location records, geo-fence rows and an integer status as LiveData.
 * requestLocation posts 0 and sends a request. Once the server answers, a timeout timer posts 1
 * unless onLocationUpdated first sees a location less than a minute old and disposes the timer,
 * posting 2. Requests are refused with 3 while that timer is pending and with 4 when the last
 * location is less than a minute old. A one-minute interval re-posts the latest location.
 */
package com.meizu.familyguard.ui.location;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.base.StateViewModel;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.LocationEventLogger;
import java.util.Optional;
import io.reactivex.schedulers.Schedulers;
import com.meizu.sceneinfo.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationViewModel extends LocationRelationViewModel {
    private MutableLiveData<LocationContent> locationLiveData;
    private LocationContent latestLocation;
    private LiveData<List<LocationGeoFence>> trackPoints;
    private LiveData<List<LocationContent>> locationRecords;
    private MutableLiveData<Integer> statusLiveData;
    /**
     * Present and not yet disposed means the server has acknowledged a request and the timeout is
     * still running.
     */
    private Optional<Disposable> locationTimeoutTask = Optional.empty();
    /**
     * Lets onLocationUpdated trigger at most one automatic requestLocation, on the first stale or
     * null update.
     */
    private boolean firstLoad = true;
    /**
     * Milliseconds compared with System.currentTimeMillis(). It starts at 0, so the first
     * requestLocation passes the one-minute check.
     */
    private long lastUpdateTime;
    private Optional<Disposable> refreshRequest = Optional.empty();
    private Optional<Disposable> timerRequest = Optional.empty();
    private boolean isMaster;

    public LocationViewModel(Application app, RelationUser user) {
        super(app, user);
        isMaster = user.isMaster;
        trackPoints = FamilyGuardDatabase.getInstance().getLocationGeoFenceDao().loadGeoFences(user.id);
        statusLiveData = new MutableLiveData<>();
        locationLiveData = new MutableLiveData<>();
    }

    /**
     * Replaces locationRecords with the master or slave query for this user. For a master it also
     * starts a location sync through TaskService.
     */
    private LiveData<List<LocationContent>> loadRecords(RelationUser relationUser) {
        if (relationUser.isMaster) {
            locationRecords = FamilyGuardDatabase.getInstance().getLocationContentDao().loadMasterLocations(relationUser.id);
            TaskService.syncLocation(getApplication(), relationUser.id);
        } else {
            locationRecords = FamilyGuardDatabase.getInstance().getLocationContentDao().loadSlaveLocations(relationUser.id);
        }
        return locationRecords;
    }

    /**
     * Posts 2 only when the timeout has not already ended, so a location that arrives after the
     * timeout posted 1 adds nothing.
     */
    private void disposeTimeout(Disposable disposable) {
        if (!disposable.isDisposed()) {
            disposable.dispose();
            statusLiveData.postValue(2);
        }
    }

    /**
     * Runs on an io thread, hence postValue. It re-emits the same latestLocation, which may be
     * null, on every tick.
     */
    private void onTimerTick(Long aLong) throws Exception {
        locationLiveData.postValue(latestLocation);
    }

    private void onTimeoutTick(Long aLong) throws Exception {
        statusLiveData.postValue(1);
    }

    /**
     * The timeout length in seconds comes from the fg_location_time_out resource. A new timer
     * replaces the previous Optional without disposing it.
     */
    private void onLocationResponse(BaseEntity baseEntity) throws Exception {
        locationTimeoutTask = Optional.of(Observable.timer(getApplication().getResources().getInteger(R.integer.fg_location_time_out), TimeUnit.SECONDS)
                .subscribe(this::onTimeoutTick, ErrorConsumer.ignore()));
    }

    private void onLocationError(Throwable throwable) throws Exception {
        statusLiveData.postValue(1);
    }

    /**
     * Stores the new switch state locally only after the server call succeeds, then posts the
     * loaded state.
     */
    private void onSwitchResult(boolean on, BaseEntity baseEntry) {
        FamilyGuardDatabase.getInstance().getRelationDao().updateLocationSwitch(getRelationUser().id, on);
        newBuilder(StateViewModel.STATE_LOADED).post();
    }

    void resetStatus() {
        statusLiveData.postValue(-1);
    }

    LiveData<LocationContent> getLocationLiveData() {
        return locationLiveData;
    }

    LocationContent getLatestLocation() {
        return latestLocation;
    }

    /**
     * The query is built once, and later calls return the same LiveData until onUserChanged swaps
     * it.
     */
    LiveData<List<LocationContent>> getRecords() {
        if (locationRecords != null) {
            return locationRecords;
        }
        return loadRecords(getRelationUser());
    }

    LiveData<List<LocationGeoFence>> getTrackPoints() {
        return trackPoints;
    }

    LiveData<Integer> getStatusLiveData() {
        return statusLiveData;
    }

    /**
     * For example, a timestamp 30 s old cancels the pending timeout. A 5-minute-old or null
     * location on the first call triggers one request, and later stale updates do nothing.
     */
    void onLocationUpdated(LocationContent content) {
        latestLocation = content;
        if (latestLocation != null) {
            lastUpdateTime = latestLocation.timestamp;
            // a fresh location arrived: cancel the pending timeout
            if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 60 * 1000) {
                locationTimeoutTask.ifPresent(this::disposeTimeout);
            } else if (firstLoad) {
                firstLoad = false;
                requestLocation();
            }
        } else if (firstLoad) {
            firstLoad = false;
            requestLocation();
        }
    }

    void cancelTimer() {
        timerRequest.ifPresent(Disposable::dispose);
    }

    /**
     * Swaps queries only when the master flag differs from the current one. locationRecords must
     * already be set through getRecords, since its observers are removed here.
     */
    void onUserChanged(LocationActivity activity, RelationUser relationUser) {
        if (isMaster == relationUser.isMaster) {
            return;
        }
        isMaster = relationUser.isMaster;
        locationRecords.removeObservers(activity);
        loadRecords(relationUser).observe(activity, activity::onLocationChanged);
    }

    void startTimer() {
        // Disposing first keeps a single interval running. The first tick comes one minute after
        // start.
        timerRequest.ifPresent(Disposable::dispose);
        timerRequest = Optional.of(Observable.interval(1, TimeUnit.MINUTES, Schedulers.io())
                .subscribe(this::onTimerTick));
    }

    @SuppressLint("CheckResult")
    void requestLocation() {
        // A timeout still running means a request is already in flight, so 3 is posted and nothing
        // is sent.
        if (locationTimeoutTask.isPresent() && !locationTimeoutTask.get().isDisposed()) {
            statusLiveData.postValue(3);
            return;
        }
        // For example, lastUpdateTime 20 s ago posts 4, because a location that fresh already
        // exists.
        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 60 * 1000) {
            statusLiveData.postValue(4);
            return;
        }
        // 0 is posted before the network call; a failure posts 1 through onLocationError.
        statusLiveData.postValue(0);
        RelationUser releationUser = getRelationUser();
        LimitApiService.getInstance().requestLocation(releationUser.id, releationUser.deviceKey, releationUser.deviceId)
                .subscribeOn(Schedulers.io()).subscribe(this::onLocationResponse,
                ErrorConsumer.of(this::onLocationError));
    }

    void toggleTracking(boolean open) {
        // Ignores taps while an earlier switch request is still running.
        if (refreshRequest.isPresent() && !refreshRequest.get().isDisposed()) {
            return;
        }
        refreshRequest = Optional.of(launchRequest(
                LimitApiService.getInstance().switchLocation(getRelationUser().id, open),
                baseEntry -> onSwitchResult(open, baseEntry), null));
        // Logs 1 when tracking is turned on and 2 when it is turned off, whatever the server
        // reply.
        LocationEventLogger.logLocationTrace(getRelationUser().id, getRelationUser().roleType,
                open ? 1 : 2);
    }
}
