/*
 * Turns a Throwable into a code and a localized, user-facing message. getErrorMessage reads the
 * code through getErrorCode, maps known codes to string resources, and otherwise falls back to the
 * throwable's own message or a generic unknown-error string. It then logs the code, the raw
 * message and the chosen text.
 */
package com.meizu.flyme.policy.sdk;

import android.text.TextUtils;

import com.meizu.sceneinfo.R;

public final class FamilyGuardErrors {

    /**
     * Only FamilyGuardException carries a code; any other throwable, such as an IOException, gets
     * 0, which getErrorMessage shows as a network error.
     */
    public static int getErrorCode(Throwable th) {
        if (th instanceof FamilyGuardException) {
            return ((FamilyGuardException) th).code;
        }
        return 0;
    }

    public static String getErrorMessage(Throwable th) {
        String errorMsg;
        int errorCode = getErrorCode(th);
        // default sits mid-switch but applies only when no case matches, and every branch breaks,
        // so nothing falls through. Codes 102 and 1020003 map to the same string.
        switch (errorCode) {
            case 0:
                errorMsg = AppContextHolder.getString(R.string.fg_common_network_exception);
                break;
            case 102:
                errorMsg = AppContextHolder.getString(R.string.fg_error_salve_number_has_been_used);
                break;
            case 104:
                errorMsg = AppContextHolder.getString(R.string.fg_not_support_guard_self);
                break;
            default:
                // An unlisted code, say 500 with the message "busy", shows "busy"; with a null or
                // empty message the unknown-error string is used.
                if (TextUtils.isEmpty(th.getMessage())) {
                    errorMsg = AppContextHolder.getString(R.string.fg_error_unknown);
                    break;
                } else {
                    errorMsg = th.getMessage();
                    break;
                }
            case 305:
                errorMsg = AppContextHolder.getString(R.string.fg_error_login_code_invalid);
                break;
            case 307:
                errorMsg = AppContextHolder.getString(R.string.fg_error_login_code_frequently);
                break;
            case 308:
                errorMsg = AppContextHolder.getString(R.string.fg_error_login_code_request_time_invalid);
                break;
            case 11001:
                errorMsg = AppContextHolder.getString(R.string.fg_error_phone_format_invalid);
                break;
            case 12001:
                errorMsg = AppContextHolder.getString(R.string.fg_error_user_not_exist);
                break;
            case 1020001:
                errorMsg = AppContextHolder.getString(R.string.fg_too_frequently);
                break;
            case 1020002:
                errorMsg = AppContextHolder.getString(R.string.fg_error_guardian_number_has_been_used);
                break;
            case 1020003:
                errorMsg = AppContextHolder.getString(R.string.fg_error_salve_number_has_been_used);
                break;
        }
        // th must be non-null, since its message is read again for this log line.
        AppLog.log("FamilyGuardCode", "getErrorMsg: code:" + errorCode + ";msg:" + th.getMessage() + ";errorMsg:" + errorMsg);
        return errorMsg;
    }
}
