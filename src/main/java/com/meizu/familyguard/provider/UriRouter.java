/*
 * Turns a provider URI into the integer route code used by the factory. The /penetrate/ and
 * /proxy/ path prefixes are checked first and win regardless of authority. Otherwise the static
 * UriMatcher compares authority and exact path.
 */
package com.meizu.familyguard.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

public class UriRouter {

    private static final UriMatcher matcher;

    static {
        // -1 is UriMatcher.NO_MATCH, returned for any URI that is not registered.
        matcher = new UriMatcher(-1);
        matcher.addURI("com.meizu.familyguard.provider.BreakingScamContentProvider", "breakingscam_status", 1000);
        matcher.addURI("com.meizu.familyguard.provider.BreakingScamContentProvider", "anti/support", 1005);
        //广告接口
        matcher.addURI("com.meizu.familyguard.provider.BreakingScamContentProvider", "breakingscam_ad", 1006);
        //广告忽略接口
        matcher.addURI("com.meizu.familyguard.provider.BreakingScamContentProvider", "breakingscam_ad/ignore", 1007);
    }

    public static int matchType(Uri uri) {
        String path = uri.getPath();
        // The prefix checks run before the matcher, so any depth of sub path under these prefixes
        // reaches the pass-through processors.
        if (!TextUtils.isEmpty(path) && path.startsWith("/penetrate/")) {
            return 1003;
        } else if (!TextUtils.isEmpty(path) && path.startsWith("/proxy/")) {
            //其它接口走透明代理
            return 1004;
        } else {
            return matcher.match(uri);
        }

    }
}
