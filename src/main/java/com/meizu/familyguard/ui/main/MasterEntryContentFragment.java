/*
 * Shows a header and three child sections for one relation user. newInstance stores the user in
 * the arguments. onCreate reads it back and builds a fragment-scoped view model from it, which
 * onViewCreated, onActivityCreated and onResume then read. onViewCreated fills the watch-day and
 * description text and sets up the remote button. onActivityCreated places the timeline, location
 * and health child fragments into their containers through one queued operation, and onResume
 * recomputes the watch-day count.
 */
package com.meizu.familyguard.ui.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.remote.RemoteSupportUtils;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.familyguard.utils.FragmentOperationQueue;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.sceneinfo.R;

public class MasterEntryContentFragment extends BaseFragment {

    private RelationUserViewModel viewModel;
    private TextView watchDateView;

    /**
     * Each factory builds its child from the same relation user the view model holds.
     */
    private Fragment createTimelineFragment() {
        return MasterTimelineFragment.newInstance(viewModel.getRelationUser());
    }

    private Fragment createLocationFragment() {
        return MasterLocationFragment.newInstance(viewModel.getRelationUser());
    }

    private Fragment createHealthFragment() {
        return MasterHealthFragment.newInstance(viewModel.getRelationUser());
    }

    private void onRemoteClick(RelationUser relationUser, View v) {
        // Shows the remote start dialog for the relation user captured when the listener was set
        // in onViewCreated.
        RemoteSupportUtils.showStartDialog(
                getActivity(),
                relationUser
        );
    }

    /**
     * The relation user travels in the arguments bundle, so it is kept when the fragment is
     * recreated; onCreate reads it back with RelationUtils.
     */
    public static MasterEntryContentFragment newInstance(RelationUser relationUser) {
        MasterEntryContentFragment fragment = new MasterEntryContentFragment();

        Bundle args = RelationUtils.putRelation(new Bundle(), relationUser);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each entry is a tag, a container id and a factory; the builder collects the three
        // replacements on the child fragment manager and commits them with one call.
        FragmentOperationQueue.builder(getChildFragmentManager())
                .replace("MasterTimelineFragment", R.id.timeline_container, this::createTimelineFragment)
                .replace("MasterLocationFragment", R.id.location_container, this::createLocationFragment)
                .replace("MasterHealthFragment", R.id.health_container, this::createHealthFragment)
                .build()
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelationUser relationUser = RelationUtils.getRelationFromBundle(getArguments());
        // The factory hands the relation user to the view model; scoping it to this fragment gives
        // each instance its own model.
        viewModel = new ViewModelProvider(this, new RelationViewModelFactory(relationUser)).get(RelationUserViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Configuration configuration = getResources().getConfiguration();
        // A font scale above 1.18 uses the big-font layout; 1.18 or less keeps the normal one.
        if (configuration.fontScale > 1.18F) {
            return inflater.inflate(R.layout.fragment_master_entry_content_big_font, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_master_entry_content, container, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateWatchTime(watchDateView, viewModel.getRelationUser());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Expects a non-null relation user from the arguments. The first text uses the stored
        // watchDays as both plural selector and count, and onResume then replaces it with the
        // computed value.
        RelationUser relationUser = viewModel.getRelationUser();

        // Here the role lookup uses relationUser.type, whereas updateWatchTime uses
        // relationUser.role.
        RoleInfo roleResource = RoleInfo.forType(relationUser.type);
        watchDateView = view.findViewById(R.id.text1);
        watchDateView.setText(getResources().getQuantityString(R.plurals.fg_header_watch_date_master, relationUser.watchDays, relationUser.watchDays));
        TextView watchDescView = view.findViewById(R.id.text2);
        watchDescView.setText(getString(R.string.fg_header_watch_data_master_desc, getString(roleResource.pronounRes[1])));

        View remoteButton = view.findViewById(R.id.remote_button);
        remoteButton.setOnClickListener((View v) -> onRemoteClick(relationUser, v));
        // Visible only with a non-zero remote flag and remote support available.
        if (relationUser.remoteFlag == 0 || !RemoteSupportUtils.isRemoteSupported()) {
            remoteButton.setVisibility(View.GONE);
        } else {
            remoteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts days from the start day, with the start day as day 1 and 86,400,000 ms per day, then
     * keeps the stored watchDays if it is larger. A start three days ago gives 3 + 1 = 4, and a
     * watchDays of 6 would replace it.
     */
    void updateWatchTime(TextView watchTimeView, RelationUser relationUser) {
        AppLog.debug("MECF", "updateWatchTime");
        if (relationUser == null) {
            return;
        }
        long startDayStart = DateTimeUtils.getDayStart(relationUser.startTime);
        long secondsOfDay = 24 * 60 * 60 * 1000;
        long currentDayStart = DateTimeUtils.getDayStart(System.currentTimeMillis());
        int gapDays = (int) ((currentDayStart - startDayStart) / secondsOfDay + 1L);
        AppLog.debug("MECF", "updateWatchTime watchDay = " + gapDays);

        int watchDays = relationUser.watchDays;
        int watchDay = gapDays;
        if (watchDays > watchDay) {
            AppLog.warn("MECF", "updateWatchTime watchDay = " + watchDays);
            watchDay = watchDays;
        }

        RoleInfo roleResource = RoleInfo.forType(relationUser.role);
        String relationName = relationUser.alias;
        if (TextUtils.isEmpty(relationName) || relationName.trim().length() == 0) {
            if (roleResource.roleId == RoleInfo.ROLE_OTHER_MALE
                    || roleResource.roleId == RoleInfo.ROLE_OTHER_FEMALE) {
                relationName = getString(R.string.fg_role_family);
            } else {
                relationName = getString(roleResource.nameRes);
            }
        }

        // Raises counts below 1 to 1 before picking the plural form; for example, a start tomorrow
        // gives -1 + 1 = 0, shown as 1.
        if (watchDay < 1) {
            watchDay = 1;
        }
        watchTimeView.setText(getResources().getQuantityString(R.plurals.fg_header_watch_date_master, watchDay, watchDay));
    }
}
