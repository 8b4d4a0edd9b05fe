/*
 * A POI search screen. A custom search bar in the action bar forwards each text change to
 * LocationPoiViewModel, and the results fill a list that shows an empty view when there are none.
 * Tapping a result returns the PoiItem under "key_data" with RESULT_OK. getPoiFromIntent reads it
 * back on the caller's side. Every close path goes through finish, which applies the exit
 * animation and logs whether an item was picked.
 */
package com.meizu.familyguard.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.meizu.common.util.i;
import com.meizu.common.widget.SearchEditText;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.flyme.policy.sdk.LocationEventLogger;
import com.meizu.flyme.policy.sdk.SimpleTextWatcher;
import com.meizu.flyme.policy.sdk.WindowUtils;
import com.meizu.sceneinfo.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.List;

public class LocationPoiActivity extends BaseActivity implements Transition.TransitionListener {
    private MzRecyclerView recyclerView;
    private PoiAdapter adapter;
    private View emptyView;
    private View searchBar;
    private TextView cancelView;
    private LocationPoiViewModel viewModel;
    /**
     * Set only by a result tap, and used by finish to log 1 instead of 2.
     */
    private boolean itemPicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_poi);
        WindowUtils.setup(getWindow());

        // Observing with this activity as owner ties updates to its lifecycle, so results arrive
        // only while the screen is active.
        viewModel = new ViewModelProvider(this).get(LocationPoiViewModel.class);
        viewModel.getPoiResults().observe(this, this::onPoiListChanged);

        // The layout is inflated with no parent, then installed as the action bar's custom view.
        searchBar = getLayoutInflater().inflate(R.layout.mc_search_layout_button, null, false);
        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(searchBar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        i.a(this, this);
        getWindow().setWindowAnimations(R.style.Animation_Flyme_Activity_Search);

        cancelView = (TextView) searchBar.findViewById(R.id.mc_cancel_textView);
        cancelView.setEnabled(true);
        cancelView.setTextColor(getResources().getColor(R.color.mc_theme_color));

        ImageView clearButton = (ImageView) searchBar.findViewById(R.id.mc_search_icon_input_clear);
        SearchEditText inputView = (SearchEditText) searchBar.findViewById(R.id.mc_search_edit);
        ((ImageView) searchBar.findViewById(R.id.mc_voice_icon)).setVisibility(View.GONE);
        // Every edit runs a search, including deleting to empty, which makes the view model
        // publish an empty list.
        inputView.addTextChangedListener(new SimpleTextWatcher.Builder()
                .afterTextChanged(editable -> onSearchTextChanged(clearButton, editable))
                .build()
        );

        cancelView.setOnClickListener(this::onCancelClick);
        // Setting empty text fires the watcher, which hides the clear button and empties the list.
        clearButton.setOnClickListener(v -> inputView.setText(""));

        recyclerView = (MzRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PoiAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this::onPoiItemClick);
        emptyView = findViewById(R.id.empty);

        LocationEventLogger.logGeofencePoi();
    }

    /**
     * A null list is passed to the adapter as is, and getItemCount treats it as empty.
     */
    private void onPoiListChanged(List<PoiItem> poiList) {
        adapter.setItems(poiList);
        if (poiList == null || poiList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onPoiItemClick(RecyclerView recyclerView, View view, int position, long id) {
        PoiItem poi = adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("key_data", poi);
        setResult(Activity.RESULT_OK, intent);
        // Set before finish because finish reads it to choose the log value.
        itemPicked = true;
        finish();
    }

    public static PoiItem getPoiFromIntent(Intent intent) {
        return intent.getParcelableExtra("key_data");
    }

    private void onSearchTextChanged(ImageView clearButton, Editable text) {
        if (text.length() == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        viewModel.searchPoi(text.toString());
    }

    private void onCancelClick(View view) {
        // Back ends in finish without setResult, so the caller gets Android's default
        // RESULT_CANCELED and no extra.
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fg_activity_to_next_close_enter, R.anim.mz_activity_to_next_close_exit);
        LocationEventLogger.logGeofencePoiResult(itemPicked ? 1 : 2);
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

    /**
     * Caches the title and description views of one row so binding does not search the layout
     * again.
     */
    private static class PoiViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView descriptionView;

        PoiViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            descriptionView = (TextView) view.findViewById(R.id.description);
        }
    }

    private static class PoiAdapter extends RecyclerView.Adapter<PoiViewHolder> {
        private List<PoiItem> items;

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the adapter works before the first results
            // arrive.
            return items == null ? 0: items.size();
        }

        PoiItem getItem(int position) {
            // The position must lie within the current list. It comes from a click on a row that
            // is already bound.
            return items.get(position);
        }

        @Override
        public void onBindViewHolder(PoiViewHolder holder, int position) {
            PoiItem item = items.get(position);
            holder.titleView.setText(item.getTitle());
            holder.descriptionView.setText(item.getSnippet());
        }

        @Override
        public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PoiViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_location_poi_item, parent, false)
            );
        }

        /**
         * The list is kept as given and fully redrawn, so the caller must not change it
         * afterwards.
         */
        void setItems(List<PoiItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
