/*
 * Lets the user choose the relation role from a two-column grid of all roles, then moves on
 * through the view model's selectRoleType. Each tap writes the chosen role to the activity-scoped
 * RelationInviteViewModel with setRole, or 0 after a deselect. The next button's label follows
 * that choice. onStateData opens the main screen for a non-null RelationUser and finishes the
 * activity in every case.
 */
package com.meizu.familyguard.ui.relation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.FamilyGuardActivityUtils;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.utils.IntArrayUtils;
import com.meizu.sceneinfo.R;

import flyme.support.v7.widget.MzRecyclerView;

public class RoleSalverFragment extends BaseFragment implements MzRecyclerView.o {
    private RelationInviteViewModel viewModel;
    private MzRecyclerView recyclerView;
    private int selectedRole;
    private TextView nextButton;

    private void onNextClick(View view) {
        viewModel.selectRoleType();
    }

    /**
     * Picking a new role unselects the old one by its item id and selects the new one. Picking the
     * current role clears it to 0 and disables next.
     */
    @Override
    public void c(RecyclerView parent, View view, int position, long id) {
        RoleInfo info = (RoleInfo) view.getTag();
        // deselect the previously selected item
        RecyclerView.ViewHolder holder = parent.findViewHolderForItemId(selectedRole);
        if (holder != null) {
            holder.itemView.setSelected(false);
        }
        if (selectedRole != info.roleId) {
            view.setSelected(true);
            selectedRole = info.roleId;
            nextButton.setEnabled(true);

            // A spouse role outside salver mode shows ok in initial mode and begin otherwise;
            // every other case shows next.
            if (viewModel.isSalverMode() || !RoleInfo.isSpouse(selectedRole)) {
                nextButton.setText(R.string.fg_relation_inviting_next);
            } else {
                nextButton.setText(viewModel.isInitialMode() ? R.string.fg_common_ok :
                        R.string.fg_relation_inviting_begin);
            }
        } else {
            // Clearing the selection also restores the next label, since a spouse pick may have
            // changed it.
            selectedRole = 0;
            nextButton.setEnabled(false);
            nextButton.setText(R.string.fg_relation_inviting_next);
        }
        viewModel.setRole(selectedRole);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(RelationInviteViewModel.class);
        viewModel.getState().observe(getViewLifecycleOwner(), this::handleUiState);

        // The role is reset to 0 before it is read back, so each entry starts from the value the
        // view model holds after the reset. Next is enabled only if that value is in allRoles.
        viewModel.setRole(0);
        selectedRole = viewModel.getRole();
        RoleAdapter adapter = new RoleAdapter(RoleAdapter.allRoles, selectedRole);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        nextButton.setEnabled(IntArrayUtils.contains(RoleAdapter.allRoles, selectedRole));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_salve, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOverScrollEnable(false);
        nextButton = view.findViewById(R.id.next);
        // Starts with the next label; the enabled state is left to onActivityCreated.
        nextButton.setText(R.string.fg_relation_inviting_next);
        nextButton.setOnClickListener(this::onNextClick);
    }

    @Override
    protected void onStateData(Object data) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (data != null) {
            Intent mainIntent = FamilyGuardActivityUtils.createIntent();
            RelationUtils.putRelation(mainIntent, (RelationUser) data);
            activity.startActivity(mainIntent);
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
