/*
 * Shows the network-error screen and keeps it in step with the current user published by the
 * activity-scoped FamilyGuardViewModel. The inflated root is kept as an EmptyView in
 * onViewCreated, and onActivityCreated then subscribes showError to the user LiveData. For server
 * code 1002, a tap opens Wi-Fi settings and a connectivity receiver on the application context
 * calls initSession again once the network is connected. For every other case, a tap calls
 * initSession directly. The receiver is created at most once per fragment and is unregistered in
 * onDestroy.
 */
package com.meizu.familyguard.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.common.widget.EmptyView;
import com.meizu.familyguard.db.entity.User;
import com.meizu.familyguard.ui.FamilyGuardViewModel;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.NetworkUtil;
import com.meizu.sceneinfo.R;

public class ErrorFragment extends BaseFragment {

    private EmptyView emptyView;
    private FamilyGuardViewModel viewModel;
    private BroadcastReceiver networkReceiver;

    private void retry(View view) {
        viewModel.initSession();
    }

    private void showError(@Nullable User user) {
        emptyView.setImageResource(R.drawable.fg_no_network);
        // A null user goes to the else branch, so the generic network-exception title with
        // tap-to-retry is also what shows before any user is known.
        if (user != null && user.serverCode == 1002) {
            emptyView.setTitle(getString(R.string.mz_wif_setting_dialog_message));
            emptyView.setOnClickListener(view -> NetworkUtil.openWifiSettings());
            // Each new LiveData emission calls showError again, so this guard stops a second
            // receiver from being registered. The same field tells onDestroy whether there is
            // anything to unregister.
            if (networkReceiver == null) {
                // Retry automatically once the network comes back
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (NetworkUtil.isNetworkConnected()) {
                            viewModel.initSession();
                        }
                    }
                };
                // The receiver is registered on the application context, so it is not tied to the
                // view lifecycle and stays live until the unregister in onDestroy.
                AppContextHolder.getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } else {
            emptyView.setTitle(getString(R.string.fg_network_exception));
            emptyView.setOnClickListener(this::retry);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity gives this fragment the same ViewModel instance as its host, so
        // initSession here acts on the session the activity observes.
        viewModel = new ViewModelProvider(getActivity()).get(FamilyGuardViewModel.class);
        // onViewCreated runs before onActivityCreated, so emptyView is already set when the first
        // value reaches showError.
        viewModel.getCurrentUser().observe(getViewLifecycleOwner(), this::showError);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_error, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            AppContextHolder.getContext().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires fragment_error's root view to be an EmptyView; any other root throws
        // ClassCastException here.
        emptyView = (EmptyView) view;
    }
}
