/*
 * Shows the timeline of one relation user as a paged list, with a clear menu item only in master
 * mode. onCreate builds a TimelineViewModel through the inner factory, using the relation and the
 * keyIsMaster flag that createIntent put into the launching intent. It then observes the view
 * model's LiveData: a missing user closes the screen, paged items go to TimelineAdapter, and a
 * selected item is run once and then cleared. In master mode the blocked flag also enables or
 * disables the clear item.
 */
package com.meizu.familyguard.ui.timeline;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.StatsReporter;
import com.meizu.flyme.policy.sdk.TimelineItem;
import com.meizu.flyme.policy.sdk.WindowUtils;
import com.meizu.sceneinfo.R;

import java.lang.reflect.InvocationTargetException;

public class TimelineActivity extends BaseActivity {

    private TimelineViewModel viewModel;
    private MenuItem clearMenuItem;
    /**
     * Last blocked value seen, kept so onCreateOptionsMenu can apply it when the menu is inflated
     * after the value arrived. Starts false, so the clear item is disabled until the view model
     * reports a value.
     */
    private boolean clearMenuEnabled = false;

    /**
     * onCreate reads both extras back; a missing keyIsMaster defaults to false, which means child
     * mode. The intent returned by putRelation is the one used from here on.
     */
    public static Intent createIntent(Context context, @NonNull RelationUser relationUser, boolean isMaster) {
        Intent intent = new Intent(context, TimelineActivity.class);
        intent = RelationUtils.putRelation(intent, relationUser);
        intent.putExtra("keyIsMaster", isMaster);
        return intent;
    }

    /**
     * Only a null user closes the screen; non-null values are ignored.
     */
    private void finishIfUserMissing(RelationUser relationUser) {
        if (relationUser == null) {
            finish();
        }
    }

    /**
     * Runs the item the view model published through select, then clears the result. LiveData
     * redelivers its latest value to a new observer, for example after rotation, so without
     * clearing the same action would run again. The null set by clearResult re-enters this
     * observer and stops at the null check.
     */
    private void performAction(TimelineItem result) {
        if (result == null) {
            return;
        }
        result.onItemClick(this);
        viewModel.clearResult();
    }

    /**
     * Null values keep the previous state. Before the menu exists only the field is updated, and
     * onCreateOptionsMenu applies it later.
     */
    private void setClearMenuEnabled(@Nullable Boolean enabled) {
        if (enabled != null) {
            clearMenuEnabled = enabled;
            if (clearMenuItem != null) {
                clearMenuItem.setEnabled(clearMenuEnabled);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        WindowUtils.applyStyle(getWindow());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A new factory is built on every onCreate, so its constructor reports an open each time.
        // ViewModelProvider calls create only when no TimelineViewModel is stored for this
        // activity yet.
        viewModel = new ViewModelProvider(this,
                new TimelineViewModelFactory(RelationUtils.getRelationFromIntent(getIntent()), getIntent().getBooleanExtra("keyIsMaster", false))).get(TimelineViewModel.class);
        TimelineAdapter timelineAdapter = new TimelineAdapter(R.layout.activity_timeline_item);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(timelineAdapter);
        viewModel.getUserLiveData().observe(this, this::finishIfUserMissing);
        viewModel.getItemsLiveData().observe(this, timelineAdapter::submitList);
        viewModel.getResultLiveData().observe(this, this::performAction);
        // Only master mode has a clear item, so only master mode needs the blocked flag.
        if(viewModel.isMasterMode()){
            viewModel.getBlockedLiveData().observe(this, this::setClearMenuEnabled);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In child mode nothing is inflated and clearMenuItem stays null.
        if(viewModel.isMasterMode()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_timeline, menu);
            clearMenuItem = menu.findItem(R.id.menu_clear);
            clearMenuItem.setEnabled(clearMenuEnabled);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The clear item deletes all timeline state rows of the relation through the view model.
        // Other items, such as home/up, go to the base class.
        if (R.id.menu_clear == item.getItemId()) {
            viewModel.requestDelete();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates the view model by reflection through a public (Application, RelationUser, boolean)
     * constructor, which TimelineViewModel declares. A class without that constructor makes create
     * throw IllegalArgumentException.
     */
    public class TimelineViewModelFactory implements ViewModelProvider.Factory {

        private final RelationUser relationUser;
        private final boolean isMaster;

        public TimelineViewModelFactory(@NonNull RelationUser user, boolean master) {
            relationUser = user;
            isMaster = master;
            // Reports 1 for master mode and 2 for child mode.
            StatsReporter.reportTimelineOpen(isMaster ? 1 : 2);
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass
                        .getConstructor(Application.class, RelationUser.class, boolean.class)
                        .newInstance(AppContextHolder.getApplication(), relationUser, isMaster);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                throw new IllegalArgumentException("Cannot create an instance of " + modelClass);
            }
        }
    }

}
