/*
 * Builds a modal loading dialog that only code can dismiss. Its message comes from the
 * "key_dialog_msg" argument and falls back to fg_ui_loading. Disabling cancel and outside touch,
 * together with a key listener that swallows back, keeps it on screen until it is dismissed
 * programmatically.
 */
package com.meizu.familyguard.ui.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meizu.common.app.b;
import com.meizu.familyguard.ui.base.BaseDialogFragment;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.sceneinfo.R;

public class LoadingDialogFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String msg = null;
        if (getArguments() != null) {
            msg = getArguments().getString("key_dialog_msg");
        }
        // Covers both a fragment with no arguments and an argument bundle without the message key.
        if (msg == null) {
            msg = AppContextHolder.getString(R.string.fg_ui_loading);
        }
        b progressDialog = new b(getContext());
        progressDialog.setCancelable(false);
        progressDialog.b(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(this::onKey);
        return progressDialog;
    }

    // Consumes the back key so the dialog cannot be dismissed
    private boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
