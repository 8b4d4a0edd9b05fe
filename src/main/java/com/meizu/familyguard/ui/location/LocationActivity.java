/*
 * Shows a related user's latest location on an AMap map, with earlier positions drawn as a dotted
 * trace, geofences as labelled circles, and controls to share, open in another map app, refresh
 * and toggle tracing. A LocationViewModel, built from the relation carried in the launching
 * intent, feeds several LiveData streams, and each observer registered in onCreate redraws one
 * part of the map or the info panel. onLocationChanged and onGeofencesChanged both end in
 * updateCamera. updateCamera recolours the marker and the warning text by whether the position
 * lies inside any geofence. It moves the camera only for an address tap or the first load of each
 * stream. The map view's lifecycle is forwarded from the activity callbacks, and the view model's
 * timer runs only between onResume and onPause.
 */
package com.meizu.familyguard.ui.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.meizu.familyguard.db.entity.LocationContent;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.LocationEventLogger;
import com.meizu.flyme.policy.sdk.SystemBarUtils;
import com.meizu.flyme.policy.sdk.TimeFormatUtil;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity {
    private MapView mapView;
    private AMap aMap;

    private View traceContainer;
    private View trace;
    private View traceIcon;

    private View button1Container;
    private View button1;
    private View button2Container;
    private View button2;

    private View updateContainer;
    private ImageView update;
    private TextView updateText;
    private RotateAnimation updateAnimation;

    private ImageView avatar;
    private TextView nameText;
    private TextView timeText;
    private TextView addressText;
    private TextView warmText;

    /**
     * The accuracy circle and the me marker are added hidden in onCreate and later shown, moved
     * and resized by onLocationChanged; tracePolyline stays null until the first record list with
     * at least two entries arrives.
     */
    private Circle accuracyCircle;
    private Polyline tracePolyline;
    private Marker meMarker;

    private LocationViewModel viewModel;
    /**
     * Set after the camera has been framed for location data and geofence data; updateCamera
     * checks them so later updates of either stream do not move the camera again, and
     * locationLoaded drops back to false when the location becomes null.
     */
    private boolean locationLoaded;
    private boolean geofencesLoaded;

    /**
     * Overlays for the current geofence list, kept so onGeofencesChanged can remove them before
     * drawing a new list and updateCamera can test the position against each circle.
     */
    private List<Circle> geofenceCircles = new ArrayList<>();
    private List<Marker> geofenceMarkers = new ArrayList<>();

    /**
     * Listeners are held in fields as method references, so each view gets one shared instance.
     */
    private View.OnClickListener shareClickListener = this::onShareClick;
    private View.OnClickListener mapClickListener = this::openInMap;
    private View.OnClickListener updateClickListener = this::onUpdateClick;
    private View.OnClickListener traceClickListener = this::onTraceClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fg_location_action_bar)));

        avatar = findViewById(R.id.avatar);
        nameText = findViewById(R.id.text1);
        timeText = findViewById(R.id.text2);
        addressText = findViewById(R.id.text3);
        addressText.setOnClickListener(this::onAddressClick);
        warmText = findViewById(R.id.warm);

        button1 = findViewById(R.id.button1);
        button1Container = findViewById(R.id.button1_container);
        button1Container.setOnClickListener(shareClickListener);

        button2 = findViewById(R.id.button2);
        button2Container = findViewById(R.id.button2_container);
        button2Container.setOnClickListener(mapClickListener);

        updateContainer = findViewById(R.id.update_container);
        updateContainer.setOnClickListener(updateClickListener);
        update = findViewById(R.id.update);
        updateText = findViewById(R.id.update_text);
        // The refresh icon and label start disabled; onUpdateStateChanged enables them for state 0
        // and disables them again for states 1 and 2.
        update.setEnabled(false);
        updateText.setEnabled(false);

        traceContainer = findViewById(R.id.trace_container);
        traceContainer.setOnClickListener(traceClickListener);
        trace = findViewById(R.id.trace);
        traceIcon = findViewById(R.id.trace_icon);

        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // The z-indexes stack the overlays as geofence circles (1), geofence labels (2), trace
        // (5), accuracy circle (9) and me marker (10), so the current position is drawn above
        // everything else.
        meMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f).zIndex(10)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_me))
                .visible(false));
        accuracyCircle = aMap.addCircle(new CircleOptions()
                .strokeWidth(0).zIndex(9)
                .fillColor(getResources().getColor(R.color.fg_location_accuracy_me))
                .visible(false));

        // The factory receives the relation read from the intent, so the view model is tied to the
        // user passed in by createIntent.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this,
                new RelationViewModelFactory(
                        RelationUtils.getRelationFromIntent(getIntent())));
        viewModel = viewModelProvider.get(LocationViewModel.class);
        viewModel.getRecords().observe(this, this::onLocationChanged);
        viewModel.getRelationUser2().observe(this, this::onRelationChanged);
        viewModel.getTrackPoints().observe(this, this::onGeofencesChanged);
        viewModel.getStatusLiveData().observe(this, this::onUpdateStateChanged);
        viewModel.getState().observe(this, this::handleUiState);
        viewModel.getLocationLiveData().observe(this, this::updateTime);

        // Keep the map above the info panel once its height is known
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the margin is set only once, after the info
                // panel has been measured.
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View view = findViewById(R.id.info);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
                // For example, a 900 px info panel with a 60 px status bar and a 120 px navigation
                // bar gives a bottom margin of 720 px.
                lp.bottomMargin = view.getMeasuredHeight()
                        - SystemBarUtils.getStatusBarHeight(mapView.getContext())
                        - SystemBarUtils.getNavigationBarHeight(mapView.getContext());
                mapView.setLayoutParams(lp);
            }
        });

        // The source code put by createIntent is logged only when the extra is present, so the
        // fallback of 3 applies only if the extra holds no int.
        if (getIntent() != null && getIntent().hasExtra("keyFrom")) {
            LocationEventLogger.logLocation(getIntent().getIntExtra("keyFrom", 3));
        }
    }

    /**
     * Refreshes only the time line from the location stream; a null value leaves the previous text
     * in place.
     */
    private void updateTime(LocationContent e) {
        if (e != null) {
            timeText.setText(TimeFormatUtil.formatTime(timeText.getContext(), e.timestamp));
        }
    }

    /**
     * Reads the view model's latest location, which is expected to be set because this button
     * container is enabled only after onLocationChanged gets a non-null location.
     */
    private void openInMap(View view) {
        LocationContent location = viewModel.getLatestLocation();
        // Converted coordinates: [0] is longitude, [1] is latitude
        double[] latLng = CoordinateTransform.transform(location.longitude, location.latitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:+" + latLng[1] + " ," + latLng[0] + "?q=" + Uri.encode(location.address)));
        // startActivity throws ActivityNotFoundException when no installed app handles the geo
        // URI; the toast reports that instead of crashing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.fg_location_map_no_found, Toast.LENGTH_LONG).show();
        }
        // The navigation event is logged whether or not a map app was found.
        LocationEventLogger.logLocationNavigate(viewModel.getRelationUser().userId);
    }

    private void onUpdateClick(View view) {
        viewModel.requestLocation();
    }

    /**
     * Mode 1 is never skipped by updateCamera, so tapping the address always reframes the camera
     * once a position is shown.
     */
    private void onAddressClick(View view) {
        updateCamera(1);
    }

    /**
     * The enabled state of the trace view mirrors user.traceEnabled, set in onRelationChanged, so
     * it tells which way to toggle.
     */
    private void onTraceClick(View view) {
        if (trace.isEnabled()) {
            viewModel.toggleTracking(false);
        } else {
            // Turning tracing off happens at once, but turning it on goes through a dialog, and
            // only onTraceDialogConfirm, attached to the open-trace button, calls
            // toggleTracking(true).
            new flyme.support.v7.app.AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Alert_Color_LimeGreen)
                    .m(R.string.fg_location_trace_dialog)
                    .o(R.string.fg_common_cancel, null)
                    .t(R.string.fg_location_trace_open, this::onTraceDialogConfirm)
                    .z();
        }
    }

    private void onTraceDialogConfirm(DialogInterface dialog, int which) {
        viewModel.toggleTracking(true);
    }

    /**
     * A null user ends the activity; the statements after the if/else run only for a non-null user
     * because that branch returns.
     */
    private void onRelationChanged(RelationUser user) {
        if (user == null) {
            finish();
            return;
        } else {
            // The trace control is shown only when the related user's appVersion is at least
            // 6000000, and is removed from the layout otherwise.
            if (user.appVersion >= 6000000) {
                traceContainer.setVisibility(View.VISIBLE);
            } else {
                traceContainer.setVisibility(View.GONE);
            }
            // The view model is told about the user before the avatar, name and trace state are
            // refreshed.
            viewModel.onUserChanged(this, user);
        }

        RoleInfo role = RoleInfo.forType(user.roleType);
        trace.setEnabled(user.traceEnabled);
        traceIcon.setEnabled(user.traceEnabled);
        avatar.setImageResource(role.drawableRes);
        nameText.setText(RelationUtils.getSlaveName(user));
    }

    /**
     * Every handled state ends with viewModel.resetStatus(); values outside 0 to 4 are ignored.
     */
    private void onUpdateStateChanged(Integer state) {
        switch (state) {
            case 0:
                // State 0 starts an endless 2-second linear spin about the icon's centre and
                // enables the refresh views; no start() call follows, so the spin relies on
                // setAnimation when the view is next drawn.
                updateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                updateAnimation.setInterpolator(new LinearInterpolator());
                updateAnimation.setDuration(2000);
                updateAnimation.setRepeatCount(Animation.INFINITE);
                updateAnimation.setFillAfter(false);
                update.setAnimation(updateAnimation);
                update.setEnabled(true);
                updateText.setEnabled(true);
                viewModel.resetStatus();
                break;
            // States 4 and 3 only show a toast and leave the spin and the enabled views as they
            // are.
            case 4:
                Toast.makeText(this, R.string.fg_location_too_frequently, Toast.LENGTH_LONG).show();
                viewModel.resetStatus();
                break;
            case 3:
                Toast.makeText(this, R.string.fg_location_loading, Toast.LENGTH_LONG).show();
                viewModel.resetStatus();
                break;
            // States 1 and 2 stop any running spin and disable the refresh views, then toast
            // failure or success; updateAnimation may be null if state 0 never arrived.
            case 1:
                if (updateAnimation != null) {
                    updateAnimation.cancel();
                }
                update.setEnabled(false);
                updateText.setEnabled(false);
                Toast.makeText(this, R.string.fg_timeline_location_getting_fail, Toast.LENGTH_LONG).show();
                viewModel.resetStatus();
                break;
            case 2:
                if (updateAnimation != null) {
                    updateAnimation.cancel();
                }
                update.setEnabled(false);
                updateText.setEnabled(false);
                Toast.makeText(this, R.string.fg_location_success, 1).show();
                viewModel.resetStatus();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed along with the activity, and the map fields are cleared
        // afterwards.
        mapView.onDestroy();
        mapView = null;
        aMap = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view model's timer is cancelled whenever the activity is paused and restarted in
        // onResume, so it runs only while the screen is in the foreground.
        mapView.onPause();
        viewModel.cancelTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        viewModel.startTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle it later receives in onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds every geofence overlay from scratch: old circles and labels are removed from the
     * map first, so a shorter list leaves no stale overlays behind.
     */
    private void onGeofencesChanged(List<LocationGeoFence> trackPoints) {
        for (Circle circle : geofenceCircles) {
            circle.remove();
        }
        for (Marker marker : geofenceMarkers) {
            marker.remove();
        }
        geofenceMarkers.clear();
        geofenceCircles.clear();
        for (LocationGeoFence trackPoint : trackPoints) {
            Circle circle = aMap.addCircle(new CircleOptions()
                    .strokeWidth(getResources().getDimensionPixelOffset(R.dimen.fg_location_stroke))
                    .strokeColor(getResources().getColor(R.color.fg_location_geofence_stroke))
                    .fillColor(getResources().getColor(R.color.fg_location_geofence))
                    .radius(trackPoint.radius)
                    .zIndex(1)
                    .center(new LatLng(trackPoint.latitude, trackPoint.longitude)));
            geofenceCircles.add(circle);

            // Each label is inflated from a layout, filled with the geofence name and turned into
            // a bitmap icon centred on the geofence point; labels are made unclickable.
            View geofenceMarker = getLayoutInflater().inflate(R.layout.activity_location_geofence_marker, null, false);
            TextView text = geofenceMarker.findViewById(R.id.text1);
            text.setText(trackPoint.name);
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(geofenceMarker))
                    .zIndex(2)
                    .position(new LatLng(trackPoint.latitude, trackPoint.longitude)));
            marker.setClickable(false);
            geofenceMarkers.add(marker);
        }
        // The camera moves before geofencesLoaded is set, so only the first list can frame it; if
        // the position is not yet shown, updateCamera returns early, but the flag is still set.
        updateCamera(3);
        geofencesLoaded = true;
    }

    /**
     * Updates the geofence warning and moves the camera to the current position.
     * by: 1 = address clicked, 2 = location changed, 3 = geofences changed;
     * 2 and 3 only move the camera the first time.
     */
    private void updateCamera(int by) {
        // With no position shown there is nothing to test or frame, so nothing changes; a geofence
        // list arriving before the first location therefore leaves the camera for
        // onLocationChanged to frame.
        if (!meMarker.isVisible()) {
            return;
        }
        LatLng point = meMarker.getPosition();

        // Finds whether the position is inside any circle and the largest inside margin; for
        // example, 30 m from the centre of a 200 m geofence gives r = 170, and a second circle
        // giving 50 does not replace it.
        boolean exitGeofence = true;
        int allRadius = 0;
        for (Circle circle : geofenceCircles) {
            double distance = AMapUtils.calculateLineDistance(point, circle.getCenter());
            if (distance < circle.getRadius()) {
                exitGeofence = false;
                int r = (int) (circle.getRadius() - distance);
                if (r > allRadius) {
                    allRadius = r;
                }
            }
        }
        // The warning text appears only when geofences exist; it is selected and shows the exit
        // message when the position is outside all of them.
        warmText.setVisibility(geofenceCircles.isEmpty() ? View.GONE : View.VISIBLE);
        // Outside every geofence, the marker, the accuracy fill and the trace (if any) switch to
        // the warning colours; inside one, or with no geofences, the normal colours are restored.
        if (exitGeofence && !geofenceCircles.isEmpty()) {
            meMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_me2));
            accuracyCircle.setFillColor(getResources().getColor(R.color.fg_location_accuracy_me2));
            if (tracePolyline != null) {
                tracePolyline.setColor(getResources().getColor(R.color.fg_location_trace_warn));
            }
            warmText.setSelected(true);
            warmText.setText(R.string.fg_location_geofence_exit);
        } else {
            meMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_me));
            accuracyCircle.setFillColor(getResources().getColor(R.color.fg_location_accuracy_me));
            if (tracePolyline != null) {
                tracePolyline.setColor(getResources().getColor(R.color.fg_location_trace));
            }
            warmText.setSelected(false);
            warmText.setText(R.string.fg_location_geofence_enter);
        }

        // Modes 2 and 3 stop here after their first load, so later updates only refresh colours
        // and text; mode 1 always goes on to move the camera.
        if (by == 2 && locationLoaded) {
            return;
        }
        if (by == 3 && geofencesLoaded) {
            return;
        }

        // The framed radius is the larger of the inside margin and the accuracy radius, with a
        // floor of 100 m; for example, margin 0 and accuracy 40 give 100, while margin 170 and
        // accuracy 50 give 170.
        if (allRadius < accuracyCircle.getRadius()) {
            allRadius = (int) accuracyCircle.getRadius();
        }
        if (allRadius < 100) {
            allRadius = 100;
        }
        // The bounds around the point are padded by 80 dp, which is 240 px at a density of 3.
        aMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(GeoFenceUtils.getBoundsAround(point, allRadius),
                        (int) (getResources().getDisplayMetrics().density * 80.f)));
    }

    /**
     * Builds the launch intent carrying the source code under "keyFrom" and the relation added by
     * RelationUtils.putRelation, which onCreate reads back.
     */
    public static Intent createIntent(Context context, RelationUser user, int from) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("keyFrom", from);
        return RelationUtils.putRelation(intent, user);
    }

    /**
     * The first record is treated as the current position; when at least two records exist, all of
     * them, in list order, form the dotted trace.
     */
    protected void onLocationChanged(List<LocationContent> records) {
        if (records != null && records.size() >= 2) {
            List<LatLng> points = new ArrayList<>();
            LocationContent first = records.get(0);
            points.add(new LatLng(first.latitude, first.longitude));
            for (int i = 1; i < records.size(); i++) {
                LocationContent doubles = records.get(i);
                points.add(new LatLng(doubles.latitude, doubles.longitude));
            }
            if (points.size() < 2) {
                if (tracePolyline != null && tracePolyline.isVisible()) {
                    tracePolyline.setVisible(false);
                    tracePolyline.setPoints(new ArrayList<>());
                }
            } else if (tracePolyline == null) {
                // The polyline is created on first use and then reused, being shown and given new
                // points; with fewer than two records it is hidden and its points are cleared.
                tracePolyline = aMap.addPolyline(new PolylineOptions()
                        .zIndex(5)
                        .addAll(points)
                        .setDottedLine(true)
                        .width(getResources().getDimensionPixelOffset(R.dimen.fg_location_line_width))
                        .lineJoinType(PolylineOptions.LineJoinType.LineJoinBevel)
                        .setDottedLineType(1)
                        .color(getResources().getColor(R.color.fg_location_trace)));
            } else {
                tracePolyline.setVisible(true);
                tracePolyline.setPoints(points);
            }
        } else {
            if (tracePolyline != null && tracePolyline.isVisible()) {
                tracePolyline.setVisible(false);
                tracePolyline.setPoints(new ArrayList<>());
            }
        }
        // An empty or null list counts as no location, which hides the marker and accuracy circle
        // and disables both action buttons.
        LocationContent location = (records == null || records.size() == 0) ? null : records.get(0);
        AppLog.d("LocationActivity", "onLocationChanged: " + location);
        viewModel.onLocationUpdated(location);
        if (location != null) {
            meMarker.setVisible(true);
            accuracyCircle.setVisible(true);
            LatLng latLng = new LatLng(location.latitude, location.longitude);
            meMarker.setPosition(latLng);
            accuracyCircle.setCenter(latLng);
            accuracyCircle.setRadius(location.accuracy);
            timeText.setText(TimeFormatUtil.formatTime(timeText.getContext(), location.timestamp));
            if (TextUtils.isEmpty(location.address)) {
                addressText.setText(R.string.fg_location_no_address);
            } else {
                addressText.setText(location.address);
            }
            button1.setEnabled(true);
            button2.setEnabled(true);
            button1Container.setEnabled(true);
            button2Container.setEnabled(true);
            // The camera moves before locationLoaded is set, so only the first location after a
            // null or the start frames it; later positions only refresh the warning state.
            updateCamera(2);
            locationLoaded = true;
        } else {
            meMarker.setVisible(false);
            accuracyCircle.setVisible(false);
            button1.setEnabled(false);
            button2.setEnabled(false);
            button1Container.setEnabled(false);
            button2Container.setEnabled(false);
            locationLoaded = false;
        }
    }

    /**
     * The shared text has three lines: the title, a subtitle with the shown name and address, and
     * a map link built from the latest coordinates and the encoded address; it is offered through
     * a chooser with no title.
     */
    private void onShareClick(View view) {
        LocationContent content = viewModel.getLatestLocation();

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String title = getString(R.string.fg_location_share_title);
        String subTitle = getString(R.string.fg_location_share_subtitle, nameText.getText(), content.address);
        String url = "http://m.amap.com/?q=" + content.latitude + "," + content.longitude + "&name=" + Uri.encode(content.address);
        StringBuilder sb = new StringBuilder();
        shareIntent.putExtra(Intent.EXTRA_TEXT, sb.append(title).append('\n').append(subTitle).append('\n').append(url).toString());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, null));
        LocationEventLogger.logLocationShare(viewModel.getRelationUser().userId);
    }
}
