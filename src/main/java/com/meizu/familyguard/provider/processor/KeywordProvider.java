package com.meizu.familyguard.provider.processor;

import android.database.Cursor;
import android.net.Uri;

import com.meizu.familyguard.provider.QueryProcessor;
import com.meizu.flyme.policy.sdk.AppLog;

/**
 * Query type 1001. No provider path routes to this type (see UriRouter), so it has nothing to
 * answer.
 */
public class KeywordProvider implements QueryProcessor {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppLog.debug("KeywordProvider", "no data for " + uri);
        return null;
    }
}
