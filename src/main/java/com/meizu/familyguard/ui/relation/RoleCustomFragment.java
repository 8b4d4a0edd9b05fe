/*
 * Collects two names for a custom role and stores them in the RelationInviteViewModel shared by
 * the host activity's invite pages. onViewCreated binds the views and adds the listeners.
 * onActivityCreated then gets the model, sets the title, restores any names already in the params,
 * sets the button label and evaluates the button. On Next, the trimmed names are written into the
 * params and passed to setInviteInfo. State from the model reaches onStateData, which opens the
 * main screen for a new relation or closes the activity.
 */
package com.meizu.familyguard.ui.relation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.FamilyGuardActivityUtils;
import com.meizu.familyguard.ui.RoleInfo;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.flyme.policy.sdk.SimpleTextWatcher;
import com.meizu.sceneinfo.R;

/**
 * Role step for a role with no sub-role list (other male / female): the guardian names the invitee
 * (roleName, sent as the child's remark: the name the guardian's screens show for the invitee) and
 * himself as seen by the invitee (subRoleName, sent as the remark). Next is enabled once both are
 * filled.
 */
public class RoleCustomFragment extends BaseFragment {
    private RelationInviteViewModel viewModel;
    private TextView titleView;
    private EditText roleNameInput;
    private EditText subRoleNameInput;
    private TextView nextButton;

    /**
     * Writes into the model's own params object, so the names are still there if this page is
     * shown again. setInviteInfo takes subRoleName first and roleName second.
     */
    private void onNextClick(View view) {
        RelationInviteParams params = viewModel.getParams();
        params.roleName = roleNameInput.getText().toString().trim();
        params.subRoleName = subRoleNameInput.getText().toString().trim();
        viewModel.setInviteInfo(params.subRoleName, params.roleName);
    }

    /**
     * Trimming makes whitespace-only input such as two spaces count as empty, which keeps Next
     * disabled.
     */
    private void updateNext() {
        nextButton.setEnabled(!TextUtils.isEmpty(roleNameInput.getText().toString().trim())
                && !TextUtils.isEmpty(subRoleNameInput.getText().toString().trim()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this page shares the same model and params with the other
        // invite pages.
        viewModel = new ViewModelProvider(getActivity()).get(RelationInviteViewModel.class);
        // Tied to the view's lifecycle, so observation stops when the view is destroyed, even
        // while the fragment sits on the back stack.
        viewModel.getState().observe(getViewLifecycleOwner(), this::handleUiState);
        // RoleInfo.forType turns the chosen role into its name resource, which fills the
        // placeholder in the title string.
        titleView.setText(getString(R.string.fg_relation_inviting_master_title,
                getString(RoleInfo.forType(viewModel.getRole()).nameRes)));
        RelationInviteParams params = viewModel.getParams();
        // A field is only filled when a value was saved earlier, so a fresh invite starts with
        // both fields empty.
        if (params.roleName != null) {
            roleNameInput.setText(params.roleName);
        }
        if (params.subRoleName != null) {
            subRoleNameInput.setText(params.subRoleName);
        }
        // Same label rule as the sub-role page.
        nextButton.setText(viewModel.isSalverMode() ? R.string.fg_relation_inviting_next :
                viewModel.isInitialMode() ? R.string.fg_common_ok : R.string.fg_relation_inviting_begin);
        // The text watchers fire only when a saved value was restored above. This call also sets
        // the starting state when nothing was restored, which leaves Next disabled.
        updateNext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_custom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.title);
        roleNameInput = view.findViewById(R.id.input_role_name);
        subRoleNameInput = view.findViewById(R.id.input_sub_role_name);
        nextButton = view.findViewById(R.id.next);
        // Both fields re-check Next after every edit.
        roleNameInput.addTextChangedListener(new SimpleTextWatcher.Builder().afterTextChanged(s -> updateNext()).build());
        subRoleNameInput.addTextChangedListener(new SimpleTextWatcher.Builder().afterTextChanged(s -> updateNext()).build());
        nextButton.setOnClickListener(this::onNextClick);
    }

    /** Like the other role pages: the new relation opens the main screen, none just closes. */
    @Override
    protected void onStateData(Object data) {
        Activity activity = getActivity();
        // Does nothing when the fragment is no longer attached, since there is no activity to
        // start from or finish.
        if (activity == null) {
            return;
        }
        if (data != null) {
            Intent mainIntent = FamilyGuardActivityUtils.createIntent();
            // The cast assumes that non-null state data is a RelationUser.
            RelationUtils.putRelation(mainIntent, (RelationUser) data);
            activity.startActivity(mainIntent);
            // Finishing removes this add flow, so pressing back on the main screen does not return
            // here.
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
