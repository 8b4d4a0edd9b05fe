/*
 * Lists a relation user's geofences, each with an enable switch and a map snapshot, and opens
 * LocationGeoFenceActivity to add or edit one. Each new fence list refreshes the adapter, empty
 * view, GeoFenceNameAllocator and add menu, then asks the view model for missing bitmaps.
 * Snapshots are made by a two-step exchange with the view model's state LiveData. In state 1 the
 * shared MapView is moved onto a fence, and toggleState(false) is called when the camera animation
 * ends. In state 2 the map is captured and the bitmap is handed to saveFenceBitmap. On destroy the
 * activity logs the list totals and, if anything was edited, starts a geofence sync.
 */
package com.meizu.familyguard.ui.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.meizu.common.widget.Switch;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.db.entity.LocationGeoFence;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.flyme.policy.sdk.AppLog;
import com.bumptech.glide.Glide;
import com.meizu.flyme.policy.sdk.LocationEventLogger;
import com.meizu.flyme.policy.sdk.WindowUtils;
import com.meizu.sceneinfo.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.List;

@SuppressLint("Range")
public class LocationGeoFenceListActivity extends BaseActivity
        implements MzRecyclerView.o {

    /**
     * Scoped to this activity through RelationViewModelFactory, which is built from the relation
     * carried in the intent.
     */
    private LocationGeoFenceListViewModel viewModel;

    private GeoFenceAdapter adapter;
    private MzRecyclerView recyclerView;
    private View emptyView;

    private MapView mapView;
    /**
     * Single marker and circle reused for every snapshot; their position, icon and colors are
     * rewritten in state 1.
     */
    private Marker marker;
    private Circle circle;

    /**
     * Null until onCreateOptionsMenu runs, so updateMenuState must tolerate the menu not existing
     * yet.
     */
    private MenuItem addMenuItem;

    /**
     * Refreshed with every fence list; it supplies the serial passed to the editor and whether
     * another fence may be added.
     */
    private GeoFenceNameAllocator menuHelper;

    public static Intent createIntent(Context context, RelationUser user) {
        Intent intent = new Intent(context, LocationGeoFenceListActivity.class);
        return RelationUtils.putRelation(intent, user);
    }

    /**
     * The allocator is refreshed before updateMenuState because that method reads hasNextIndex.
     * Bitmaps are requested last, for the list just shown.
     */
    private void onGeoFencesChanged(List<LocationGeoFence> geoFences) {
        AppLog.log("LocationGeoFenceListActivity",
                "onGeoFenceChanged geoFences: " + LogUtil.toLogString(geoFences));
        adapter.setGeoFences(geoFences);
        if (geoFences == null || geoFences.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The empty state drops the action bar background, while a non-empty list gets a white
            // one.
            getSupportActionBar().setBackgroundDrawable(null);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        menuHelper.refresh(geoFences);
        updateMenuState();
        viewModel.requestMissingBitmaps(geoFences);
    }

    private void onUserChanged(RelationUser user) {
        if (user == null) {
            finish();
        }
    }

    /**
     * State 1 frames a fence on the map and state 2 captures it; other states are ignored.
     */
    private void onStateChanged(LocationGeoFenceListViewModel.FenceState states) {
        AppLog.log("LocationGeoFenceListActivity",
                "onStateChanged states: " + states.getState());
        switch (states.getState()) {
            case 1:
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fg_location_genfence_marker));
                circle.setFillColor(getResources().getColor(R.color.fg_location_geofence));
                circle.setStrokeColor(getResources().getColor(R.color.fg_location_geofence_stroke));
                LocationGeoFence fence = states.getFence();
                LatLng latLng = new LatLng(fence.latitude, fence.longitude);
                marker.setPosition(latLng);
                circle.setCenter(latLng);
                circle.setRadius(fence.radius);
                // The map view is torn down and re-created without saved state, then tagged with
                // the fence id.
                mapView.onDestroy();
                mapView.onCreate(null);
                mapView.setTag(fence.id);
                // Fits the camera to the circle's bounds with a 10 dp padding, which is about 27
                // px at density 2.75.
                mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(
                        GeoFenceUtils.getBoundsAround(latLng, fence.radius),
                        (int)(getResources().getDisplayMetrics().density * 10)),
                        new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // Only a completed animation advances the view model; onCancel does
                        // nothing, so a cancelled animation leaves the state unchanged.
                        viewModel.toggleState(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 2:
                // Of the two screenshot callbacks, only the one with a status forwards the bitmap,
                // status included, to the view model.
                mapView.getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        // Nothing to do.
                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {
                        AppLog.log("LocationGeoFenceListActivity",
                                "onMapScreenShot bitmap: " + bitmap + " status: " + status);
                        viewModel.saveFenceBitmap(bitmap, status);
                    }
                });
                break;
        }
    }

    /**
     * Called both when the list changes and when the menu is created, because either can happen
     * first. Add is enabled only while the allocator has a free index, and shown only when the
     * list is non-empty.
     */
    private void updateMenuState() {
        if (addMenuItem != null) {
            addMenuItem.setEnabled(menuHelper.hasNextIndex());
            addMenuItem.setVisible(adapter.getItemCount() != 0);
        }
    }

    /**
     * Id 0 tells the editor that this is a new fence.
     */
    private void onAddClick(View view) {
        startActivity(LocationGeoFenceActivity.createIntent(this,
                viewModel.getRelationUser(), 0, menuHelper.getNextIndex()));
    }

    /**
     * Opens the editor for the tapped row; id comes from the adapter's getItemId, which is the
     * fence id.
     */
    @Override
    public void c(RecyclerView recyclerView, View view, int position, long id) {
        startActivity(LocationGeoFenceActivity.createIntent(this,
                viewModel.getRelationUser(), id, menuHelper.getNextIndex()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_location_geofence_list);

        // Action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Window decor layout
        WindowUtils.applyDecorLayout(getWindow());

        // Obtain the viewModel
        viewModel = new ViewModelProvider(this, new RelationViewModelFactory(
                RelationUtils.getRelationFromIntent(getIntent())))
                .get(LocationGeoFenceListViewModel.class);

        // Init recycler view
        adapter = new GeoFenceAdapter(viewModel);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity registers itself, so row taps arrive in c above.
        recyclerView.setOnItemClickListener(this);

        emptyView = findViewById(R.id.empty);

        menuHelper = new GeoFenceNameAllocator();

        viewModel.getRelationUser2().observe(this, user -> onUserChanged(user));
        viewModel.getFences().observe(this, geoFences -> onGeoFencesChanged(geoFences));
        // Called before the state observer is attached; the first state arrives once the activity
        // is started.
        viewModel.toggleState(true);
        viewModel.getStateLiveData().observe(this, state -> onStateChanged(state));

        // Init Mapview
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        UiSettings uiSettings = mapView.getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Default marker; the real icon and colors are set in state 1, before each snapshot.
        marker = mapView.getMap().addMarker(new MarkerOptions());
        circle = mapView.getMap().addCircle(new CircleOptions()
                .strokeWidth(getResources().getDimensionPixelOffset(R.dimen.fg_location_stroke)));

        findViewById(R.id.add).setOnClickListener(view -> onAddClick(view));

        LocationEventLogger.logGeofenceList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_location_geofence_list, menu);
        addMenuItem = menu.findItem(R.id.menu_add);
        updateMenuState();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The MapView must be destroyed together with the activity.
        super.onDestroy();
        mapView.onDestroy();
        // Logs the relation, the number of fences and how many are enabled; a sync is requested
        // only if the view model reports an edit.
        LocationEventLogger.logGeofenceListResult(viewModel.getRelationUser().relation,
                adapter.getItemCount(), adapter.getCheckedCount());
        if (viewModel.isEdited()) {
            TaskService.syncGeoFence(this, true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.menu_add == id) {
            startActivity(LocationGeoFenceActivity.createIntent(this,
                    viewModel.getRelationUser(), 0, menuHelper.getNextIndex()));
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
     * Caches the row's views, all looked up once per inflated row.
     */
    private static class GeoFenceViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        TextView distance;
        Switch checkbox;
        ImageView avatar;

        GeoFenceViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text1);
            subtitle = itemView.findViewById(R.id.text2);
            distance = itemView.findViewById(R.id.text3);
            checkbox = itemView.findViewById(R.id.checkbox);
            avatar = itemView.findViewById(R.id.avatar);
        }
    }

    /**
     * Binds fences to rows and receives switch changes for all rows, using each switch's tag to
     * find its fence.
     */
    private static class GeoFenceAdapter extends RecyclerView.Adapter<GeoFenceViewHolder>
            implements CompoundButton.OnCheckedChangeListener {

        /**
         * Saturation 0 turns the snapshots of disabled fences grayscale.
         */
        private ColorMatrixColorFilter grayFilter;
        /**
         * Replaced wholesale by setGeoFences; null means no rows.
         */
        private List<LocationGeoFence> geoFences;
        private LocationGeoFenceListViewModel viewModel;

        GeoFenceAdapter(LocationGeoFenceListViewModel viewModel) {
            this.viewModel = viewModel;
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            grayFilter = new ColorMatrixColorFilter(cm);
        }

        void setGeoFences(List<LocationGeoFence> fences) {
            geoFences = fences;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return geoFences == null ? 0 : geoFences.size();
        }

        @Override
        public long getItemId(int position) {
            return geoFences.get(position).id;
        }

        /**
         * Counts enabled fences for the destroy log; it returns 0 for a null list.
         */
        int getCheckedCount() {
            int count = getItemCount();
            if (count == 0) {
                return 0;
            }
            int checked = 0;
            for (int i = 0; i < geoFences.size(); i++) {
                if (geoFences.get(i).enable) {
                    checked++;
                }
            }
            return checked;
        }

        /**
         * The fence is stored as the switch's tag in onBindViewHolder. A flip the user makes goes
         * to toggleFence, and the updated list comes back through the observed fences.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            LocationGeoFence fence = (LocationGeoFence)compoundButton.getTag();
            // Only toggle when the checked state differs from the fence state
            if (fence != null && fence.enable != isChecked) {
                viewModel.toggleFence(fence);
            }
        }

        @Override
        public GeoFenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.activity_location_geofence_list_item,
                    parent, false);
            return new GeoFenceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GeoFenceViewHolder holder, int position) {
            // Rebinds every row field, because recycled holders still carry the previous fence's
            // state.
            LocationGeoFence fence = geoFences.get(position);
            holder.title.setText(fence.name);
            holder.subtitle.setText(fence.address);
            holder.distance.setText(holder.distance.getContext().getString(
                    R.string.fg_location_geofence_meter, fence.radius));
            // Init Checkbox
            holder.checkbox.setOnCheckedChangeListener(null);
            // The listener was just cleared, so this rebinding cannot report a change for the new
            // fence while a recycled switch still shows the old state.
            holder.checkbox.setTag(fence);
            // Load screenshot
            if (!TextUtils.isEmpty(fence.file)) {
                AppLog.log("LocationGeoFenceListActivity", "load bitmap file file = " + fence.file);
                // Glide loads the saved snapshot from the fence's file URI.
                Glide.with(holder.avatar.getContext())
                        .load(Uri.parse(fence.file))
                        .into(holder.avatar);
            } else {
                // Clears the image so a recycled row does not show another fence's snapshot.
                holder.avatar.setImageDrawable(null);
            }
            // Init checked state
            if (fence.enable) {
                holder.checkbox.setChecked(true);
                holder.avatar.setColorFilter(null);
                holder.avatar.setAlpha(1f);
            } else {
                holder.checkbox.setChecked(false);
                // Disabled fences show a grayscale, 55 percent opaque snapshot; enabled ones clear
                // both effects.
                holder.avatar.setColorFilter(grayFilter);
                holder.avatar.setAlpha(0.55f);
            }
            // Set listener, it must be called after the checked state changed
            holder.checkbox.setOnCheckedChangeListener(this);
        }
    }

}
