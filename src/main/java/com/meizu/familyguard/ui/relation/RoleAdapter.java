/*
 * Lists role choices in a RecyclerView, one row per id in the array it is given. Each row shows
 * the thumbnail and name from RoleInfo.forType and marks the row whose id equals the role passed
 * at construction. The static arrays are the role sets available to callers, and the order within
 * an array is the display order.
 */
package com.meizu.familyguard.ui.relation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.sceneinfo.R;

final class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleViewHolder> {
    static final int[] allRoles = {
            3, 4, 2, 1, 51, 52, 99, 100
    };
    static final int[] masterRoles = {
            51, 52
    };

    static final int[] salverRoles = {
            3, 4
    };

    /**
     * The caller's array is kept by reference; its length is the item count.
     */
    private final int[] roleIds;
    /**
     * Fixed for the adapter's life, so showing a different selection needs a new adapter.
     */
    private final int selectedRole;

    static final class RoleViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumb;

        final TextView label;

        final View selectIcon;

        RoleViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            label = itemView.findViewById(R.id.label);
            selectIcon = itemView.findViewById(R.id.select);
        }
    }

    public RoleAdapter(int[] roleIds, int selectedRole) {
        this.roleIds = roleIds;
        this.selectedRole = selectedRole;
    }

    @Override
    public int getItemCount() {
        return roleIds.length;
    }

    @Override
    public long getItemId(int position) {
        // Uses the role id as the item id, so a row's id depends on its role and not on its
        // position.
        return roleIds[position];
    }

    @Override
    public void onBindViewHolder(@NonNull RoleViewHolder holder, int position) {
        RoleInfo roleInfo = RoleInfo.forType(roleIds[position]);
        holder.thumb.setImageResource(roleInfo.thumbRes);
        holder.label.setText(roleInfo.nameRes);
        // The RoleInfo is stored as the row's tag, so code holding the item view can read which
        // role it shows.
        holder.itemView.setTag(roleInfo);
        holder.selectIcon.setSelected(roleInfo.roleId == selectedRole);
    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float fontScale = parent.getResources().getConfiguration().fontScale;
        // Inflated without a parent view, so no parent layout params are applied to the row's
        // root.
        final View itemView = View.inflate(parent.getContext(), R.layout.adapter_role_item, null);
        // The label is passed to TextSizeUtil.applyMaxFontScale with a limit of 1.0f.
        TextSizeUtil.applyMaxFontScale( 1.0f, (TextView) itemView.findViewById(R.id.label));
        return new RoleViewHolder(itemView);
    }
}
