/*
 * Lets the user create or edit one geofence on an AMap view by tapping the map, naming the fence,
 * picking an address through POI search and setting a radius with a seek bar. Every edit is pushed
 * into LocationGeoFenceViewModel, and the screen changes only through its observed LiveData. A
 * changed fence redraws the marker, circle and text fields, while a null relation user or save
 * status 3 closes the activity. The nested factory builds the view model from the relation, fence
 * id and serial number that createIntent puts in the intent. Each activity lifecycle callback is
 * forwarded to the MapView by hand.
 */
package com.meizu.familyguard.ui.location;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.meizu.common.widget.AuraSeekBar;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.LocationEventLogger;
import com.meizu.flyme.policy.sdk.SimpleSeekBarListener;
import com.meizu.flyme.policy.sdk.SimpleTextWatcher;
import com.meizu.flyme.policy.sdk.SystemBarUtils;
import com.meizu.flyme.policy.sdk.ThemeUtils;
import com.meizu.sceneinfo.R;

import java.lang.reflect.InvocationTargetException;

@SuppressLint("Range")
public class LocationGeoFenceActivity extends BaseActivity {

    /**
     * The single holder of the fence being edited; the views below only mirror what it publishes.
     */
    private LocationGeoFenceViewModel viewModel;

    private MapView mapView;
    private AMap map;
    /**
     * Marker and circle are created hidden in onCreate and made visible on the first non-null
     * fence.
     */
    private Marker marker;
    private Circle circle;

    private EditText addressEdit;
    private View clearButton;
    private View selectView;
    private TextView addressText;
    private TextView radiusText;
    /**
     * Stays null until initRadiusSeekBar runs; the null check there makes setup happen once.
     */
    private AuraSeekBar radiusSeekBar;
    private Button saveButton;

    private void clearInput(View view) {
        addressEdit.setText("");
    }

    /**
     * Runs on every text change, including the setText calls made by onFenceChanged and
     * onSuggestionClick, so the view model's name always follows the field. A non-empty field
     * shows the clear button and hides the suggestion chips; an empty field does the reverse.
     */
    private void onAddressChanged(Editable s) {
        viewModel.setName(s.toString());
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            selectView.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.GONE);
            selectView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the tapped chip's label into the name field and moves the cursor to the end; the text
     * watcher then forwards the name to the view model.
     */
    private void onSuggestionClick(View view) {
        addressEdit.setText(((TextView)view).getText());
        addressEdit.setSelection(addressEdit.getText().length());
    }

    /**
     * Request code 20 must match the check in onActivityResult, or the chosen POI is ignored.
     */
    private void openPoiSearch(View view) {
        Intent intent = new Intent(view.getContext(), LocationPoiActivity.class);
        startActivityForResult(intent, 20);
        overridePendingTransition(R.anim.mz_activity_to_next_open_enter, R.anim.fg_activity_to_next_open_exit);
    }

    private void onSaveClick(View view) {
        viewModel.saveFence();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        viewModel.deleteFence();
    }

    /**
     * The extra keys must match those read in onCreate; the list screen passes id 0 when adding a
     * new fence.
     */
    public static Intent createIntent(Context context, RelationUser user, long gefenceId, int serial) {
        Intent intent = new Intent(context, LocationGeoFenceActivity.class);
        intent.putExtra("keyGeofenceId", gefenceId);
        intent.putExtra("keySerialNumber", serial);
        return RelationUtils.putRelation(intent, user);
    }

    /**
     * An existing fence builds its seek bar here, so setProgress sees the loaded radius; later
     * calls return at once. A null fence only disables saving. The first non-null fence reveals
     * the overlay and fits the camera to the circle's bounds, while later ones just pan. For
     * example, with a 72 px status bar, a 144 px action bar and density 3, the padding is 72 + 144
     * + 30 = 246 px.
     */
    private void onFenceChanged(LocationGeoFence geoFence) {
        if (viewModel.isExisting()) {
            initRadiusSeekBar();
        }
        if (geoFence == null) {
            saveButton.setEnabled(false);
            return;
        }
        saveButton.setEnabled(true);
        LatLng latLng = new LatLng(geoFence.latitude, geoFence.longitude);
        marker.setPosition(latLng);
        circle.setCenter(latLng);
        circle.setRadius(geoFence.radius);
        addressEdit.setText(geoFence.name);
        // Guards against a null name, which setText accepts but length() would not.
        addressEdit.setSelection(geoFence.name == null ? 0 : geoFence.name.length());
        addressText.setText(geoFence.address);
        radiusText.setText(getString(R.string.fg_location_geofence_meter, geoFence.radius));
        // Marker visibility doubles as the "already framed once" flag, because the marker stays
        // visible after this branch.
        if (marker.isVisible()) {
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        } else {
            marker.setVisible(true);
            circle.setVisible(true);
            LatLngBounds bounds = GeoFenceUtils.getBoundsAround(latLng, geoFence.radius);
            // calc padding around the bounds
            int offset = SystemBarUtils.getStatusBarHeight(mapView.getContext())
                    + SystemBarUtils.getActionBarHeight(mapView.getContext())
                    + (int)(getResources().getDisplayMetrics().density * 10);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, offset));
        }
    }

    private void onMapClick(LatLng latLng) {
        viewModel.setLatLng(latLng);
    }

    private void onUserChanged(RelationUser user) {
        if (user == null) {
            finish();
        }
    }

    /**
     * Only status 3 closes the screen; every other value is ignored here.
     */
    private void onResultStatus(int state) {
        if (state == 3) {
            finish();
        }
    }

    private void initRadiusSeekBar() {
        if (radiusSeekBar != null) {
            return;
        }
        radiusSeekBar = findViewById(R.id.seekbar);
        // The progress range 0 to 1700 is passed to setRadius unchanged by onRadiusChanged.
        radiusSeekBar.setMax(1700);
        radiusSeekBar.setProgress(viewModel.getRadius());
        radiusSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener((seekBar, progress, overScroll) -> {
            onRadiusChanged(seekBar, progress, overScroll);
        }));
    }

    private void onRadiusChanged(SeekBar seekBar, Integer progress, Boolean overScroll) {
        viewModel.setRadius(progress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on a successful POI pick that came back with data for request 20.
        if (resultCode == RESULT_OK && intent != null && requestCode == 20) {
            PoiItem poi = LocationPoiActivity.getPoiFromIntent(intent);
            viewModel.setPoi(poi);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        LayoutInflater inflater = LayoutInflater.from(ThemeUtils.createThemedContext(this, false, false));
        float scale = getResources().getConfiguration().fontScale;
        setContentView(inflater.inflate(R.layout.activity_location_geofence, null));

        // Action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.fg_location_action_bar)));

        // Window decor layout
        com.meizu.flyme.policy.sdk.WindowUtils.applyDecorLayout(getWindow());

        // Obtain ViewModel
        Intent intent = getIntent();
        // Both stay 0 when there is no intent or the extras are missing, which is the same value
        // the list screen passes for a new fence.
        long id = 0;
        int serial = 0;
        if (intent != null) {
            id = intent.getLongExtra("keyGeofenceId", 0);
            serial = intent.getIntExtra("keySerialNumber", 0);
        }

        // ViewModelProvider keeps the view model across configuration changes; the factory is only
        // used when none exists yet.
        viewModel = new ViewModelProvider(this, new ViewModelFactory(
                RelationUtils.getRelationFromIntent(intent), id, serial))
                .get(LocationGeoFenceViewModel.class);

        // LiveData delivers only once the activity is started, so these callbacks run after the
        // rest of onCreate has assigned the views, marker and circle they use.
        viewModel.getFenceLiveData().observe(this, geoFence -> onFenceChanged(geoFence));
        viewModel.getRelationUser2().observe(this, user -> onUserChanged(user));
        viewModel.getSaveStatus().observe(this, status -> onResultStatus(status));

        // A new fence initializes its seek bar right away with the view model's radius; an
        // existing one waits for its first loaded fence in onFenceChanged.
        if (viewModel.isExisting()) {
            getSupportActionBar().setTitle(R.string.fg_location_geofence_edit);
        }

        // Init radius seekbar
        if (!viewModel.isExisting()) {
            initRadiusSeekBar();
        }

        selectView = findViewById(R.id.select);
        clearButton = findViewById(R.id.text1_clear);
        clearButton.setOnClickListener(view -> clearInput(view));

        addressEdit = findViewById(R.id.text1);
        addressEdit.addTextChangedListener(new SimpleTextWatcher.Builder()
                .afterTextChanged(s -> onAddressChanged(s))
                .build());

        addressText = findViewById(R.id.text2);
        radiusText = findViewById(R.id.text3);

        TextView textView = findViewById(R.id.min);
        textView.setText(getString(R.string.fg_location_geofence_meter, 300));
        textView = findViewById(R.id.max);
        textView.setText(getString(R.string.fg_location_geofence_meter, 2000));

        View.OnClickListener clickSuggestionListener = view -> onSuggestionClick(view);
        findViewById(R.id.select1).setOnClickListener(clickSuggestionListener);
        findViewById(R.id.select2).setOnClickListener(clickSuggestionListener);
        findViewById(R.id.select3).setOnClickListener(clickSuggestionListener);
        findViewById(R.id.select4).setOnClickListener(clickSuggestionListener);

        findViewById(R.id.text2_container).setOnClickListener(view -> openPoiSearch(view));

        saveButton = findViewById(R.id.button1);
        // Saving stays disabled until onFenceChanged receives a non-null fence.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(view -> onSaveClick(view));

        mapView = findViewById(R.id.map);
        // The MapView has to receive onCreate with the saved state before getMap and the overlays
        // are used.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        map.setOnMapClickListener(latLng -> onMapClick(latLng));
        marker = map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_genfence_marker))
                .visible(false));
        circle = map.addCircle(new CircleOptions()
                .strokeWidth(getResources().getDimensionPixelOffset(R.dimen.fg_location_stroke))
                .strokeColor(getResources().getColor(R.color.fg_location_geofence_stroke))
                .fillColor(getResources().getColor(R.color.fg_location_geofence))
                .visible(false));
        // One-shot listener that removes itself on the first layout. It sets the map's bottom
        // margin to the measured info panel height minus the status and action bar heights. For
        // example, 900 − 72 − 144 gives a 684 px margin.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View infoView = LocationGeoFenceActivity.this.findViewById(R.id.info);
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams)mapView.getLayoutParams();
                layoutParams.bottomMargin = infoView.getMeasuredHeight()
                        - SystemBarUtils.getStatusBarHeight(mapView.getContext())
                        - SystemBarUtils.getActionBarHeight(mapView.getContext());
                mapView.setLayoutParams(layoutParams);
            }
        });

        LocationEventLogger.logGeofence();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu, and with it the delete action, is inflated only when editing an existing
        // fence.
        if (viewModel.isExisting()) {
            getMenuInflater().inflate(R.menu.menu_location_geofence, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.menu_delete == id) {
            // Confirmation dialog; its positive lambda calls onDeleteConfirmed, which asks the
            // view model to delete the fence.
            new flyme.support.v7.app.AlertDialog.Builder(this)
                    .w(R.string.fg_location_geofence_delete)
                    .o(R.string.fg_common_cancel, null)
                    .t(R.string.fg_common_ok, (di, i) -> onDeleteConfirmed(di, i))
                    .z();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Builds the view model reflectively through a public constructor taking (Application,
     * RelationUser, long, int), passing the values captured from the intent.
     */
    static class ViewModelFactory implements ViewModelProvider.Factory {

        private final RelationUser user;
        private final long geoFenceId;
        private final int serialNumber;

        ViewModelFactory(RelationUser user, long id, int serial) {
            this.user = user;
            this.geoFenceId = id;
            this.serialNumber = serial;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.getConstructor(Application.class, RelationUser.class,
                        long.class, int.class)
                        .newInstance(AppContextHolder.getApplication(), user, geoFenceId, serialNumber);
            } catch (NoSuchMethodException
                    | IllegalAccessException
                    | InstantiationException
                    | InvocationTargetException e) {
                // Any class lacking that constructor, or whose constructor throws, ends up here as
                // an IllegalArgumentException.
                throw new IllegalArgumentException("Cannot create an instance of " + modelClass);
            }
        }
    }

}
