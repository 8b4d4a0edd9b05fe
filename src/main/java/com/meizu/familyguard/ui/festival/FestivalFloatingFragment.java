/*
 * Shows the festival teaser as an embedded fragment that reuses the dialog layout. Its ActiveView
 * is fed by the fragment reminder LiveData of the activity-scoped FestivalFloatingViewModel, and
 * each non-null entity updates padding, size, gravity and ActiveView data. Open events report to
 * FestivalTracker and launch FestivalActivity with the detail URL. Close events report and call
 * onReminderTriggered with the entity; unlike the dialog version, opening never calls it.
 */
package com.meizu.familyguard.ui.festival;

import androidx.lifecycle.ViewModelProvider;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.familyguard.db.entity.FestivalEntity;
import com.meizu.familyguard.db.entity.UserAccount;
import com.meizu.familyguard.stats.FestivalTracker;
import com.meizu.familyguard.ui.FamilyGuardViewModel;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.flyme.activeview.views.ActiveView;
import com.meizu.sceneinfo.R;

/**
 * 节日活动，通过Fragment展示
 */
public class FestivalFloatingFragment extends BaseFragment {
    private FestivalFloatingViewModel festivalViewModel;
    private FamilyGuardViewModel guardViewModel;

    private FrameLayout container;
    private ActiveView activeView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        festivalViewModel = new ViewModelProvider(getActivity()).get(FestivalFloatingViewModel.class);
        // Reads the fragment reminder of the shared view model, not the dialog reminder.
        festivalViewModel.getFragmentReminder().observe(this, f -> applyLayout(f));

        guardViewModel = new ViewModelProvider(getActivity()).get(FamilyGuardViewModel.class);
        guardViewModel.getCurrentUser().observe(this, g -> onGuardChanged(g));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout and view ids as FestivalFloatingDialogFragment, so applyLayout
        // works on the same container and ActiveView structure.
        View rootView = inflater.inflate(R.layout.fragment_festival_dialog, container, false);

        this.container = (FrameLayout) rootView.findViewById(R.id.festival_act_container);
        this.activeView = (ActiveView) rootView.findViewById(R.id.festival_act);

        activeView.setOnEventListener((eventName, params, callback) -> onClick(eventName, params, callback));

        return rootView;
    }

    private void applyLayout(FestivalEntity festivalEntity) {
        // Skips updates while detached from an activity and when the posted entity is null.
        if (getActivity() == null) {
            return;
        }

        if (festivalEntity == null) {
            return;
        }

        // 应用布局
        container.setPaddingRelative(festivalEntity.paddingStart, festivalEntity.paddingTop, festivalEntity.paddingEnd, festivalEntity.paddingBottom);
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) activeView.getLayoutParams();
        l.width = festivalEntity.width;
        l.height = festivalEntity.height;
        l.gravity = festivalEntity.gravity;

        // Loads the entity's activeData after sizing, into the same ActiveView each time.
        activeView.loadData(festivalEntity.activeData);

    }

    private void onGuardChanged(UserAccount guardEntity) {

    }

    private boolean onClick(String eventName, String params, String callback) {
        // Only params startActivity with callback open or close acts. eventName is not checked,
        // and true is returned for every event.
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

    private void openFestival() {
        // 打开细览
        FestivalEntity festivalEntity = festivalViewModel.getFragmentReminder().getValue();
        // Without a current entity, nothing is tracked or launched.
        if (festivalEntity == null) return;

        // 上报活动进入
        FestivalTracker.trackFloatingOpen(festivalEntity.festivalId);

        try {
            // Launch exceptions are printed and swallowed, and the reminder is not marked
            // triggered on this path.
            getActivity().startActivity(FestivalActivity.createIntent(festivalEntity.detailUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeFestival() {
        // The entity is read again at click time, so the latest posted value is the one reported
        // and marked.
        FestivalEntity festivalEntity = festivalViewModel.getFragmentReminder().getValue();
        if (festivalEntity == null) return;

        // 上报点击关闭
        FestivalTracker.trackFloatingClose(festivalEntity.festivalId);

        festivalViewModel.onReminderTriggered(festivalEntity);
    }
}
