/*
 * Shows a home screen built around one relation user: a collapsing header with avatar, name and
 * watch-day text, a short timeline list and a remote button. Two view models feed it. The
 * fragment-scoped relation manager model supplies relation users, state, timeline records and
 * remote-action results through LiveData observed in onViewCreated. The activity-scoped poll model
 * sends elapsed ticks that redraw the timeline adapter, with its timer started in onResume and
 * stopped in onPause. onResume also recomputes the watch-day header, and the fragment requests
 * contacts and call-log permissions when they are missing.
 */
package com.meizu.familyguard.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.meizu.digitalwellbeing.utils.DateTimeUtils;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.remote.RemoteSupportUtils;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.timeline.TimelineActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.SystemBarUtils;
import com.meizu.flyme.policy.sdk.TimelineItem;
import com.meizu.flyme.policy.sdk.FragmentTracker;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.AlertDialog;

import java.util.List;

public class MainUiSalveFragment extends BaseFragment {

    private TextView roleNameView;
    private ImageView avatarView;
    private View remoteButton;
    private View avatarBackground;

    private TextView watchDateView;
    private TextView watchDescView;

    private RecyclerView recyclerView;

    private TimelineAdapter adapter;

    private View emptyView;
    private View dividerView;
    private View moreButtonContainer;
    private AlertDialog dialog;
    /**
     * Created in onCreate with this fragment as owner, so it exists before onViewCreated observes
     * it and before onResume reads its relation user.
     */
    private RelationManagerViewModel relationViewModel;
    /**
     * Obtained from the host activity in onActivityCreated; onResume and onPause start and stop
     * its timer.
     */
    private RelationPollViewModel salveViewModel;

    /**
     * Called for each result value; null results are skipped. The record handles its own click
     * with the host activity cast to BaseActivity, and the result is then cleared in the view
     * model whether or not an activity was attached.
     */
    private void handleRemoteAction(TimelineItem record) {
        if (null == record) {
            return;
        }

        if (getActivity() != null) {
            record.onItemClick((BaseActivity) getActivity());
        }

        relationViewModel.clearResult();
    }

    /**
     * The elapsed value is ignored; each tick of the poll timer rebinds all rows.
     */
    private void refreshAdapter(long elapsed) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Null or empty lists leave the header untouched. The role comes from relationUser.role, and
     * the header text uses the alias or a role-based fallback name.
     */
    private void bindRelationUser(List<RelationUser> relationUsers) {
        if (null == relationUsers || relationUsers.isEmpty()) {
            return;
        }

        // Only the first relation user is shown
        RelationUser relationUser = relationUsers.get(0);
        RoleInfo roleResource = RoleInfo.forType(relationUser.role);
        roleNameView.setText(R.string.fg_app_name);

        AppLog.debug("MainUiSalveFragment", "relationUser.type = " + relationUser.type + " roleResource.drawable = " + roleResource.drawableRes);

        // Roles 99 and 100 use the generic background without an avatar
        if (roleResource.roleId == RoleInfo.ROLE_OTHER_MALE
                || roleResource.roleId == RoleInfo.ROLE_OTHER_FEMALE) {
            avatarBackground.setBackgroundResource(R.drawable.fg_role_gradient_other_salve);
            avatarView.setBackground(null);
            avatarView.setImageDrawable(null);
        }else{
            avatarBackground.setBackgroundResource(roleResource.gradientRes);
            if (roleResource.drawableRes != 0) {
                avatarView.setImageResource(roleResource.drawableRes);
            } else {
                avatarView.setImageDrawable(null);
            }
        }

        // Fall back to a role-based name when no alias is set
        String relationName = relationUser.alias;
        if (TextUtils.isEmpty(relationName) || relationName.trim().length() == 0) {
            if (roleResource.roleId == RoleInfo.ROLE_OTHER_MALE
                    || roleResource.roleId == RoleInfo.ROLE_OTHER_FEMALE) {
                relationName = getString(R.string.fg_role_family);
            }else{
                relationName = getString(roleResource.nameRes);
            }
        }

        // Both times are cut to their day start by DateTimeUtils, and the difference is divided by
        // 86,400,000 ms, plus one, so the start day itself counts as day 1. For example, a start
        // two days ago gives 2 + 1 = 3.
        long startDayStart = DateTimeUtils.getDayStart(relationUser.startTime);
        long secondsOfDay = 24 * 60 * 60 * 1000;
        long currentDayStart = DateTimeUtils.getDayStart(System.currentTimeMillis());
        int gapDays = (int) ((currentDayStart - startDayStart) / secondsOfDay + 1L);
        // The larger of the day gap and the stored watchDays picks the singular form when it is
        // 1 or less. onResume later replaces this text through updateWatchTime.
        int watchDays = Math.max(relationUser.watchDays, gapDays);
        String watchDate = watchDays <= 1 ?
                AppContextHolder.getString(R.string.fg_header_watch_date_salve_one, relationName) :
                AppContextHolder.getString(R.string.fg_header_watch_date_salve_other, relationName, watchDays);
        // The pronoun is taken from index 1 of the role's pronoun array.
        String watchDesc = getString(R.string.fg_header_watch_data_salve_desc, getString(roleResource.pronounRes[1]));

        watchDateView.setText(watchDate);
        watchDateView.setContentDescription(watchDate + watchDesc);
        watchDescView.setText(watchDesc);

        // The remote button shows only when the user has a non-zero remote flag and remote support
        // is reported as available.
        if (relationUser.remoteFlag == 0 || !RemoteSupportUtils.isRemoteSupported()) {
            remoteButton.setVisibility(View.GONE);
        } else {
            remoteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty records show the empty view and hide the list, divider and more button.
     * Otherwise the list gets all records, and the divider and more button appear only above 10
     * records: 10 records hide them, 11 show them.
     */
    private void bindRecords(List<TimelineItem> records) {
        if (null == records || records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            moreButtonContainer.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(records);
        if (records.size() > 10) {
            dividerView.setVisibility(View.VISIBLE);
            moreButtonContainer.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
            moreButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Alpha falls from 1 with the bar fully expanded (offset 0) to 0 once the bar has scrolled
     * four fifths of its range. With a range of 500, max is 400, offset -200 gives 0.5, and offset
     * -450 gives -0.125, which is clamped to 0.
     */
    private void updateAvatarAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        float max = (float)appBarLayout.getTotalScrollRange() * 4.0F / 5.0F;
        float value = ((float)verticalOffset + max) / max;
        avatarView.setAlpha(Math.max(value, 0));
        AppLog.debug("MainUiSalveFragment", "avatarView alpha = " + value);
    }

    /**
     * Does nothing without a relation user or an attached activity; otherwise it shows the remote
     * start dialog for that user.
     */
    private void onRemoteClick(View v) {
        RelationUser relationUser = relationViewModel.getRelationUser();
        if (null == relationUser) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        RemoteSupportUtils.showStartDialog(
                getActivity(),
                relationUser
        );
    }

    /**
     * Opens the timeline screen for the relation user the view model currently holds; the more
     * button is its only trigger in this fragment.
     */
    private void onTimelineClick(View view) {
        RelationUser relationUser = relationViewModel.getRelationUser();
        Context context = view.getContext();
        context.startActivity(TimelineActivity.createIntent(context, relationUser, false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Registered before the version check so the timer observer is in place on every API
        // level; the early return below only skips the permission request.
        salveViewModel = new ViewModelProvider(getActivity()).get(RelationPollViewModel.class);
        salveViewModel.getElapsed().observe(getViewLifecycleOwner(), this::refreshAdapter);

        // Runtime permission checks begin with API 23, so older versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // If either permission is missing, both are requested together with request code 111.
        if(requireActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
           requireActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG},  111);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relationViewModel = new ViewModelProvider(this).get(RelationManagerViewModel.class);
        FragmentTracker.reportSalveMain();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main_ui_salve, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // A font scale above 1.18 switches to the vertical layout; 1.18 itself keeps the default
        // one.
        if (config.fontScale > 1.18F) {
            return inflater.inflate(R.layout.fragment_main_ui_salve_vertical, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_main_ui_salve, container, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll timer while the fragment is paused; onResume restarts it.
        salveViewModel.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer and refreshes the watch-day text, which may have moved to a new day
        // since bindRelationUser last ran; with no relation user yet the text stays as it is.
        salveViewModel.startTimer();
        updateWatchTime(watchDateView, relationViewModel.getRelationUser());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header offsets depend on bar heights: the role name sits one action bar below the
        // top, the avatar sits below both bars, and the collapsing toolbar keeps at least both
        // heights.
        int statusbarHeight = SystemBarUtils.getStatusBarHeight(getActivity());
        int actionbarHeight = SystemBarUtils.getActionBarHeight(getActivity());
        avatarBackground = view.findViewById(R.id.avatar_background1);
        roleNameView = view.findViewById(R.id.role_name);
        ((ViewGroup.MarginLayoutParams)roleNameView.getLayoutParams()).topMargin = actionbarHeight;

        View collapsingToolbar = view.findViewById(R.id.collapsing_tool_bar_layout);
        collapsingToolbar.setMinimumHeight(statusbarHeight + actionbarHeight);

        avatarView = view.findViewById(R.id.avatar);
        ((ViewGroup.MarginLayoutParams)avatarView.getLayoutParams()).topMargin = statusbarHeight + actionbarHeight;

        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            updateAvatarAlpha(layout, verticalOffset);
        });

        watchDateView = view.findViewById(R.id.text1);
        watchDescView = view.findViewById(R.id.text2);

        remoteButton = view.findViewById(R.id.remote_button);
        remoteButton.setOnClickListener((View v) -> onRemoteClick(v));

        // 10 matches the record count above which bindRecords shows the more button.
        adapter = new TimelineAdapter(10);

        emptyView = view.findViewById(R.id.empty);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);
        // Nested scrolling is off so the list moves with the enclosing NestedScrollView instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);

        dividerView = view.findViewById(R.id.divider);
        moreButtonContainer = view.findViewById(R.id.button1_container);

        View moreButton = view.findViewById(R.id.button1);
        moreButton.setOnClickListener((View v) -> onTimelineClick(v));

        // Rounds the scroll view's corners with the main content corner radius and insets the clip
        // rectangle by the list item's left and right padding; setClipToOutline below applies it.
        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Context context = view.getContext();
                int radius = context.getResources().getDimensionPixelOffset(
                        R.dimen.fg_main_content_corner);
                int left = context.getResources().getDimensionPixelOffset(
                        R.dimen.mz_list_item_content_padding_left);
                int right = context.getResources().getDimensionPixelOffset(
                        R.dimen.mz_list_item_content_padding_right);
                outline.setRoundRect(left, 0, view.getWidth() - right, view.getHeight(), radius);
            }
        };

        NestedScrollView nestedScrollView = view.findViewById(R.id.scroll_view);
        nestedScrollView.setOutlineProvider(outlineProvider);
        nestedScrollView.setClipToOutline(true);

        // The observers use the view lifecycle, so they are dropped when the view is destroyed and
        // added again when it is rebuilt.
        relationViewModel.getRelationUsers().observe(getViewLifecycleOwner(), this::bindRelationUser);
        relationViewModel.getState().observe(getViewLifecycleOwner(), this::handleUiState);
        relationViewModel.getTimeline().observe(getViewLifecycleOwner(), this::bindRecords);
        relationViewModel.getResult().observe(getViewLifecycleOwner(), this::handleRemoteAction);
    }


    /**
     * Uses the same day count and name fallback as bindRelationUser, but the stored watchDays
     * replaces the gap only when it is strictly larger, and only the date text changes, not the
     * description. A gap of 3 with watchDays 5 shows 5; with watchDays 2 it shows 3. A null
     * relation user is ignored.
     */
    void updateWatchTime(TextView watchTimeView, RelationUser relationUser) {
        AppLog.debug("MainUiSalveFragment", "updateWatchTime");
        if (relationUser == null) {
            return;
        }
        long startDayStart = DateTimeUtils.getDayStart(relationUser.startTime);
        long secondsOfDay = 24 * 60 * 60 * 1000;
        long currentDayStart = DateTimeUtils.getDayStart(System.currentTimeMillis());
        int gapDays = (int) ((currentDayStart - startDayStart) / secondsOfDay + 1L);
        AppLog.debug("MainUiSalveFragment", "updateWatchTime watchDay = " + gapDays);

        int watchDays = relationUser.watchDays;
        int watchDay = gapDays;
        if (watchDays > watchDay) {
            AppLog.warn("MainUiSalveFragment", "updateWatchTime watchDay = " + watchDays);
            watchDay = watchDays;
        }

        RoleInfo roleResource = RoleInfo.forType(relationUser.role);
        // Fall back to a role-based name when no alias is set
        String relationName = relationUser.alias;
        if (TextUtils.isEmpty(relationName) || relationName.trim().length() == 0) {
            if (roleResource.roleId == RoleInfo.ROLE_OTHER_MALE
                    || roleResource.roleId == RoleInfo.ROLE_OTHER_FEMALE) {
                relationName = getString(R.string.fg_role_family);
            }else{
                relationName = getString(roleResource.nameRes);
            }
        }

        // One day or fewer selects the singular string, which takes only the name; larger counts
        // also pass the number.
        String watchDate = watchDay <= 1 ?
                AppContextHolder.getString(R.string.fg_header_watch_date_salve_one, relationName) :
                AppContextHolder.getString(R.string.fg_header_watch_date_salve_other, relationName, Integer.valueOf(watchDay));
        watchTimeView.setText(watchDate);
    }
}
