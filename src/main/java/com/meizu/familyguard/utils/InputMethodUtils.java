/*
 * Shows or hides the soft keyboard for a view through the system input method service, passing no
 * flags. Both methods do nothing when that service is unavailable. Hiding goes by the view's
 * window token, while showing targets the view itself.
 */
package com.meizu.familyguard.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    public static void hideKeyboard(View view) {
        Context ctx = view.getContext();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        Context ctx = view.getContext();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }
}
