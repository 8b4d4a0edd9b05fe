/*
 * Edits a single geofence for a relation user. A fenceId of 0 starts a new fence seeded from the
 * user's latest location. Any other id loads the stored fence and keeps a copy of its geometry.
 * Every setter mutates the object from getCurrentFence and republishes it. setLatLng also starts a
 * reverse geocode, whose result is applied only if the point has not moved. saveFence and
 * deleteFence do their database work on an io thread, start TaskService and post status 3.
 */
package com.meizu.familyguard.ui.location;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.task.TaskService;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.Observable;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LocationEventLogger;
import io.reactivex.schedulers.Schedulers;
import com.meizu.sceneinfo.R;

public class LocationGeoFenceViewModel extends LocationRelationViewModel implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Holds only latitude, longitude and radius of the loaded fence, and stays null for a new
     * fence. isChanged therefore treats every new fence as changed.
     */
    private LocationGeoFence editingFence;
    private LocationGeoFence newFence;
    private MutableLiveData<Integer> saveStatusLiveData;
    private MutableLiveData<LocationGeoFence> fenceLiveData;
    private final long fenceId;
    /**
     * Serial number for a new fence, and the fallback label when a saved fence has no serial.
     */
    private final int fenceIndex;

    private GeocodeSearch geocodeSearch;

    @SuppressLint("CheckResult")
    public LocationGeoFenceViewModel(Application application,
                                     RelationUser relationUser,
                                     long fenceId, int fenceIndex) {
        super(application, relationUser);
        this.fenceId = fenceId;
        this.fenceIndex = fenceIndex;
        saveStatusLiveData = new MutableLiveData<>();
        fenceLiveData = new MutableLiveData<>();
        try {
            geocodeSearch = new GeocodeSearch(application);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (AMapException e) {
            Log.e("LocationGeoFenceVM", "LocationGeoFenceViewModel: geocodeSearch() Error", e);
        }

        if (fenceId == 0) {
            FamilyGuardDatabase.getInstance().getLocationContentDao().findLatest(relationUser.id)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            this::applyLocationRecord,
                            ErrorConsumer.get()
                    );
        } else {
            // backupFence runs before the value is posted, so editingFence is set before saveFence
            // can compare against it.
            FamilyGuardDatabase.getInstance().getLocationGeoFenceDao().findById(fenceId)
                    .doOnSuccess(this::backupFence)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            fenceLiveData::postValue,
                            ErrorConsumer.get()
                    );
        }
    }

    private void reverseGeocode(LocationGeoFence fence) {
        // setLatLng clears the address first, so every moved point is looked up again. A POI's
        // address is never overwritten.
        if (geocodeSearch == null || !TextUtils.isEmpty(fence.address)) {
            return;
        }
        // The query searches within 200 m of the fence's current point.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(fence.latitude, fence.longitude), 200.0F, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Until a fence is published, every call returns the same default object (radius 1000, serial
     * fenceIndex, enabled), so a name set before then is kept when it is published.
     */
    private LocationGeoFence getCurrentFence() {
        LocationGeoFence fence = fenceLiveData.getValue();
        if (fence == null) {
            if (newFence == null) {
                newFence = new LocationGeoFence();
                newFence.relationId = getRelationUser().id;
                newFence.radius = 1000;
                newFence.serialNumber = fenceIndex;
                newFence.enable = true;
            }
            fence = newFence;
        }
        return fence;
    }

    @SuppressLint("CheckResult")
    void deleteFence() {
        Observable.just(fenceId)
                .map(FamilyGuardDatabase.getInstance().getLocationGeoFenceDao()::markDeletedById)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::onDeleted,
                        ErrorConsumer.get()
                );
        // Logged as soon as the delete is scheduled, before the database call finishes.
        LocationEventLogger.logGeofenceResult(3);
    }

    private void onDeleted(Integer integer) throws Exception {
        TaskService.start(AppContextHolder.getContext(), true);
        // Deleting posts the same status value as saving.
        saveStatusLiveData.postValue(3);
    }


    LiveData<LocationGeoFence> getFenceLiveData() {
        return fenceLiveData;
    }

    /**
     * Together with setRadius this maps slider progress to radius with an offset of 300. For
     * example, the default 1000 m gives progress 700, and progress 0 gives 300 m.
     */
    int getRadius() {
        return getCurrentFence().radius - 300;
    }


    /**
     * Copies just the three fields that isChanged compares.
     */
    private void backupFence(LocationGeoFence fence) throws Exception {
        editingFence = new LocationGeoFence();
        editingFence.latitude = fence.latitude;
        editingFence.longitude = fence.longitude;
        editingFence.radius = fence.radius;
    }

    /**
     * Runs on an io thread, so the fence is published with postValue rather than setValue.
     */
    private void applyLocationRecord(LocationContent locationRecord) {
        LocationGeoFence fence = getCurrentFence();
        fence.latitude = locationRecord.latitude;
        fence.longitude = locationRecord.longitude;
        fence.address = locationRecord.address;

        fenceLiveData.postValue(fence);
    }

    @SuppressLint("CheckResult")
    void saveFence() {
        // getCurrentFence is evaluated on the caller's thread when saveFence runs, and the same
        // object is then changed and inserted on an io thread.
        Observable.just(getCurrentFence())
                .doOnNext(this::prepareFence)
                .map(FamilyGuardDatabase.getInstance().getLocationGeoFenceDao()::insert)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        this::onSaved,
                        ErrorConsumer.get()
                );
    }


    private void prepareFence(LocationGeoFence fence) throws Exception {
        // The default name uses the fence's serial if it is positive, otherwise fenceIndex.
        // getIndexName yields null for values outside 1 to 5.
        if (TextUtils.isEmpty(fence.name)) {
            fence.name = getApplication().getString(
                    R.string.fg_location_geofence_name_generate,
                    GeoFenceNameAllocator.getIndexName(fence.serialNumber > 0 ? fence.serialNumber : fenceIndex)
            );
        }

        // Clearing the file makes the list screen's requestMissingBitmaps treat the fence as
        // needing a new snapshot.
        if (GeoFenceUtils.isChanged(fence, editingFence)) {
            fence.file = null;
        }
        fence.version++;
        // Logs 2 for a fence that already has a positive id and 1 otherwise.
        if (fence.id != null && fence.id > 0) {
            LocationEventLogger.logGeofenceResult(2);
        } else {
            LocationEventLogger.logGeofenceResult(1);
        }
    }

    private void onSaved(Long id) throws Exception {
        TaskService.start(AppContextHolder.getContext(), true);
        saveStatusLiveData.postValue(3);
    }

    LiveData<Integer> getSaveStatus() {
        return saveStatusLiveData;
    }

    boolean isExisting() {
        return fenceId > 0;
    }

    void setLatLng(LatLng latLng) {
        LocationGeoFence fence = getCurrentFence();
        fence.latitude = latLng.latitude;
        fence.longitude = latLng.longitude;
        fence.address = null;

        // setValue requires the main thread, so these setters must be called from the UI.
        fenceLiveData.setValue(fence);
        reverseGeocode(fence);
    }

    void setName(String name) {
        LocationGeoFence fence = getCurrentFence();
        fence.name = name;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
        // Any other error code leaves the address empty.
        if (errorCode == 1000) {
            LocationGeoFence fence = getCurrentFence();
            RegeocodeQuery query = result.getRegeocodeQuery();
            // Exact comparison works because the query point was built from these same fields. A
            // result for an older point is dropped after the user has moved the pin.
            if (query.getPoint().getLatitude() == fence.latitude
                    && query.getPoint().getLongitude() == fence.longitude) {
                fence.address = result.getRegeocodeAddress().getFormatAddress();
                fenceLiveData.setValue(fence);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int errorCode) {

    }

    void setRadius(int progress) {
        LocationGeoFence fence = getCurrentFence();
        fence.radius = progress + 300;
        fenceLiveData.setValue(fence);
    }

    void setPoi(PoiItem poiItem) {
        LocationGeoFence fence = getCurrentFence();
        fence.latitude = poiItem.getLatLonPoint().getLatitude();
        fence.longitude = poiItem.getLatLonPoint().getLongitude();
        // The POI title fills the name only when it is empty. The address is always replaced by
        // province, city, area name and title joined with no separator.
        if (TextUtils.isEmpty(fence.name)) {
            fence.name = poiItem.getTitle();
        }
        fence.address = poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getTitle();

        fenceLiveData.setValue(fence);
    }
}
