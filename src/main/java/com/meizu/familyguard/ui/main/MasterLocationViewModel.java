/*
 * Tracks one relation's location: the constructor exposes its stored locations and related
 * records, and a hint string describes the current state. The UI passes each newest location to
 * updateLocation; on the first call a stale or missing location triggers a server request and a
 * timeout timer, which a later recent location cancels. The hint goes from the getting text, to
 * the failure text if the timer fires with no location, to a text with the last location's time.
 */
package com.meizu.familyguard.ui.main;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.app.Application;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Optional;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.base.util.TimeUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationEntity;
import com.meizu.familyguard.db.entity.RelatedRecordEntity;
import com.meizu.familyguard.db.entity.RelationEntity;
import com.meizu.familyguard.net.ApiClient;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.stats.LocationReporter;
import com.meizu.familyguard.ui.common.RelationViewModel;
import com.meizu.sceneinfo.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.schedulers.Schedulers;

public class MasterLocationViewModel extends RelationViewModel {

    private LiveData<List<LocationEntity>> locations;
    private LiveData<List<RelatedRecordEntity>> relatedRecords;

    /**
     * Overwritten on every updateLocation call, null included; the timeout filter and updateHint
     * both read it.
     */
    private LocationEntity lastLocation;

    private Optional<Disposable> locationTimeoutDisposable = Optional.empty();

    private MutableLiveData<String> hintText;

    /**
     * Becomes true at the end of the first updateLocation, so the request and timer start at most
     * once per instance.
     */
    private boolean initialized = false;

    public MasterLocationViewModel(Application application, RelationEntity relation) {
        super(application, relation);

        locations = FamilyGuardDatabase
                .getInstance()
                .locationDao()
                .loadByRelation(relation.id);
        relatedRecords = FamilyGuardDatabase
                .getInstance()
                .relatedRecordDao()
                .loadByRelation(relation.id);

        hintText = new MutableLiveData<>();
        // lastLocation is still null here, so state 1 sets the getting text.
        updateHint(1);
    }

    LiveData<List<LocationEntity>> getLocations() {
        return locations;
    }

    LiveData<List<RelatedRecordEntity>> getRelatedRecords() {
        return relatedRecords;
    }

    LiveData<String> getHintText() {
        return hintText;
    }

    @SuppressLint("CheckResult")
    void updateLocation(LocationEntity e) {
        lastLocation = e;

        // On the first update, request a fresh location when the known one is older than a minute
        if (!initialized && (lastLocation == null || Math.abs(System.currentTimeMillis() - lastLocation.time) > 60 * 1000)) {
            RelationEntity relation = getRelation();
            ApiClient
                    .getInstance()
                    .tellLocation(relation.id, relation.phone, relation.imsi)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            MasterLocationViewModel::onLocationResponse,
                            ErrorConsumer.create()
                    );

            // This is assigned without applying Disposable::dispose to a previous holder. The branch only runs
            // while initialized is false.
            locationTimeoutDisposable = Optional.of(
                    Observable.timer(getApplication().getResources().getInteger(R.integer.fg_location_time_out), TimeUnit.SECONDS)
                            .filter((Predicate<Long>) l -> {
                                // Runs when the timer fires after the resource's number of
                                // seconds: reports 2 every time, and lets the tick through only if
                                // no location has arrived, which then shows the failure hint.
                                LocationReporter.reportLocation(relation.id, 2);
                                return lastLocation == null;
                            })
                            .subscribe(this::onLocationTimeout, ErrorConsumer.create())
            );
        }

        // Uses the same one-minute rule as above. A recent location reports 1 only while a holder
        // is present and its isDisposed() is false, then the holder goes to Disposable::dispose.
        if (lastLocation != null && Math.abs(System.currentTimeMillis() - lastLocation.time) <= 60 * 1000) {
            if (locationTimeoutDisposable.isPresent() && !locationTimeoutDisposable.get().isDisposed()) {
                LocationReporter.reportLocation(getRelation().id, 1);
            }
            locationTimeoutDisposable.ifPresent(Disposable::dispose);
        }

        // With a null lastLocation, state 0 matches no case and leaves the hint as is; otherwise
        // the time text is shown.
        updateHint(0);

        initialized = true;
    }

    private void onLocationTimeout(Long aLong) throws Exception {
        // Observable.timer fires on a background scheduler, which is why state 2 uses postValue
        // while the other states use setValue and need the main thread.
        updateHint(2);
    }

    void resetHint() {
        updateHint(0);
    }

    private void updateHint(int state) {
        if (lastLocation == null) {
            switch (state) {
                case 1:
                    hintText.setValue(getApplication().getString(R.string.fg_timeline_location_getting));
                    break;
                case 2:
                    hintText.postValue(getApplication().getString(R.string.fg_timeline_location_getting_fail));
                    break;
            }
        } else {
            hintText.setValue(getApplication().getString(R.string.fg_timeline_location_getting_time, TimeUtils.formatTime(getApplication(), lastLocation.time)));
        }
    }

    private static void onLocationResponse(BaseEntity response) throws Exception {
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Stops a pending timeout so it can no longer report or post a hint after clearing.
        locationTimeoutDisposable.ifPresent(Disposable::dispose);
    }

}
