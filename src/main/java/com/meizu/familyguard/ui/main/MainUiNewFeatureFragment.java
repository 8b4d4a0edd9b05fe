/*
 * Shows a new-feature intro page whose start button either updates the current account or opens
 * the account picker. onActivityCreated reads the current user once from the activity-scoped view
 * model and picks the click handler from it. With a user, a click loads that account on the io
 * scheduler, sets role 3 and status 1 and writes it back. Without one, a click starts
 * MainUiMasterSelectActivity. onViewCreated looks up the views and caps their font scaling before
 * onActivityCreated attaches the handler.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.UserAccount;
import com.meizu.familyguard.ui.FamilyGuardViewModel;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.FragmentTracker;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import io.reactivex.schedulers.Schedulers;
import com.meizu.sceneinfo.R;

public class MainUiNewFeatureFragment extends BaseFragment {
    private Button startButton;

    private TextView titleView;

    private TextView contentView1;
    private TextView contentView2;
    private TextView contentView3;

    private TextView descriptionView1;
    private TextView descriptionView2;
    private TextView descriptionView3;

    private FamilyGuardViewModel viewModel;

    @SuppressLint("CheckResult")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the host activity, so the current user is the one that activity's view model
        // holds.
        viewModel = new ViewModelProvider(getActivity()).get(FamilyGuardViewModel.class);

        // Read once here, so the handler chosen below stays fixed even if the current user value
        // changes later.
        UserAccount account = viewModel.getCurrentUser().getValue();
        if (null != account) {
            // The lookup, update and log all run on the io scheduler thread; nothing in this
            // handler touches the UI.
            startButton.setOnClickListener((View v) -> FamilyGuardDatabase.getInstance()
                    .getAccountDao()
                    .findById(account.accountId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            target -> {
                                target.role = 3;
                                target.status = 1;
                                FamilyGuardDatabase.getInstance().getAccountDao().update(target);
                                AppLog.info("MUNFF", "update account: " + target);
                            },
                            ErrorConsumer.log()
                    ));
        } else {
            // With no current user, the choice goes to the picker screen, which sets the same role
            // and status on the account picked there.
            startButton.setOnClickListener((View v) -> {
                Context context = v.getContext();
                context.startActivity(new Intent(context, MainUiMasterSelectActivity.class));
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTracker.reportNewFeature();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_ui_new_feature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startButton = view.findViewById(R.id.button1);

        titleView = view.findViewById(R.id.title);

        contentView1 = view.findViewById(R.id.content_1);
        contentView2 = view.findViewById(R.id.content_2);
        contentView3 = view.findViewById(R.id.content_3);

        descriptionView1 = view.findViewById(R.id.des_1);
        descriptionView2 = view.findViewById(R.id.des_2);
        descriptionView3 = view.findViewById(R.id.des_3);

        // The title gets a lower cap (1.12) than the six content and description views (1.44).
        TextSizeUtil.applyMaxFontScale(1.12F, titleView);
        TextSizeUtil.applyMaxFontScale(1.44F, contentView1);
        TextSizeUtil.applyMaxFontScale(1.44F, contentView2);
        TextSizeUtil.applyMaxFontScale(1.44F, contentView3);

        TextSizeUtil.applyMaxFontScale(1.44F, descriptionView1);
        TextSizeUtil.applyMaxFontScale(1.44F, descriptionView2);
        TextSizeUtil.applyMaxFontScale(1.44F, descriptionView3);
    }
}
