/*
 * Shows a festival teaser as a full-screen, transparent dialog. An ActiveView renders it from the
 * FestivalEntity in the dialog reminder LiveData of the activity-scoped FestivalFloatingViewModel.
 * Each non-null entity posted there updates padding, size, gravity and the ActiveView data. Events
 * with params startActivity and callback open or close, and the back key, either open the detail
 * page in FestivalActivity or close the teaser. Both paths report to FestivalTracker and then call
 * onReminderTriggered with the entity.
 */
package com.meizu.familyguard.ui.festival;

import android.app.Dialog;
import androidx.lifecycle.ViewModelProvider;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.meizu.familyguard.db.entity.FestivalEntity;
import com.meizu.familyguard.db.entity.UserAccount;
import com.meizu.familyguard.stats.FestivalTracker;
import com.meizu.familyguard.ui.FamilyGuardViewModel;
import com.meizu.familyguard.ui.base.BaseDialogFragment;
import com.meizu.flyme.activeview.views.ActiveView;
import com.meizu.sceneinfo.R;

/**
 * 节日活动，以DialogFragment方式展示
 */
public class FestivalFloatingDialogFragment extends BaseDialogFragment {
    private FestivalFloatingViewModel festivalViewModel;
    private FamilyGuardViewModel guardViewModel;

    private FrameLayout container;
    private ActiveView activeView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained with the activity as owner, so this fragment shares the instance with its host
        // activity and the activity's other fragments.
        festivalViewModel = new ViewModelProvider(getActivity()).get(FestivalFloatingViewModel.class);
        festivalViewModel.getDialogReminder().observe(this, f -> applyLayout(f));

        guardViewModel = new ViewModelProvider(getActivity()).get(FamilyGuardViewModel.class);
        guardViewModel.getCurrentUser().observe(this, g -> onGuardChanged(g));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs in onCreateView, before the dialog receives its content, as requestFeature
        // requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.fragment_festival_dialog, container, false);
        this.container = (FrameLayout) rootView.findViewById(R.id.festival_act_container);
        this.activeView = (ActiveView) rootView.findViewById(R.id.festival_act);

        activeView.setOnEventListener((eventName, params, callback) -> onClick(eventName, params, callback));

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // A fully transparent window stretched over the whole screen leaves positioning to the
        // entity's padding and gravity applied in applyLayout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Outside touches do not dismiss the dialog, and back key presses are routed through
        // handleKey.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((d, keyCode, event) -> handleKey(d, keyCode, event));
    }

    private boolean handleKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the down event of back is consumed, so one press calls closeFestival once. Other
        // keys return false and keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeFestival();
            handled = true;
        }
        return handled;
    }

    private void onGuardChanged(UserAccount guardEntity) {

    }

    private boolean onClick(String eventName, String params, String callback) {
        // eventName is not checked, and the listener returns true for every event, handled or not.
        if ("startActivity".equals(params)) {
            // 点击事件对应活动的点击事件
            if ("open".equals(callback)) {
                // 打开细览
                openFestival();
            } else if ("close".equals(callback)) {
                // 关闭
                closeFestival();
            }
        }
        return true;
    }

    private void applyLayout(FestivalEntity festivalEntity) {
        // The observer can fire after the fragment has left its activity; null entities are
        // skipped as well.
        if (getActivity() == null) {
            return;
        }

        if (festivalEntity == null) {
            return;
        }

        // 应用布局
        container.setPaddingRelative(festivalEntity.paddingStart, festivalEntity.paddingTop, festivalEntity.paddingEnd, festivalEntity.paddingBottom);
        // The existing layout params object is changed in place.
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) activeView.getLayoutParams();
        l.width = festivalEntity.width;
        l.height = festivalEntity.height;
        l.gravity = festivalEntity.gravity;

        activeView.loadData(festivalEntity.activeData);

    }

    private void openFestival() {
        // 打开细览
        FestivalEntity festivalEntity = festivalViewModel.getDialogReminder().getValue();
        if (festivalEntity == null) return;

        // 上报活动进入
        FestivalTracker.trackDialogOpen(festivalEntity.festivalId);

        try {
            // A launch failure, for example when no activity matches the intent, is printed, and
            // the reminder is still marked triggered below.
            getActivity().startActivity(FestivalActivity.createIntent(festivalEntity.detailUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called after the launch attempt, as in closeFestival.
        festivalViewModel.onReminderTriggered(festivalEntity);
    }

    /**
     * Uses the same lookup as openFestival; without a current entity, nothing is tracked or
     * triggered.
     */
    private void closeFestival() {
        FestivalEntity festivalEntity = festivalViewModel.getDialogReminder().getValue();
        if (festivalEntity == null) return;

        // 上报点击关闭
        FestivalTracker.trackDialogClose(festivalEntity.festivalId);

        festivalViewModel.onReminderTriggered(festivalEntity);
    }

}
