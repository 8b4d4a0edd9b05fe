/*
 * Lets the user pick a sub-role for the already chosen role from a two-column grid and then
 * confirm the invite. onViewCreated wires the views and disables next. onActivityCreated runs
 * afterwards: it fetches the activity-scoped RelationInviteViewModel, sets the title and picks the
 * parent or child role list. Each tap stores the sub-type in the view model, and next calls
 * confirmInvite. onStateData opens the main screen for a non-null RelationUser and then closes the
 * activity.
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

public class RoleMasterFragment extends BaseFragment implements MzRecyclerView.o {
    private RelationInviteViewModel viewModel;
    private int selectedRole;
    private TextView titleView;
    private TextView nextButton;
    private MzRecyclerView recyclerView;

    private void onNextClick(View view) {
        viewModel.confirmInvite();
    }

    /**
     * Toggles the tapped role. A different role becomes the only selected one and enables next;
     * tapping the current one clears it to 0 and disables next. Example: with 3 selected, tapping
     * 5 unselects 3 and selects 5; tapping 5 again leaves 0. Either way the view model receives
     * the new value.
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
        } else {
            selectedRole = 0;
            nextButton.setEnabled(false);
        }
        viewModel.setRelationSubType(selectedRole);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(getActivity()).get(RelationInviteViewModel.class);
        viewModel.getState().observe(getViewLifecycleOwner(), this::handleUiState);
        // The sub-type is reset before being read back into selectedRole, so the grid opens with
        // whatever the view model reports after that reset.
        viewModel.setRelationSubType(0);
        int role = viewModel.getRole();
        titleView.setText(getString(R.string.fg_relation_inviting_master_title, getString(RoleInfo.forType(role).nameRes)));
        selectedRole = viewModel.getSubType();
        // A role that is neither parent nor child gets no adapter, and next stays disabled as set
        // in onViewCreated. Otherwise next starts enabled only if the stored sub-type is in the
        // list shown.
        if (RoleInfo.isParent(role)) {
            RoleAdapter adapter = new RoleAdapter(RoleAdapter.masterRoles, selectedRole);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            nextButton.setEnabled(IntArrayUtils.contains(RoleAdapter.masterRoles, selectedRole));
        } else if (RoleInfo.isChild(role)) {
            RoleAdapter adapter = new RoleAdapter(RoleAdapter.salverRoles, selectedRole);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            nextButton.setEnabled(IntArrayUtils.contains(RoleAdapter.salverRoles, selectedRole));
        }
        // Label: next in salver mode; otherwise ok in initial mode, and begin in every other case.
        nextButton.setText(viewModel.isSalverMode() ?
                R.string.fg_relation_inviting_next :
                viewModel.isInitialMode() ? R.string.fg_common_ok :
                        R.string.fg_relation_inviting_begin);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_master, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        recyclerView = view.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(this);
        recyclerView.setOverScrollEnable(false);
        nextButton = view.findViewById(R.id.next);
        nextButton.setEnabled(false); // user must select a role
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
