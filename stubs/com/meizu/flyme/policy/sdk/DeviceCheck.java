// Stand-in for the consent (CTA) gate of the privacy-policy SDK: a plain consent dialog whose answer is
// stored in the app's preferences. The gate is passed only after the user accepted in that dialog;
// confirming a revoke clears it. Nothing else sets it.
package com.meizu.flyme.policy.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.sceneinfo.R;

import java.util.Map;
import java.util.WeakHashMap;

import flyme.support.v7.app.AlertDialog;

public final class DeviceCheck {
    private static final String PREFS = "device_check";
    private static final String KEY_CHOICE = "cta_choice";
    private static final int ACCEPTED = 1;
    private static final int DECLINED = -1;

    /** Consent dialogs on screen, one per activity. */
    private static final Map<Activity, Dialog> SHOWING = new WeakHashMap<>();

    /** Receives the user's answer. */
    public interface Callback {
        void onResult(boolean ok);
    }

    /** A screen that keeps its own copy of the consent state. */
    public interface CtaHost {
        boolean isCtaAccepted();

        void setCtaAccepted(boolean ok);

        Activity getHostActivity();
    }

    private DeviceCheck() {
    }

    /** Nothing to prepare: the answer lives in the app's preferences. */
    public static void init(Application application) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True only after the user accepted in the consent dialog, until a revoke. */
    public static boolean isCtaPassed(Context context) {
        return prefs(context).getInt(KEY_CHOICE, 0) == ACCEPTED;
    }

    public static boolean isCtaPrepared(Context context) {
        return isCtaPassed(context);
    }

    public static boolean isAllowed(Context context) {
        return isCtaPassed(context);
    }

    public static boolean isPermissionGranted(Context context) {
        return isCtaPassed(context);
    }

    /** True while consent is missing and no consent dialog is up on this activity. */
    public static boolean shouldShowCta(Activity activity) {
        Dialog dialog = SHOWING.get(activity);
        return !isCtaPassed(activity) && (dialog == null || !dialog.isShowing());
    }

    /** Shows the consent dialog; the answer is stored, handed to a CtaHost, then to the callback. */
    public static void showCta(Activity activity, Callback callback) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .w(R.string.mz_cta_title)
                .m(R.string.mz_cta_message)
                .o(R.string.mz_cta_decline, (d, which) -> onAnswer(activity, false, callback))
                .t(R.string.mz_cta_accept, (d, which) -> onAnswer(activity, true, callback))
                .c();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        SHOWING.put(activity, dialog);
        dialog.setOnDismissListener(d -> SHOWING.remove(activity));
        dialog.show();
    }

    private static void onAnswer(Activity activity, boolean ok, Callback callback) {
        prefs(activity).edit().putInt(KEY_CHOICE, ok ? ACCEPTED : DECLINED).apply();
        updateCtaState(activity);
        if (callback != null) {
            callback.onResult(ok);
        }
    }

    /** True when the screen's copy of the consent state differs from the stored answer. */
    public static boolean needsCtaRefresh(Activity activity) {
        return activity instanceof CtaHost && ((CtaHost) activity).isCtaAccepted() != isCtaPassed(activity);
    }

    /** Brings the screen's copy of the consent state up to the stored answer. */
    public static void refreshCta(Activity activity) {
        updateCtaState(activity);
    }

    public static void updateCtaState(Activity activity) {
        if (activity instanceof CtaHost) {
            ((CtaHost) activity).setCtaAccepted(isCtaPassed(activity));
        }
    }

    /**
     * Asks whether to withdraw the consent. Confirming clears the stored answer (the consent dialog
     * comes back on the next start) and calls back true; cancelling calls back false.
     */
    public static void confirm(Activity activity, Callback callback) {
        new AlertDialog.Builder(activity)
                .w(R.string.mz_cta_revoke_title)
                .m(R.string.mz_cta_revoke_message)
                .o(R.string.mc_cancel, (d, which) -> callback.onResult(false))
                .t(R.string.mz_cta_revoke, (d, which) -> {
                    prefs(activity).edit().remove(KEY_CHOICE).apply();
                    updateCtaState(activity);
                    callback.onResult(true);
                })
                .z();
    }
}
