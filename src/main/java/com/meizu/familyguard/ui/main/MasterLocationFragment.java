/*
 * Shows one relation's latest location on a small, non-interactive AMap map, with its geofences
 * drawn as labelled circles, and offers two buttons that open the geofence list or the full
 * location page. The ViewModel's LiveData feed updateLocation and drawGeofences, which store their
 * input but draw only once mapReady is set. initMap runs from onResume after a short Rx delay,
 * rebuilds the map objects and replays the stored data. updateLocationView colours the own marker
 * by whether it lies inside any fence and moves the camera to frame it, while the lifecycle
 * overrides forward each callback to mapView.
 */
package com.meizu.familyguard.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.familyguard.ui.location.GeoFenceUtils;
import com.meizu.familyguard.ui.location.LocationActivity;
import com.meizu.familyguard.ui.location.LocationGeoFenceListActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.flyme.policy.sdk.AppLog;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MasterLocationFragment extends BaseFragment {

    private LocationViewModel viewModel;

    private TextureMapView mapView;
    private TextView firstButton;
    private TextView secondButton;

    /**
     * The own-position marker and its accuracy circle are created only by initMap and stay null
     * until it first runs. Every method that touches them is reached only after mapReady is set.
     */
    private Marker myMarker;
    private Circle accuracyCircle;

    /**
     * The last records from the ViewModel, kept so initMap can replay them; onDestroyView sets
     * this back to null.
     */
    List<LocationContent> locations;
    private Disposable locationDisposable;

    /**
     * Map objects drawn for the current fences, tracked so drawGeofences can remove them before
     * redrawing. initMap empties these lists after map.clear() has already taken the objects off
     * the map.
     */
    private List<Circle> geofenceCircles = new ArrayList<>();
    private List<Marker> geofenceMarkers = new ArrayList<>();
    private List<LocationGeoFence> geoFenceList;

    /**
     * False until initMap runs and false again after onDestroyView; while it is false, incoming
     * data is only stored.
     */
    private boolean mapReady = false;
    /**
     * Only the first scheduleMapInit of this instance waits 100 ms; later resumes run initMap with
     * no delay.
     */
    private boolean firstLoad = true;
    private View dividerView;
    private TextView infoText;
    /**
     * Does nothing while the marker is hidden, which is its state until a location arrives. bound
     * becomes the largest depth of the position inside any fence that contains it, then is raised
     * to at least the accuracy radius and to at least 100. Example: inside a 500 m fence, 200 m
     * from its centre, gives 300; with an accuracy of 50, getBoundsAround receives 300 and the
     * camera pads the bounds by 35 dp.
     */
    private void updateLocationView() {

        if (!myMarker.isVisible()) {
            return;
        }

        LatLng location = myMarker.getPosition();
        int bound = 0;
        boolean outside = true;

        for (Circle circle : geofenceCircles) {
            double distance = AMapUtils.calculateLineDistance(location, circle.getCenter());
            if (distance < circle.getRadius()) {
                int diff = (int)(circle.getRadius() - distance);
                if (diff > bound) {
                    bound = diff;
                }
                outside = false;
            }
        }

        // The alternate icon and fill mark a position outside every fence; with no fences at all,
        // the normal look is kept.
        if (outside && !geofenceCircles.isEmpty()) {
            myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_me2));
            accuracyCircle.setFillColor(getResources().getColor(R.color.fg_location_accuracy_me2));
        } else {
            myMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_me));
            accuracyCircle.setFillColor(getResources().getColor(R.color.fg_location_accuracy_me));
        }

        bound = Math.max(bound, (int)accuracyCircle.getRadius());
        bound = Math.max(bound, 100);
        LatLngBounds bounds = GeoFenceUtils.getBoundsAround(location, bound);
        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, TextSizeUtil.dpToPx(35.0F)));
    }

    /**
     * Puts the relation into the arguments so that onCreate can rebuild the ViewModel for it,
     * including after the fragment is recreated.
     */
    public static MasterLocationFragment newInstance(RelationUser relationUser) {
        MasterLocationFragment fragment = new MasterLocationFragment();
        Bundle args = RelationUtils.putRelation(new Bundle(), relationUser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces every fence circle and label. Old map objects are removed before the lists are
     * cleared, so none stays on the map untracked. The list is kept so that initMap can replay it;
     * nothing is drawn until initMap has set mapReady.
     */
    private void drawGeofences(List<LocationGeoFence> geoFences) {

        this.geoFenceList = geoFences;

        if (!mapReady) {
            return;
        }

        for (Circle c : geofenceCircles) {
            c.remove();
        }

        for (Marker m : geofenceMarkers) {
            m.remove();
        }

        geofenceMarkers.clear();
        geofenceCircles.clear();

        for (LocationGeoFence locationGeoFence : geoFences) {
            geofenceCircles.add(mapView.getMap().addCircle(new CircleOptions()
                    .strokeWidth(getResources().getDimensionPixelOffset(R.dimen.fg_location_stroke))
                    .strokeColor(getResources().getColor(R.color.fg_location_geofence_stroke))
                    .fillColor(getResources().getColor(R.color.fg_location_geofence))
                    .radius(locationGeoFence.radius)
                    .zIndex(1f)
                    .center(new LatLng(locationGeoFence.latitude, locationGeoFence.longitude))));

            View markerView = getLayoutInflater().inflate(R.layout.activity_location_geofence_marker, null, false);
            TextView text = markerView.findViewById(R.id.text1);
            text.setText(locationGeoFence.name);
            Marker marker = mapView.getMap().addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(markerView))
                    .zIndex(2f)
                    .position(new LatLng(locationGeoFence.latitude, locationGeoFence.longitude)));
            marker.setClickable(false);
            geofenceMarkers.add(marker);
        }

        updateLocationView();
    }

    private void refreshData(long elapsed) {
        viewModel.refreshLocationText();
    }

    /**
     * Only the first record is drawn, and null or empty input hides the marker and circle. The
     * input is stored before the mapReady check so initMap can replay it.
     * viewModel.refreshLocation is called only once the map is ready, with the first record or
     * null.
     */
    private void updateLocation(List<LocationContent> items) {

        this.locations = items;

        if (!mapReady) {
            return;
        }

        final LocationContent locationContent = items != null && !items.isEmpty() ? items.get(0) : null;
        AppLog.debug("MasterLocationFragment", "onLocationChanged: " + locationContent);

        if (locationContent != null) {
            myMarker.setVisible(true);
            accuracyCircle.setVisible(true);

            LatLng location = new LatLng(locationContent.latitude, locationContent.longitude);
            myMarker.setPosition(location);
            accuracyCircle.setCenter(location);
            accuracyCircle.setRadius(locationContent.accuracy);

            updateLocationView();
        } else {
            myMarker.setVisible(false);
            accuracyCircle.setVisible(false);
        }

        viewModel.refreshLocation(locationContent);
    }

    /**
     * The geofence-list button and its divider show only for a relation whose appVersion is at
     * least 6000000; a null relation hides them.
     */
    private void updateButtons(RelationUser relationUser) {
        if (relationUser == null || relationUser.appVersion < 6000000) {
            firstButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            firstButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resumes the map view, then runs initMap on the main thread after the delay. The Disposable
     * is kept so that onPause can cancel an init that has not run yet.
     */
    private void scheduleMapInit() {

        mapView.onResume();

        long delay = 0;
        if (firstLoad) {
            delay = 100;
            firstLoad = false;
        }

        locationDisposable = Completable
                .complete()
                .delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initMap);
    }

    /**
     * Rebuilds the map from scratch on each resume; clear() drops every object, so the tracking
     * lists are emptied without remove calls. mapReady is set first so the replay calls below pass
     * their checks. Geofences are replayed before locations, so the camera move triggered by the
     * location already sees the fence circles.
     */
    private void initMap() throws Exception {

        mapReady = true;
        mapView.getMap().clear();
        geofenceCircles.clear();
        geofenceMarkers.clear();

        UiSettings uiSettings = mapView.getMap().getUiSettings();
        if (uiSettings != null && uiSettings.isZoomControlsEnabled()) {
            uiSettings.setZoomControlsEnabled(false);
        }

        // zIndex 10 and 9 keep the own marker and accuracy circle above the fence circles (1) and
        // the fence labels (2). Both start hidden until updateLocation places them.
        myMarker = mapView.getMap().addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .zIndex(10)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_me))
                .visible(false));
        myMarker.setClickable(false);

        accuracyCircle = mapView.getMap().addCircle(new CircleOptions()
                .strokeWidth(0)
                .zIndex(9f)
                .fillColor(getResources().getColor(R.color.fg_location_accuracy_me))
                .visible(false));

        if (geoFenceList != null) {
            drawGeofences(geoFenceList);
        }

        if (locations != null) {
            updateLocation(locations);
        }
    }

    private void openGeofenceList(View v) {

        Context context = v.getContext();
        context.startActivity(LocationGeoFenceListActivity.createIntent(context, viewModel.getRelationUser()));
    }

    private void openLocationPage(View v) {

        Context context = v.getContext();
        context.startActivity(LocationActivity.createIntent(context, viewModel.getRelationUser(), 3));
    }

    /**
     * The map view gets onCreate here, after onViewCreated has looked it up, with the saved state
     * that onSaveInstanceState wrote through it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelationUser relationUser = RelationUtils.getRelationFromBundle(getArguments());
        viewModel = new ViewModelProvider(this, new RelationViewModelFactory(relationUser)).get(LocationViewModel.class);

        setReenterTransition(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master_location, container, false);
    }

    /**
     * Destroys the map and drops the stored records, while geoFenceList is kept. The view-scoped
     * LiveData observers deliver their latest values again when a new view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mapView.onDestroy();
        mapReady = false;

        locations = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    /**
     * Cancels a pending initMap so that it cannot run against a paused map.
     */
    @Override
    public void onPause() {
        super.onPause();

        mapView.onPause();
        if (locationDisposable != null) {
            locationDisposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        scheduleMapInit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each tick of the activity-scoped poll ViewModel only asks the ViewModel to rebuild the
        // location text; the elapsed value itself is ignored.
        new ViewModelProvider(requireActivity()).get(RelationPollViewModel.class).getElapsed().observe(getViewLifecycleOwner(), this::refreshData);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstButton = view.findViewById(R.id.button1);
        secondButton = view.findViewById(R.id.button2);
        dividerView = view.findViewById(R.id.button_div);
        infoText = view.findViewById(R.id.text);

        final Resources resources = getResources();
        // Above a font scale of 1.44, the three texts are capped at that scale.
        if (resources.getConfiguration().fontScale > 1.44F) {
            TextSizeUtil.applyMaxFontScale(1.44F, firstButton);
            TextSizeUtil.applyMaxFontScale(1.44F, secondButton);
            TextSizeUtil.applyMaxFontScale(1.44F, infoText);
        }

        firstButton.setOnClickListener(this::openGeofenceList);
        secondButton.setOnClickListener(this::openLocationPage);

        // The null check guards only the UiSettings setup. Turning off gestures and zoom controls
        // leaves the map as a static preview.
        mapView = view.findViewById(R.id.map);

        if (mapView != null) {

            UiSettings uiSettings = mapView.getMap().getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
        }

        // The location text fills infoText, records drive the own marker, traces drive the
        // geofences, and the relation drives button visibility.
        viewModel.getLocationText().observe(getViewLifecycleOwner(), infoText::setText);

        viewModel.getLocationRecords().observe(getViewLifecycleOwner(),
                this::updateLocation);

        viewModel.getLocationTraces().observe(getViewLifecycleOwner(),
                this::drawGeofences);

        viewModel.getRelationLiveData().observe(getViewLifecycleOwner(),
                this::updateButtons);
    }
}
