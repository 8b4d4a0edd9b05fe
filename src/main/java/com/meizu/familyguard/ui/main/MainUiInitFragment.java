/*
 * Shows an initial page with a subtitle whose trailing part opens AboutWebViewActivity, plus two
 * buttons. The first button checks the stored accounts on an io thread and, back on the main
 * thread, opens MasterAddSalveActivity when an account is in group A, or starts LoginActivity for
 * result 1000 otherwise. A login result of RESULT_OK with no data then opens
 * MasterAddSalveActivity. The second button opens SalveAddMasterActivity unless the device is a
 * demo machine. The attached flag set by onAttach and onDetach gates the asynchronous callbacks,
 * and the subscription made in onResume is disposed in onPause.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.Account;
import com.meizu.familyguard.login.LoginActivity;
import com.meizu.familyguard.ui.AboutWebViewActivity;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.relation.MasterAddSalveActivity;
import com.meizu.familyguard.ui.relation.SalveAddMasterActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import com.meizu.flyme.policy.sdk.MainUiTracker;
import io.reactivex.schedulers.Schedulers;
import com.meizu.flyme.policy.sdk.ServiceGate;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.AlertDialog;

public class MainUiInitFragment extends BaseFragment {

    /**
     * Created in onResume and disposed in onPause, so it lives only while the fragment is resumed.
     */
    private Disposable subscription;
    /**
     * True between onAttach and onDetach. Callbacks that arrive asynchronously check it before
     * using the fragment.
     */
    private boolean attached;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUiTracker.trackInitPage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main_ui_init, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_ui_init, container, false);
        TextView titleView = view.findViewById(R.id.sub_title);
        // Caps the subtitle's font scale at 1.18 so large system text sizes do not enlarge it
        // further.
        TextSizeUtil.applyMaxFontScale(1.18f, titleView);
        return view;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSubtitle(view.findViewById(R.id.sub_title));
        view.findViewById(R.id.button1).setOnClickListener(v -> {
            this.onButton1Click(view, v);
        });
        view.findViewById(R.id.button2).setOnClickListener(v -> {
            this.onButton2Click(view, v);
        });
    }

    private void onButton1Click(final View view, View v) {
        // Emits true if any account is in group A. An empty account list emits false, which leads
        // to the login path.
        FamilyGuardDatabase.getInstance().getAccountDao().loadAccounts()
                .flatMapObservable(Observable::fromIterable)
                .any(Account::isGroupA)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isMaster -> this.onRoleChecked(view, isMaster));
        // Click codes used here: 1 for the subtitle link, 2 for button1, 3 for button2.
        MainUiTracker.trackButtonClick(2);
    }

    private void onButton2Click(final View view, View v) {
        if (ServiceGate.isDemoMachine()) {
            // On a demo machine the dialog is built from the not-supported string, and the method
            // returns before any activity starts or any click is tracked.
            new AlertDialog.Builder(getContext())
                    .x(getString(R.string.fg_demo_machine_not_support))
                    .t(R.string.fg_common_ok, (dialog, which) -> {
                    })
                    .z();
            return;
        }
        view.getContext().startActivity(new Intent(view.getContext(),
                SalveAddMasterActivity.class));
        MainUiTracker.trackButtonClick(3);
    }

    private void setupSubtitle(TextView textView) {
        final String text1 = getString(R.string.fg_ui_init_subtitle);
        final String text2 = getString(R.string.fg_ui_init_subtitle2);
        final String text = text1 + text2;
        final SpannableString spannable = new SpannableString(text);
        // The clickable range covers only text2. For example, text1 of 10 chars and text2 of 4
        // gives the span [10, 14).
        int startPos = text.length() - text2.length();
        spannable.setSpan(new TextAppearanceSpan(AppContextHolder.getContext(),
                        R.style.FG_Span_Click), startPos, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                widget.getContext().startActivity(new Intent(widget.getContext(),
                        AboutWebViewActivity.class));
                if (widget instanceof TextView) {
                    ((TextView) widget).setText(spannable);
                }
                MainUiTracker.trackButtonClick(1);
            }

            // An empty override drops ClickableSpan's default link colour and underline, so only
            // the FG_Span_Click appearance shows.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannable.setSpan(clickableSpan, startPos, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod the TextView does not deliver touches to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code used by onRoleChecked when it starts LoginActivity.
        if (requestCode == 1000
                && Activity.RESULT_OK == resultCode && data == null) {
            Intent intent = MasterAddSalveActivity.createIntent(AppContextHolder.getContext(),
                    null, 1);
            // The intent is started from the application context rather than an activity, which
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);
        }
    }

    private void onRoleChecked(View view, Boolean isMaster) throws Exception {
        // The result is dropped if the fragment detached while the account query was running.
        if (!attached) {
            return;
        }
        // A group A account opens MasterAddSalveActivity with type 1. Otherwise login starts for
        // result, and each path requires the fragment to be visible.
        if (isMaster) {
            if (isVisible()) {
                Intent intent = MasterAddSalveActivity.
                        createIntent(view.getContext(), null, 1);
                startActivity(intent);
            }
        } else {
            if (isVisible()) {
                startActivityForResult(LoginActivity.createIntent(view.getContext(),
                        true, null), 1000);
            }
        }
    }

    private void onMasterStateChanged(Boolean itIsMaster) throws Exception {
        if (!attached) {
            return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is enabled on every resume, giving access to the settings item handled
        // in onOptionsItemSelected.
        setHasOptionsMenu(true);
        subscription = FamilyGuardDatabase.getInstance().getAccountDao().loadAccounts()
                .map(accounts -> {
                    if (accounts != null && accounts.size() > 0) {
                        if (accounts.get(0).isGroupA()) {
                            return Boolean.valueOf(true);
                        }
                    }
                    return Boolean.valueOf(false);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(itIsMaster -> this.onMasterStateChanged(itIsMaster));
    }
}
