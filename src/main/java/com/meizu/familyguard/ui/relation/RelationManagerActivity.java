/*
 * Lists the relations in which this user is the guardian, read from the database's relation
 * LiveData, and lets a tap either rename or remove one. showRelations rebuilds the relations list
 * and the adapter's labels in the same loop, so ListView row i always belongs to relations.get(i).
 * Both actions go through a RelationMasterViewModel keyed by the relation's id, and that model's
 * state is handled by handleUiState.
 */
package com.meizu.familyguard.ui.relation;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.sceneinfo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The guardian's relations (from the guardian's add menu): a tap offers renaming the guarded
 * member or removing the relation, both through a RelationMasterViewModel of that relation.
 */
public class RelationManagerActivity extends BaseActivity {
    /**
     * Runs parallel to the adapter. It holds only the guardian rows, in the same order as their
     * labels.
     */
    private final List<RelationUser> relations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_manager);
        ListView listView = findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        // The adapter holds only display strings in its own list; the RelationUser objects live in
        // relations.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // position indexes relations directly. This stays correct because both lists are filled
        // together in showRelations.
        listView.setOnItemClickListener((parent, view, position, id) -> showActions(relations.get(position)));
        // The observer receives the current rows and then runs again after each change to the
        // data, as long as the activity is started.
        FamilyGuardDatabase.getInstance().getRelationDao().getAllRelationUsers().observe(this, this::showRelations);
    }

    private void showRelations(List<RelationUser> users) {
        relations.clear();
        adapter.clear();
        // Rows with isMaster false are skipped. For example, 3 users of whom 2 are masters give 2
        // rows.
        for (RelationUser user : users) {
            if (user.isMaster) {
                relations.add(user);
                // A non-empty alias is shown as the label; otherwise RelationUtils.getSlaveName
                // supplies the name.
                adapter.add(TextUtils.isEmpty(user.alias) ? RelationUtils.getSlaveName(user) : user.alias);
            }
        }
    }

    private RelationMasterViewModel viewModelOf(RelationUser user) {
        // The key includes the relation id, so each relation gets its own ViewModel. A later tap
        // on the same relation gets the same instance back.
        RelationMasterViewModel viewModel = new ViewModelProvider(this, new RelationViewModelFactory(user))
                .get("relation_" + user.id, RelationMasterViewModel.class);
        // Removing this activity's observers first stops repeated taps on one relation from
        // stacking several handleUiState calls for a single state change.
        viewModel.getState().removeObservers(this);
        viewModel.getState().observe(this, this::handleUiState);
        return viewModel;
    }

    private void showActions(RelationUser user) {
        CharSequence[] items = {getString(R.string.fg_relation_manager_rename), getString(R.string.fg_relation_manager_delete)};
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    // which is the index into items: 0 is rename and 1 is delete.
                    if (which == 0) {
                        showRename(user);
                    } else {
                        showDelete(user);
                    }
                })
                .show();
    }

    private void showRename(RelationUser user) {
        EditText input = new EditText(this);
        input.setId(R.id.input_role_name);
        // Starts from the current alias, which may be null or empty.
        input.setText(user.alias);
        // mark, type and masterRoleName are passed exactly as stored on the row. Only the last
        // argument comes from the field, trimmed.
        new AlertDialog.Builder(this)
                .setTitle(R.string.fg_relation_manager_rename)
                .setView(input)
                .setNegativeButton(R.string.fg_common_cancel, null)
                .setPositiveButton(R.string.fg_common_ok, (dialog, which) -> viewModelOf(user)
                        .updateRelation(user.mark, user.type, user.masterRoleName, input.getText().toString().trim()))
                .show();
    }

    private void showDelete(RelationUser user) {
        // The ViewModel is fetched only when the user confirms, so cancelling starts no delete.
        new AlertDialog.Builder(this)
                .setTitle(R.string.fg_relation_manager_delete_guard_relation)
                .setNegativeButton(R.string.fg_common_cancel, null)
                .setPositiveButton(R.string.fg_common_continue, (dialog, which) -> viewModelOf(user).deleteRelation())
                .show();
    }
}
