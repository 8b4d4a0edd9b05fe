package com.meizu.familyguard.ui.relation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.ui.base.BaseActivity;
import com.meizu.sceneinfo.R;

/**
 * The guardian's add screen: hosts the invite pages (RoleMainFragment, RoleSalverFragment,
 * RoleMasterFragment, RoleCustomFragment, RolePhoneFragment) over one RelationInviteViewModel,
 * created here with the params of the intent (null starts a new invite on the main page), and shows
 * the page the model asks for. A request for this activity itself starts the invite over.
 */
public class MasterAddSalveActivity extends BaseActivity {
    private static final String EXTRA_PARAMS = "invite_params";
    private static final String EXTRA_FROM = "from";

    private RelationInviteViewModel viewModel;

    /** from: 1 = the first start (init screen), 2 = the guardian's add menu. */
    public static Intent createIntent(Context context, RelationInviteParams params, int from) {
        Intent intent = new Intent(context, MasterAddSalveActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_add_salve);
        final RelationInviteParams params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        final Application app = getApplication();
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> cls) {
                return (T) new RelationInviteViewModel(app, params);
            }
        }).get(RelationInviteViewModel.class);
        viewModel.getPageLiveData().observe(this, this::showPage);
    }

    private void showPage(Class page) {
        if (page == null) {
            return;
        }
        if (page == MasterAddSalveActivity.class) {
            startActivity(createIntent(this, null, getIntent().getIntExtra(EXTRA_FROM, 0)));
            finish();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.fragment_container);
        if (current != null && current.getClass() == page) {
            return;
        }
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), page.getName());
        // Each later page goes on the back stack, so back returns to the page before it.
        if (current == null) {
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        } else {
            fm.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        }
    }
}
