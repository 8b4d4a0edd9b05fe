/*
 * Shows the first invite screen: two buttons and a subtitle whose second half is a tappable link.
 * Button 1 resets the shared invite params and launches the QR scanner for a result. Button 2
 * resets them and switches the view model to salver mode. Each press is reported to UsageStats.
 * The view model is fetched in onActivityCreated, which runs after onViewCreated has wired the
 * listeners.
 */
package com.meizu.familyguard.ui.relation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.qr.android.ScanActivity;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import com.meizu.flyme.policy.sdk.UsageStats;
import com.meizu.sceneinfo.R;
import com.meizu.flyme.policy.sdk.EnvConfig;

public class RoleMainFragment extends BaseFragment {
    private RelationInviteViewModel viewModel;

    /**
     * Only button1 and button2 do anything. Both branches reset params first, so the scanner
     * intent is built from freshly reset params.
     */
    private void onButtonClick(View view) {
        int id = view.getId();
        if (id == R.id.button1) {
            viewModel.resetParams();

            Context context = view.getContext();
            Intent scanIntent = ScanActivity.createIntent(context, viewModel.getParams());
            // Request code 1000 comes back through onActivityResult below, which offers it to the
            // view model first.
            startActivityForResult(scanIntent, 1000);

            UsageStats.reportRoleMainAction(1);
        } else if (id == R.id.button2) {
            viewModel.resetParams();
            viewModel.switchToSalver();
            UsageStats.reportRoleMainAction(2);
        }
    }

    /**
     * Joins the two subtitle strings with a space and styles and links only the second one. The
     * range is measured from the end: for text1 "abc" and text2 "de", text is "abc de" of length
     * 6, so start = 6 - 2 = 4 and end = 6, covering "de".
     */
    private void applySubTitleLink(TextView view) {
        String text1 = getString(R.string.fg_relation_inviting_main_sub_title);
        String text2 = getString(R.string.fg_relation_inviting_main_sub_title2);
        String text = text1 + " " + text2;

        SpannableString spannableString = new SpannableString(text);
        int start = text.length() - text2.length();
        int end = text.length();

        spannableString.setSpan(new TextAppearanceSpan(AppContextHolder.getContext(), R.style.FG_Span_Click), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the configured home URL with ACTION_VIEW, tagged with this package's name
                // as the browser application id. If no activity handles it, the failure is logged
                // and no click is reported.
                String url = EnvConfig.getInstance(getContext()).getConfig().getHomeUrl();
                Uri uri = Uri.parse(url);
                Context context = getActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                try {
                    context.startActivity(intent);
                    UsageStats.reportRoleMainAction(3);
                } catch (ActivityNotFoundException ex) {
                    AppLog.log("RoleMainFragment", "Activity was not found for intent, " + intent.toString());
                }
                // Runs whether or not the launch succeeded, putting the same spannable back on the
                // clicked TextView.
                if (widget instanceof TextView) {
                    ((TextView) widget).setText(spannableString);
                }
            }

            // Left empty so the default link colour and underline are not painted; the
            // TextAppearanceSpan on the same range supplies the look.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(spannableString);
        // LinkMovementMethod routes touches on the text to the ClickableSpan; without it onClick
        // never fires.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity that ask for
        // RelationInviteViewModel get this instance and its params.
        viewModel = new ViewModelProvider(getActivity()).get(RelationInviteViewModel.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The view model's boolean decides whether the default handling still runs; only results
        // it reports as unhandled are passed on.
        if (!viewModel.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView subTitleView = view.findViewById(R.id.sub_title);
        TextView titleView1 = view.findViewById(R.id.button1_title);
        TextView titleView2 = view.findViewById(R.id.button2_title);
        applySubTitleLink(subTitleView);
        TextSizeUtil.applyMaxFontScale(1.44f, subTitleView);
        TextSizeUtil.applyMaxFontScale(1.44f, titleView1);
        TextSizeUtil.applyMaxFontScale(1.44f, titleView2);
        view.findViewById(R.id.button1).setOnClickListener(v -> onButtonClick(v));
        view.findViewById(R.id.button2).setOnClickListener(v -> onButtonClick(v));
    }
}
