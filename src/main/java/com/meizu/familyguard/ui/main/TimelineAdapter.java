/*
 * Shows timeline items in a RecyclerView, binding each row through TimelineBinder, and caps the
 * row count when a positive limit is given.
 */
package com.meizu.familyguard.ui.main;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.ui.timeline.TimelineBinder;
import com.meizu.familyguard.ui.timeline.TimelineViewHolder;
import com.meizu.flyme.policy.sdk.TimelineItem;
import com.meizu.sceneinfo.R;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder> {

    private final int limit;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list are not announced
     * unless setItems is called again.
     */
    private List<TimelineItem> items;

    public TimelineAdapter() {
        this(0);
    }

    public TimelineAdapter(int limit) {
        this.limit = limit;
    }

    @Override
    public int getItemCount() {
        // No items gives 0 rows. A limit of 0 or less shows every item; with a limit of 5, 8 items
        // give 5 rows and 3 items give 3.
        if (items == null) {
            return 0;
        }
        if (limit <= 0) {
            return items.size();
        }
        if (items.size() > limit) {
            return limit;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        TimelineBinder.bind(holder, items.get(position));
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TimelineBinder.createViewHolder(parent.getContext(), parent, R.layout.fragment_master_timeline_item);
    }

    public void setItems(List<TimelineItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
