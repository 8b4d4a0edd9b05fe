/*
 * Binds paged TimelineItem rows to TimelineViewHolder views for the timeline list. The static bind
 * and create methods do the work and can also be used outside this adapter. onBindViewHolder
 * passes each item together with the one above it, so the item can decide whether a header shows.
 * Up to two actions per item become buttons, and the item itself is the click listener for those
 * buttons.
 */
package com.meizu.familyguard.ui.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.meizu.flyme.policy.sdk.TimelineItem;
import androidx.paging.PagedListAdapter;

public class TimelineAdapter extends PagedListAdapter<TimelineItem, TimelineViewHolder> {

    /**
     * Every old/new pair counts as the same item, so whether a row is rebound is decided only by
     * areContentsTheSame.
     */
    private static final DiffUtil.ItemCallback<TimelineItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<TimelineItem>() {

        @Override
        public boolean areItemsTheSame(@NonNull TimelineItem oldItem, @NonNull TimelineItem newItem) {
            return true;
        }

        @Override
        public boolean areContentsTheSame(@NonNull TimelineItem oldItem, @NonNull TimelineItem newItem) {
            // Cheap checks run first, and contentEquals runs only when they pass. For example, an
            // item that becomes read keeps its id but fails the isRead check, so its row is
            // rebound and the unread status view is hidden.
            if(oldItem.getId() != newItem.getId()){
                return false;
            }
            if(oldItem.isRead() != newItem.isRead()){
                return false;
            }
            return oldItem.contentEquals(newItem);
        }
    };

    private final @LayoutRes int layoutResId;

    public TimelineAdapter(@LayoutRes int layoutRes) {
        super(DIFF_CALLBACK);
        layoutResId = layoutRes;
    }

    /**
     * Binds without a header; a header view present in the layout is hidden.
     */
    public static void bindItem(@NonNull TimelineViewHolder holder, TimelineItem item) {
        bindViewHolder(holder, item, null, false);
    }

    /**
     * prev is handed to item.getHeader, and a null result hides the header.
     */
    public static void bindItemWithPrevious(@NonNull TimelineViewHolder holder, TimelineItem item, TimelineItem prev){
        bindViewHolder(holder, item, prev, true);
    }

    private static void bindViewHolder(@NonNull TimelineViewHolder holder, TimelineItem item, TimelineItem prev, boolean displaysHeader) {
        // A paged list can return null for rows not loaded yet; the holder then keeps whatever it
        // showed before.
        if (item == null) {
            return;
        }
        holder.avatarView.setImageResource(item.getIconRes());
        // status and header views are optional. findViewById leaves them null when the inflated
        // layout lacks them.
        if (holder.statusView != null) {
            holder.statusView.setVisibility(item.isRead()?View.GONE:View.VISIBLE);
        }
        holder.titleText.setText(item.getTitle());
        CharSequence subtitle = item.getSubtitle();
        // An empty or null subtitle hides its view instead of showing a blank line.
        if (TextUtils.isEmpty(subtitle)) {
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(subtitle);
        }
        holder.timeText.setText(item.getTime());
        if(displaysHeader && holder.headerText != null){
            String header = item.getHeader(prev);
            if(header == null) {
                holder.headerText.setVisibility(View.GONE);
            }else{
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(header);
            }
        }else if(holder.headerText != null){
            holder.headerText.setVisibility(View.GONE);
        }
        TimelineActionItem[] actions = item.getActions();
        // Holders are recycled, so listeners of buttons that are not used are cleared to drop
        // references to an earlier item.
        if (actions == null || actions.length == 0) {
            holder.buttonContainer.setVisibility(View.GONE);
            holder.firstButton.setOnClickListener(null);
            holder.secondButton.setOnClickListener(null);
            holder.thirdButton.setOnClickListener(null);
        } else {
            // A single action goes to the third button alone. With two or more, actions[0] and
            // actions[1] fill the first two buttons and later entries are not shown.
            if (actions.length == 1) {
                holder.buttonContainer.setVisibility(View.VISIBLE);
                holder.firstButton.setOnClickListener(null);
                holder.secondButton.setOnClickListener(null);
                holder.firstButton.setVisibility(View.GONE);
                holder.secondButton.setVisibility(View.GONE);
                // The tag carries the TimelineActionItem into the click, where the TimelineItem is
                // the listener.
                holder.thirdButton.setTag(actions[0]);
                holder.thirdButton.setText(actions[0].titleRes);
                holder.thirdButton.setVisibility(View.VISIBLE);
                holder.thirdButton.setEnabled(actions[0].enabled);
                holder.thirdButton.setOnClickListener(item);
            } else {
                holder.buttonContainer.setVisibility(View.VISIBLE);
                holder.thirdButton.setOnClickListener(null);
                holder.thirdButton.setVisibility(View.GONE);
                holder.firstButton.setTag(actions[0]);
                holder.firstButton.setText(actions[0].titleRes);
                holder.firstButton.setVisibility(View.VISIBLE);
                holder.firstButton.setEnabled(actions[0].enabled);
                holder.firstButton.setOnClickListener(item);
                holder.secondButton.setTag(actions[1]);
                holder.secondButton.setText(actions[1].titleRes);
                holder.secondButton.setVisibility(View.VISIBLE);
                holder.secondButton.setEnabled(actions[1].enabled);
                holder.secondButton.setOnClickListener(item);
            }
        }
    }

    public static TimelineViewHolder createViewHolder(Context context, ViewGroup parent, @LayoutRes int layoutResId) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        return new TimelineViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineViewHolder holder, int position) {
        // Position 0 has no previous item. getItem(position-1) may also be null for a row that is
        // not loaded yet.
        bindItemWithPrevious(holder,getItem(position), position<=0?null:getItem(position-1));
    }

    @NonNull
    @Override
    public TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent.getContext(), parent, layoutResId);
    }
}
