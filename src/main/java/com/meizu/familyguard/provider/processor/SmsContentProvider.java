package com.meizu.familyguard.provider.processor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.familyguard.provider.QueryProcessor;
import com.meizu.flyme.policy.sdk.AppLog;

/**
 * Query type 1002, and the familyguard_sms:// links the app is opened with. No provider path
 * routes to this type (see UriRouter) and nothing here builds such links, so neither has data to
 * act on.
 */
public class SmsContentProvider implements QueryProcessor {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppLog.debug("SmsContentProvider", "no data for " + uri);
        return null;
    }

    public static void handleViewIntent(Intent intent) {
        AppLog.debug("SmsContentProvider", "opened with " + intent.getData());
    }
}
