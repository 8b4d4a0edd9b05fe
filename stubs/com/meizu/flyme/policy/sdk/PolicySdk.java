// Stand-in for the policy pages of the privacy-policy SDK (PolicySdk): each policy code opens a plain
// local page (a full-screen dialog with the title and the policy text); nothing is fetched.
// Codes: "up" user agreement, "pp" privacy policy, "picl" personal information collected,
// "tisl" third-party sharing, "pcpi" children's personal information.
package com.meizu.flyme.policy.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meizu.sceneinfo.R;

public final class PolicySdk {
    private PolicySdk() {
    }

    /** What a policy request gives back: the code, title and language of the page shown. */
    public static class PolicyBean {
        public final String code;
        public final String title;
        public final String language;

        PolicyBean(String code, String title, String language) {
            this.code = code;
            this.title = title;
            this.language = language;
        }
    }

    public interface PolicyCallback {
        void onResult(PolicyBean bean);
    }

    /** Opens the page of the code; the online flag has no meaning here (the page is local). */
    public static void openPolicyByMethod(Activity activity, boolean online, String title, String code) {
        showPage(activity, title, code);
    }

    /** Opens the page of the code when show is set, then calls back with what was shown. */
    public static void getOnlinePolicyMethod(Context context, String language, String code, String title,
                                             boolean show, PolicyCallback callback) {
        if (show) {
            showPage(context, title, code);
        }
        if (callback != null) {
            callback.onResult(new PolicyBean(code, title, language));
        }
    }

    static Dialog showPage(Context context, String title, String code) {
        Dialog page = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setText(title);
        layout.addView(titleView);
        ScrollView scroll = new ScrollView(context);
        TextView textView = new TextView(context);
        textView.setPadding(0, padding, 0, 0);
        textView.setText(textOf(code));
        scroll.addView(textView);
        layout.addView(scroll);
        page.setContentView(layout);
        page.show();
        return page;
    }

    private static int textOf(String code) {
        switch (code) {
            case "up":
                return R.string.mz_policy_up;
            case "pp":
                return R.string.mz_policy_pp;
            case "picl":
                return R.string.mz_policy_picl;
            case "tisl":
                return R.string.mz_policy_tisl;
            default:
                return R.string.mz_policy_pcpi;
        }
    }
}
