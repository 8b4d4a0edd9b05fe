/*
 * Shows a relation's timeline summary: two counters from a GeneralConfig, the timeline items in a
 * non-scrolling RecyclerView, and a more button that opens the full TimelineActivity. Each part is
 * fed by one LiveData of RelationTimelineViewModel, observed with the view lifecycle, while an
 * activity-wide poll tick rebinds all rows. An item selected in the ViewModel is handled by
 * handleEntry and then cleared.
 */
package com.meizu.familyguard.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.db.entity.GeneralConfig;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.familyguard.ui.timeline.TimelineActivity;
import com.meizu.flyme.policy.sdk.TimelineItem;
import com.meizu.sceneinfo.R;

import java.util.List;

public class MasterTimelineFragment extends BaseFragment {

    private RelationTimelineViewModel viewModel;

    private TextView countText1;
    private TextView countText2;

    private RecyclerView recyclerView;
    private View emptyView;

    private TimelineAdapter adapter;
    private View spaceView;
    private View dividerView;
    private TextView moreButton;

    private View buttonContainer;

    /**
     * Counts above 3 show the surplus, so 5 gives the numbered text with 2; null or any count up
     * to 3 shows the plain label.
     */
    private void updateMoreText(Integer count) {

        if (count != null && count > 3) {
            moreButton.setText(getString(R.string.fg_timeline_more_num, count - 3));
        } else {
            moreButton.setText(R.string.fg_timeline_more);
        }
    }

    /**
     * Each poll tick rebinds every row; the elapsed value is not used.
     */
    private void refreshAdapter(long elapsed) {
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty list swaps the RecyclerView for the empty view; the adapter receives the list in
     * both cases.
     */
    private void updateTimeline(List<TimelineItem> items) {

        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        adapter.setItems(items);
    }

    private void openTimeline(View v) {
        Context context = v.getContext();
        context.startActivity(TimelineActivity.createIntent(context, viewModel.getRelationUser(), true));
    }

    public static MasterTimelineFragment newInstance(RelationUser relationUser) {
        MasterTimelineFragment fragment = new MasterTimelineFragment();
        Bundle args = RelationUtils.putRelation(new Bundle(), relationUser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null entry is ignored. The item handles its own click with the host activity cast to
     * BaseActivity, so the host must be one. Clearing the selection afterwards keeps the same item
     * from being handled again when the observer receives the stored value anew.
     */
    private void handleEntry(TimelineItem entry) {

        if (entry == null) {
            return;
        }

        if (getActivity() != null) {
            entry.onItemClick((BaseActivity) getActivity());
        }

        viewModel.clearSelection();
    }

    /**
     * A type above 0 counts as a summary: level and mark fill the counters, and the divider and
     * button row show. Otherwise both counters read 0 and only the spacer shows.
     */
    private void updateSummary(GeneralConfig summary) {
        if (summary != null && summary.type > 0) {
            countText1.setText(String.valueOf(summary.level));
            countText2.setText(String.valueOf(summary.mark));

            spaceView.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);

        } else {
            countText1.setText(String.valueOf(0));
            countText2.setText(String.valueOf(0));

            spaceView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The poll ViewModel is shared through the activity, but it is observed with the view
     * lifecycle, so the ticks stop reaching this fragment when its view is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new ViewModelProvider(getActivity())
                .get(RelationPollViewModel.class)
                .getElapsed()
                .observe(getViewLifecycleOwner(), this::refreshAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelationUser relationUser = RelationUtils.getRelationFromBundle(getArguments());
        viewModel = new ViewModelProvider(this,
                new RelationViewModelFactory(relationUser)).get(RelationTimelineViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master_timeline, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // button1 is also moreButton, so the text set by updateMoreText appears on the same button
        // that opens the timeline.
        view.findViewById(R.id.button1).setOnClickListener(this::openTimeline);

        countText1 = view.findViewById(R.id.text1);
        countText2 = view.findViewById(R.id.text2);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.content);
        spaceView = view.findViewById(R.id.space);
        dividerView = view.findViewById(R.id.divider);
        buttonContainer = view.findViewById(R.id.button1_container);
        moreButton = view.findViewById(R.id.button1);

        adapter = new TimelineAdapter();

        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the list does not take part in a parent's nested scroll, and
        // it does not take focus in touch mode.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setNestedScrollingEnabled(false);

        viewModel.getUserInfo().observe(getViewLifecycleOwner(),
                this::updateSummary);

        viewModel.getTimelineCount().observe(getViewLifecycleOwner(),
                this::updateMoreText);

        viewModel.getTimeline().observe(getViewLifecycleOwner(),
                this::updateTimeline);

        viewModel.getSelectedItem().observe(getViewLifecycleOwner(),
                this::handleEntry);
    }
}
