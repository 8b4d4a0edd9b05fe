/*
 * Shows a related user's device health: usage time, battery level, pickup count, and a bar of
 * per-category usage with a legend. onCreate gets a MasterHealthViewModel keyed by the
 * RelationUser in the arguments and subscribes to its LiveData, each observer updating one widget.
 * The observers use the fragment's own lifecycle, so nothing is delivered until it is started,
 * after onViewCreated has looked up the views. refreshManageState uses the relation's role,
 * flymeVersion and appVersionCode to choose between data and an empty-state message and to bind
 * the action button. It also sets the emptyState flag that onCategoryUsageChanged checks before
 * drawing categories.
 */
package com.meizu.familyguard.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.google.android.flexbox.FlexboxLayout;
import com.meizu.common.util.DisplayUtil;
import com.meizu.digitalwellbeing.utils.LogUtil;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.db.entity.BatteryCache;
import com.meizu.familyguard.db.entity.CategoryUsingTimeStatsCache;
import com.meizu.familyguard.db.entity.TimedValue;
import com.meizu.familyguard.db.entity.ValueTypePair;
import com.meizu.familyguard.db.entity.UsingTimeStatsCache;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.familyguard.ui.timeline.TimelineOperations;
import com.meizu.familyguard.ui.usage.FamilyUsageActivity;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.utils.TextFormatUtils;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.CategoryManager;
import com.meizu.flyme.policy.sdk.LimitStatsReporter;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.TimeFormatUtil;
import com.meizu.sceneinfo.R;

import java.util.List;

import flyme.support.v7.app.AlertDialog;

public class MasterHealthFragment extends BaseFragment {
    private static final String TAG = "MasterHealthFragment";
    private static final boolean debugEnabled = AppLog.isLoggable(TAG, AppLog.DEBUG);
    private TextView updateTimeView;
    private TextView appUsageDesView;
    private TextView usageTimeView;
    private Group dataGroup;
    private FlexboxLayout explainContainer;
    private TextView remainingBatteryView;
    private TextView pickupTimesView;
    private LinearLayout summaryContainer;
    private TextView emptyDescriptionView;
    private TextView actionButton;
    /**
     * Update time of the first hourly stats entry. It stays 0 until hourly usage arrives, and
     * onStart formats whatever value it holds at that moment.
     */
    private long updateTime;
    private RelationUser relationUser;
    /**
     * Set only by setEmptyState. While true, category updates are ignored so the empty description
     * is not replaced by the bar.
     */
    private boolean emptyState;

    private MasterHealthViewModel viewModel;
    /**
     * Clips a view to an oval that fills its bounds; each legend color dot gets this outline so it
     * draws as a circle.
     */
    private ViewOutlineProvider circleOutline = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            view.setClipToOutline(true);
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };

    public MasterHealthFragment() {
    }

    /**
     * The relation travels in the arguments Bundle, so onCreate can read it back after the
     * fragment is recreated.
     */
    public static MasterHealthFragment newInstance(RelationUser relationUser) {
        MasterHealthFragment fragment = new MasterHealthFragment();
        fragment.setArguments(RelationUtils.putRelation(new Bundle(), relationUser));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relationUser = RelationUtils.getRelationFromBundle(getArguments());
        // The factory receives the relation so the ViewModel is built for this user; the provider
        // keyed on this fragment returns the same instance across configuration changes.
        viewModel = new ViewModelProvider(this, new RelationViewModelFactory(relationUser))
                .get(MasterHealthViewModel.class);
        viewModel.getHourlyUsage().observe(this, this::onUsingTimeStatsChanged);
        viewModel.getNoData().observe(this, this::showGettingFailure);
        viewModel.getSafeStatus().observe(this, this::onBatteryChanged);
        viewModel.getScreenTimeSummary().observe(this, this::onPickupTimesChanged);
        viewModel.getDailyUsage().observe(this, this::onCategoryUsageChanged);
        viewModel.getRelationLiveData().observe(this, this::onRelationUserChanged);
        viewModel.getMigrateVisible().observe(this, this::onAntiManageChanged);
        // This observer and the relation observer both call refreshManageState, so the button and
        // empty state are recomputed whenever either value changes.
        viewModel.getMasterHealthVisible().observe(this, this::onRelationSettingsChanged);
    }

    /**
     * The visibility value itself is unused; refreshManageState reads it again from the ViewModel
     * in the version 7 child branch.
     */
    private void onRelationSettingsChanged(Boolean vis) {
        refreshManageState(relationUser);
    }

    private void onAntiManageChanged(Boolean aBoolean) {
        // A true value shows the update notice once per emission; false does nothing.
        showAntiAddictionUpdatedDialog(aBoolean, viewModel.getRelationUser());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_health, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        String timeString;
        Context context = getContext();
        Context appContext = AppContextHolder.getContext();
        // Re-renders the "until" text from the cached updateTime on every start, then asks the
        // ViewModel for fresh usage, which arrives later through the hourly observer.
        timeString = context.getString(R.string.us_until,
                TimeFormatUtil.formatUpdateTime(appContext, updateTime));
        updateTimeView.setText(timeString);
        LogUtil.d(TAG, "MHF onStart usingTimeStats updateTime = " + updateTime);
        LogUtil.d(TAG, "MHF onStart usingTimeStats timeString = " + timeString);

        viewModel.refreshUsage();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        updateTimeView = view.findViewById(R.id.update_time_text);
        appUsageDesView = view.findViewById(R.id.app_usage_des);
        explainContainer = view.findViewById(R.id.us_summary_explain_container);
        usageTimeView = view.findViewById(R.id.usage_time);
        remainingBatteryView = view.findViewById(R.id.remaining_battery);
        pickupTimesView = view.findViewById(R.id.pickup_times);
        summaryContainer = view.findViewById(R.id.us_summary_container);
        // roundOutline is a field initializer declared lower in the class; it is already set here
        // because initializers run at construction.
        summaryContainer.setOutlineProvider(roundOutline);
        dataGroup = view.findViewById(R.id.data_group);

        // Caps the font scale of the three large figures so bigger system fonts do not overflow
        // their cells.
        TextSizeUtil.applyMaxFontScale(1.06F, usageTimeView);
        TextSizeUtil.applyMaxFontScale(1.06F, remainingBatteryView);
        TextSizeUtil.applyMaxFontScale(1.06F, pickupTimesView);
        emptyDescriptionView = view.findViewById(R.id.empty_description);
        actionButton = view.findViewById(R.id.button1);
    }

    private void showGettingFailure(Boolean noData) {
        // Null is treated like false, so only an explicit true swaps the update time text for the
        // failure message.
        if (noData != null && noData) {
            updateTimeView.setText(R.string.fg_master_us_getting_fail);
        }
    }

    private void onRelationUserChanged(RelationUser relationUser) {
        this.relationUser = relationUser;
        // Stores the new relation before refreshing, because click handlers such as
        // openChildModeSettings and openUsageDetail read the field later.
        refreshManageState(relationUser);
        viewModel.loadAppUpdateFlag(relationUser);
        viewModel.checkSalveMigrate(relationUser);
    }

    private void onUsingTimeStatsChanged(List<UsingTimeStatsCache> usingTimeStatsCaches) {
        String timeString;
        // A non-empty list means data arrived, so the location wait is stopped and the time comes
        // from the first entry. An empty list starts the location timeout and shows the loading
        // text.
        if (usingTimeStatsCaches.size() > 0) {
            viewModel.stopLocating();
            updateTime = usingTimeStatsCaches.get(0).getUpdateTime();
            Context context = getContext();
            Context appContext = AppContextHolder.getContext();
            timeString = context.getString(R.string.us_until,
                    TimeFormatUtil.formatUpdateTime(appContext, updateTime));
            AppLog.d("UPDATE_TIME", "MHF onUsingTimeStatsChange updateTime = " + updateTime);
            updateTimeView.setText(timeString);
        } else {
            viewModel.startLocationTimeout();
            updateTimeView.setText(R.string.fg_master_us_loading);
        }
        // Usage is summed over all hourly entries, in milliseconds.
        long usingTime = 0;
        for (UsingTimeStatsCache usingTimeStatsCache :
                usingTimeStatsCaches) {
            usingTime += usingTimeStatsCache.getUsingTime();
        }
        // Milliseconds to whole minutes, truncating. For example, 5,400,000 ms gives 5400 s, then
        // 90 min, so hours is 1 and mins is 30.
        usingTime /= 1000;
        usingTime /= 60;
        int hours = (int) (usingTime / 60);
        int mins = (int) (usingTime % 60);
        SpannableString spanTime;
        int textStyle;
        // Above a font scale of 1.18 the smaller text style is used so the figures still fit; the
        // battery and pickup handlers use the same threshold.
        if (getResources().getConfiguration().fontScale < 1.18f) {
            textStyle = R.style.FG_Text_20_Medium;
        } else {
            textStyle = R.style.FG_Text_12_Medium;
        }
        // Under one hour only the minutes format is used, so 45 minutes renders without a zero
        // hour.
        if (hours > 0) {
            spanTime = TextFormatUtils.formatResourceSpans(R.string.fg_duration_format_h_m,
                    new TextFormatUtils.SpanPlaceholder("%d", String.valueOf(hours), textStyle),
                    new TextFormatUtils.SpanPlaceholder("%d", String.valueOf(mins), textStyle));
        } else {
            spanTime = TextFormatUtils.formatResourceSpans(R.string.fg_duration_format_m,
                    new TextFormatUtils.SpanPlaceholder("%d", String.valueOf(mins), textStyle));
        }
        usageTimeView.setText(spanTime, TextView.BufferType.SPANNABLE);
    }

    private void onBatteryChanged(BatteryCache batteryCache) {
        // A null cache renders as 0.
        String batteryLevel = String.valueOf(batteryCache != null ? batteryCache.capacity : 0);
        int textStyle;
        if (getResources().getConfiguration().fontScale < 1.18f) {
            textStyle = R.style.FG_Text_20_Medium;
        } else {
            textStyle = R.style.FG_Text_12_Medium;
        }
        SpannableString battery = TextFormatUtils.formatSpans(
                "%d %",
                new TextFormatUtils.SpanPlaceholder("%d", batteryLevel, textStyle));
        remainingBatteryView.setText(battery, TextView.BufferType.SPANNABLE);
    }

    private void onPickupTimesChanged(ValueTypePair values) {
        String currentTimes = "0";
        if (values != null) {
            // The pickup count is read from the pair's type field; a null pair shows "0".
            currentTimes = String.valueOf(values.type);
        }
        int textStyle;
        if (getResources().getConfiguration().fontScale < 1.18f) {
            textStyle = R.style.FG_Text_20_Medium;
        } else {
            textStyle = R.style.FG_Text_12_Medium;
        }
        SpannableString pickUp = TextFormatUtils.formatSpans(
                "%d " + AppContextHolder.getString(R.string.fg_common_count),
                new TextFormatUtils.SpanPlaceholder("%d", currentTimes, textStyle));
        pickupTimesView.setText(pickUp, TextView.BufferType.SPANNABLE);
    }

    private void onCategoryUsageChanged(List<CategoryUsingTimeStatsCache> datas) {
        LogUtil.d(TAG, "onCategoryUsageChange list = " + LogUtil.toLogString(datas));
        // An empty state set by refreshManageState wins over any incoming data.
        if (emptyState) {
            LogUtil.d(TAG, "onCategoryUsageChange empty");
            return;
        }

        // A list whose largest time is not positive is treated as not yet loaded, so a refresh is
        // requested and this observer runs again when new data lands.
        if (!isCategoryUsageValid(datas)) {
            // 等待数据刷新
            viewModel.refreshUsage();
        } else if (fillCategoryItems(datas)) {
            appUsageDesView.setText(R.string.fg_master_us_summary_title);
            dataGroup.setVisibility(View.VISIBLE);
            emptyDescriptionView.setVisibility(View.GONE);
        } else {
            appUsageDesView.setText(R.string.fg_master_us_summary_title_empty);
            dataGroup.setVisibility(View.INVISIBLE);
            emptyDescriptionView.setVisibility(View.VISIBLE);
            // fillCategoryItems has already cleared the bar, so this placeholder is its only child
            // and fills it with the empty color.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            View viewTemp = new View(getContext());
            viewTemp.setBackgroundColor(getContext().getResources().getColor(R.color.fg_master_health_item_empty));
            summaryContainer.addView(viewTemp, params);
        }
    }


    private void showAntiAddictionUpdatedDialog(boolean anti, RelationUser relationUser) {
        // The title includes the relation's slave name; the single button only dismisses the
        // dialog.
        if (anti) {
            String slaveName = RelationUtils.getSlaveName(relationUser);
            new AlertDialog.Builder(getActivity())
                    .x(getString(R.string.us_anti_addiction_salve_updated_title, slaveName))
                    .m(R.string.us_anti_addiction_salve_updated_message)
                    .q(R.string.us_known, (dialog, which) -> {
                        dialog.dismiss();
                    }).z();

        }
    }

    /**
     * Does nothing until a relation is known; otherwise it sets the button label from the role and
     * then branches on the version.
     */
    private void refreshManageState(RelationUser relationUser) {
        if (relationUser == null) {
            return;
        }
        if (RoleInfo.isChild(relationUser.role)) {
            actionButton.setText(R.string.fg_master_health_anti_manage);
        } else {
            actionButton.setText(R.string.fg_master_health_manage);
        }
        // With verbose logging on for this tag, the version is forced to 8, so the full-feature
        // branch runs whatever the relation reports.
        int version;
        if (AppLog.isLoggable(TAG, AppLog.VERBOSE)) {
            version = 8;
        } else {
            version = relationUser.flymeVersion;
        }
        // Version 6 or lower always shows the empty state with a disabled button.
        if (version <= 6) {
            actionButton.setEnabled(false);
            setEmptyState(true);
            emptyDescriptionView.setText(R.string.us_support_flyme8_only_des);
        } else if (version == 7) {
            if (RoleInfo.isChild(relationUser.role)) {
                if (relationUser.appVersionCode < 6000000) {
                    actionButton.setEnabled(true);
                    setEmptyState(true);
                    emptyDescriptionView.setText(R.string.us_support_flyme8_only_des);
                    actionButton.setOnClickListener(this::openChildModeSettings);
                } else {
                    if (viewModel.getMasterHealthVisible().getValue()) {
                        actionButton.setOnClickListener(this::openChildModeSettings);
                    } else {
                        actionButton.setOnClickListener(this::showAntiUpdatedDialog);
                    }
                    actionButton.setEnabled(true);
                    setEmptyState(false);
                }
            } else { // 家长端
                // Parent side on version 7: old app versions get a disabled button and the empty
                // state; newer ones show data and a dialog on click.
                if (relationUser.appVersionCode < 6000000) {
                    actionButton.setEnabled(false);
                    setEmptyState(true);
                    emptyDescriptionView.setText(R.string.us_support_flyme8_only_des);
                } else {
                    actionButton.setEnabled(true);
                    setEmptyState(false);
                    actionButton.setOnClickListener(this::showFlymeOnlyDialog);
                }
            }
        } else {
            // Version 8 and above always shows data; only app versions at or above 6000000 switch
            // the button to the permission flow.
            setEmptyState(false);
            if (relationUser.appVersionCode < 6000000) {
                if (RoleInfo.isChild(relationUser.role)) {
                    if (isChildModeSettingsAvailable(getContext()))
                    {
                        actionButton.setEnabled(true);
                        actionButton.setOnClickListener(this::openChildModeSettings);
                    } else {
                        actionButton.setEnabled(false);
                    }
                } else {
                    actionButton.setOnClickListener(this::showFlymeOnlyDialog);
                }
            } else {
                // Old observers are removed before adding new ones, because this method runs on
                // every relation or visibility change and would otherwise stack duplicate
                // observers.
                viewModel.getMasterHealthStatus().removeObservers(this);
                viewModel.getCountdown().removeObservers(this);
                viewModel.getMasterHealthStatus().observe(this, this::onPermissionStateChanged);
                viewModel.getCountdown().observe(this, this::showPermissionSending);
            }
        }
    }

    /**
     * Keeps the flag and the three views in step: empty hides the update time and data group and
     * shows the description, and the reverse when not empty.
     */
    private void setEmptyState(boolean empty) {
        emptyState = empty;
        if (empty) {
            updateTimeView.setVisibility(View.INVISIBLE);
            dataGroup.setVisibility(View.INVISIBLE);
            emptyDescriptionView.setVisibility(View.VISIBLE);
        } else {
            updateTimeView.setVisibility(View.VISIBLE);
            dataGroup.setVisibility(View.VISIBLE);
            emptyDescriptionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The countdown value is written into the button only while the permission status kind is -1
     * (sending); other states keep their own label.
     */
    private void showPermissionSending(Long sending) {
        TimedValue value = viewModel.getMasterHealthStatus().getValue();
        if (value != null && value.kind == -1) {
            actionButton.setText(AppContextHolder.getString(R.string.fg_master_health_permission_sending, sending));
        }
    }

    private void onPermissionStateChanged(TimedValue value) {
        updatePermissionButton(value);
    }

    private void showFlymeOnlyDialog(View view) {
        new AlertDialog.Builder(getActivity())
                .w(R.string.us_support_flyme8_only_des_q)
                .q(R.string.us_known, (dialog, which) -> dialog.dismiss())
                .z();
    }

    /**
     * Marks the notice as shown and then rebinds the button, so later clicks open settings without
     * the dialog.
     */
    private void showAntiUpdatedDialog(View view) {
        viewModel.markAppUpdateShown();
        new AlertDialog.Builder(getActivity())
                .w(R.string.us_anti_updated_des)
                .q(R.string.us_known, (dialog, which) -> onAntiUpdatedKnown(view, dialog, which))
                .z();
        actionButton.setOnClickListener(this::openChildModeSettings);
    }

    private void onAntiUpdatedKnown(View view, DialogInterface dialog, int which) {
        openChildModeSettings(view);
        dialog.dismiss();
    }

    /**
     * Both JSON fields carry the relation user's id as a string. If no activity handles the
     * action, startActivity throws, the exception is printed, and the click has no visible effect.
     */
    private void openChildModeSettings(View view) {
        RelationData relationData = new RelationData();
        relationData.imsi = String.valueOf(relationUser.id);
        relationData.relationImsi = String.valueOf(relationUser.id);
        Intent intent = new Intent("com.meizu.breakingscam.childmode.SETTINGS");
        intent.putExtra("relation", JSON.toJSONString(relationData));
        try {
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePermissionButton(TimedValue value) {
        // A null status counts as kind 0 (no permission). Kinds 0 and -2 offer a permission
        // request, differing only in label; 1 opens the usage detail; -1 starts the countdown and
        // disables the button. Any other kind leaves the button unchanged.
        int kind = (value == null) ? 0 : value.kind;
        switch (kind) {
            case 0: //没有权限，需要获取权限来展示
            case -2:
                LimitStatsReporter.reportPermissionState(false);
                viewModel.stopCountdown();
                actionButton.setText(kind == 0 ?
                        R.string.fg_master_health_permission :
                        R.string.fg_master_health_permission_again);
                actionButton.setEnabled(true);
                actionButton.setOnClickListener(this::showPermissionDialog);
                break;
            case 1: //已经获取到全部权限
                LimitStatsReporter.reportPermissionState(true);
                viewModel.stopCountdown();
                actionButton.setText(R.string.fg_master_health_manage);
                actionButton.setEnabled(true);
                actionButton.setOnClickListener(this::openUsageDetail);
                break;
            // The label is left alone here; showPermissionSending updates it on each countdown
            // tick.
            case -1:
                viewModel.startCountdown();
                actionButton.setEnabled(false);
                actionButton.setOnClickListener(null);
                break;
        }
    }

    /**
     * Refreshes usage before launching, so the data here is reloaded when the user comes back.
     */
    private void openUsageDetail(View view) {
        LimitStatsReporter.reportUsageDetailClick();
        viewModel.refreshUsage();
        FamilyUsageActivity.launch(getContext(), 1, relationUser.id);
    }

    /**
     * Cancel passes no listener, so it only closes the dialog; confirm goes to
     * onPermissionDialogConfirm.
     */
    private void showPermissionDialog(View view) {
        new AlertDialog.Builder(getActivity())
                .w(R.string.fg_master_health_permission)
                .m(R.string.fg_master_health_permission_dialog)
                .o(R.string.fg_common_cancel, null)
                .t(R.string.fg_common_ok, this::onPermissionDialogConfirm)
                .z();

        LimitStatsReporter.reportPermissionDialogShow();
    }

    /**
     * Resets the operation status for the relation id through the hosting activity, which must be
     * a BaseActivity for this cast.
     */
    private void onPermissionDialogConfirm(DialogInterface dialogInterface, int i) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        TimelineOperations.resetOperationStatus(baseActivity, viewModel.getRelationUser().id);
    }

    /**
     * Returns false, leaving both containers empty, when the list is empty or its first entry has
     * zero time. Otherwise it draws up to three segments plus a merged remainder and returns true.
     */
    private boolean fillCategoryItems(List<CategoryUsingTimeStatsCache> items) {
        summaryContainer.removeAllViews();
        explainContainer.removeAllViews();
        if (items.isEmpty())
            return false;
        Context context = getContext();
        Resources resources = context.getResources();
        TypedArray bgArray = resources.obtainTypedArray(R.array.fg_master_health_item_bg);
        TypedArray colorArray = resources.obtainTypedArray(R.array.fg_master_health_item);
        try {
            // validCount counts every entry with positive time and is used to find the last drawn
            // segment, which gets no divider.
            int validCount = 0;
            for (CategoryUsingTimeStatsCache statsCache : items) {
                if (statsCache.getUsingTime() > 0) {
                    validCount++;
                }
            }
            long remain = 0;
            for (int i = 0; i < items.size(); i++) {
                long usingTime = items.get(i).getUsingTime();
                // The loop stops at the first zero entry, so later entries are never drawn or
                // added to the remainder.
                if (usingTime == 0) {
                    if (i == 0) {
                        return false;
                    }
                    break;
                }
                // Entries from index 3 on are merged into one remainder. For times 50, 30, 20, 10
                // and 5, segments weigh 50, 30 and 20 and the remainder is 15. Since validCount is
                // 5, none of the first three counts as last, and each draws a divider before the
                // remainder. For times 40, 20 and 0, index 1 is last and no remainder is added.
                if (i < 3) {
                    boolean last = (i == validCount - 1);
                    addCategoryItem(i, CategoryManager.getCategoryNameRes(items.get(i).getCategoryId()), usingTime, bgArray, colorArray, last);
                } else {
                    remain += usingTime;
                }
            }
            // The remaining segment is added only when entries after index 2 have time, and it
            // never draws a divider.
            if (remain > 0) {
                addCategoryItem(3, R.string.us_remaining, remain, bgArray, colorArray, true);
            }
            return true;
        } finally {
            // Both typed arrays are recycled in finally, so the early returns inside the try also
            // release them.
            bgArray.recycle();
            colorArray.recycle();
        }
    }

    /**
     * Adds one bar segment and one legend entry sharing the same index; the bar color comes from
     * the first array and the legend color from the second.
     */
    private void addCategoryItem(int index, int nameId, long time,
                                 TypedArray colorArray, TypedArray cArray, boolean hideDivider) {
        Context context = getContext();
        // Width 0 with weight equal to the time makes segments proportional to usage; a segment of
        // 30 next to one of 10 gets three times the width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, time);
        View colorView = new View(context);
        colorView.setBackgroundResource(colorArray.getResourceId(index, -1));
        summaryContainer.addView(colorView, params);

        // A 1 dp spacer is added after every segment except the one marked to hide it.
        if (!hideDivider) {
            int dividerWidth = (int) DisplayUtil.dipToPx(1f, context);
            params = new LinearLayout.LayoutParams(dividerWidth, -1);
            View dividerView = new View(context);
            summaryContainer.addView(dividerView, params);
        }

        // The legend item is inflated without a parent and then added to the flexbox, which wraps
        // items as they run out of width.
        View itemView = LayoutInflater.from(explainContainer.getContext()).inflate(R.layout.fragment_master_health_explain_item, null);
        View itemColorView = itemView.findViewById(R.id.explain_item_color);
        itemColorView.setBackgroundResource(cArray.getResourceId(index, -1));
        itemColorView.setOutlineProvider(circleOutline);
        TextView itemTextView = itemView.findViewById(R.id.explain_item_text);
        TextSizeUtil.applyMaxFontScale(1.44F, itemTextView);
        itemTextView.setText(nameId);
        explainContainer.addView(itemView);
    }

    /**
     * Null entries are skipped. The list is valid only if at least one entry has positive time, so
     * an all-zero list triggers a refresh instead of being drawn.
     */
    private static boolean isCategoryUsageValid(List<CategoryUsingTimeStatsCache> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        long mx = 0;
        for (CategoryUsingTimeStatsCache statsCache : list) {
            if (statsCache == null) {
                continue;
            }
            long time = statsCache.getUsingTime();
            if (mx < time) {
                mx = time;
            }
        }
        if (mx <= 0) {
            LogUtil.d(TAG, "checkCategoryUsageValid false");
            return false;
        }
        return true;
    }

    /**
     * Corner radius of half the height gives pill ends; a 24 px tall bar gets a radius of 12 px.
     * The view is clipped so segments stay inside the rounded shape.
     */
    private ViewOutlineProvider roundOutline = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            view.setClipToOutline(true);
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() >> 1);
        }
    };

    /**
     * True when at least one activity resolves the settings action with the default category; the
     * version 8 child branch uses this to enable the button.
     */
    public static boolean isChildModeSettingsAvailable(Context context) {
        Intent intent = new Intent("com.meizu.breakingscam.childmode.SETTINGS");
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps != null && apps.size() > 0) {
            return true;
        }
        return false;
    }

    @Keep
    public static class RelationData {
        public String imsi;
        public String relationImsi;
    }
}
