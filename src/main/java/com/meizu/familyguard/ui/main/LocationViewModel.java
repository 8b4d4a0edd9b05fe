/*
 * Tracks a related user's location for a timeline screen. Database LiveData supply the location
 * records and geofence traces, and a text LiveData shows a fetching or failed message, or the time
 * of the last known location. refreshLocation asks the server for a new fix when the known one is
 * missing or stale, and starts a timer that shows failure if none arrives. A fresh enough location
 * cancels that timer, and onCleared disposes it.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.ui.common.RelationViewModel;
import com.meizu.familyguard.utils.TextFormatUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import java.util.Optional;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.TimeFormatUtil;
import com.meizu.flyme.policy.sdk.EventReporter;
import com.meizu.sceneinfo.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationViewModel extends RelationViewModel {
    /**
     * Holds the one pending timeout; it stays empty until refreshLocation starts one.
     */
    private Optional<Disposable> locationTimeoutDisposable = Optional.empty();
    private LiveData<List<LocationContent>> locationRecords;
    private LiveData<List<LocationGeoFence>> locationTraces;
    private MutableLiveData<String> locationText;
    /**
     * Set to true at the end of the first refreshLocation call, so the server request and the
     * timer start at most once per ViewModel.
     */
    private boolean requested = false;
    private LocationContent lastLocation;

    public LocationViewModel(Application application, RelationUser user) {
        super(application, user);
        locationRecords = FamilyGuardDatabase.getInstance().getLocationContentDao().observeLocations(user.id);
        locationTraces = FamilyGuardDatabase.getInstance().getLocationGeoFenceDao().observeGeoFences(user.id);
        locationText = new MutableLiveData<>();
        // Type 1 shows the fetching message through setValue, which LiveData allows only on the
        // main thread, so the constructor must run there.
        updateLocationText(1);
    }


    /**
     * Timer filter that reports result 2 each time the timeout fires. The timeout handler runs
     * only while no location is known.
     */
    private boolean checkLocationResult(RelationUser relationUser, Long v) throws Exception {
        EventReporter.reportLocationResult(relationUser.userId, 2);
        return lastLocation == null;
    }

    private void onLocationTimeout(Long delayTime) throws Exception {
        // Runs on the timer's thread, not the main thread, which is why type 2 uses postValue.
        updateLocationText(2);
    }

    private void updateLocationText(int type) {
        // The type picks the message only while no location is known: 1 gives fetching, 2 gives
        // failure, and any other value such as 0 leaves the text unchanged. Once a location
        // exists, every type shows its formatted timestamp.
        if (lastLocation == null) {
            switch (type) {
                case 1:
                    locationText.setValue(getApplication().getString(R.string.fg_timeline_location_getting));
                    break;
                case 2:
                    locationText.postValue(getApplication().getString(R.string.fg_timeline_location_getting_fail));
                    break;
                default:
            }
        } else {
            locationText.postValue(TextFormatUtils.spaceOutDigits(getApplication().getString(R.string.fg_timeline_location_getting_time, TimeFormatUtil.format(getApplication(), lastLocation.timestamp))));
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes a pending timeout so it cannot post failure text after the ViewModel is
        // cleared.
        locationTimeoutDisposable.ifPresent(Disposable::dispose);
    }

    LiveData<List<LocationContent>> getLocationRecords() {
        return locationRecords;
    }

    LiveData<List<LocationGeoFence>> getLocationTraces() {
        return locationTraces;
    }

    LiveData<String> getLocationText() {
        return locationText;
    }

    @SuppressLint("CheckResult")
    void refreshLocation(LocationContent locationContent) {
        this.lastLocation = locationContent;
        // Requests only on the first call, and only when there is no fix or the fix is more than
        // 60000 ms away from now. Math.abs makes a future timestamp count by its distance too. For
        // example, a fix 90 s old triggers the request and one 30 s old does not.
        if (!requested && (this.lastLocation == null || Math.abs(System.currentTimeMillis() - this.lastLocation.timestamp) > 1 * 60 * 1000  /*more than 1min*/           )) {
            RelationUser relationUser = getRelationUser();
            LimitApiService.getInstance().requestLocation(relationUser.id, relationUser.account, relationUser.deviceId).subscribeOn(Schedulers.io()).subscribe(baseEntity -> {

            }, com.meizu.flyme.policy.sdk.ErrorConsumer.defaultHandler());
            // The timer length is an integer resource in seconds. Its single tick passes the
            // filter only if lastLocation is still null when it fires.
            this.locationTimeoutDisposable = Optional.of(Observable.timer(getApplication().getResources().getInteger(R.integer.fg_location_time_out), TimeUnit.SECONDS).filter((v) -> checkLocationResult(relationUser, v)).subscribe(this::onLocationTimeout, ErrorConsumer.defaultHandler()));
        }
        // A fix within 180000 ms cancels the timeout, and reports result 1 only if the timer had
        // not yet completed or been disposed. For example, a fix 2 min old starts the request and
        // timer above, then cancels the timer here at once.
        if (this.lastLocation != null && Math.abs(System.currentTimeMillis() - this.lastLocation.timestamp) <= 3 * 60 * 1000  /*less than 3min*/) {
            if (this.locationTimeoutDisposable.isPresent() && !this.locationTimeoutDisposable.get().isDisposed()) {
                EventReporter.reportLocationResult(getRelationUser().userId, 1);
            }
            this.locationTimeoutDisposable.ifPresent(Disposable::dispose);
        }
        updateLocationText(0);
        requested = true;
    }

    /**
     * Re-renders the text from the current lastLocation without changing any state.
     */
    void refreshLocationText() {
        updateLocationText(0);
    }

}
