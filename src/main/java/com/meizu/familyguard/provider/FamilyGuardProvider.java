/*
 * Serves read-only queries for a family guard content provider. Each query URI is turned into a
 * numeric route code by UriRouter, and QueryProcessorFactory builds a fresh processor for that
 * code together with the calling package. That processor then produces the cursor.
 */
package com.meizu.familyguard.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meizu.flyme.policy.sdk.AppLog;

public class FamilyGuardProvider extends ContentProvider {

    private static final String TAG = "FamilyGuardProvider";

    @Override
    public boolean onCreate() {
        // Nothing is prepared at startup, because each query builds its own processor.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown route makes the factory return null, so the method falls through and returns
        // a null cursor.
        QueryProcessor processor = QueryProcessorFactory.create(UriRouter.matchType(uri), getCallingPackage());
        if (processor != null) {
            try {
                return processor.query(uri, projection, selection, selectionArgs, sortOrder);
            } catch (Throwable th) {
                // Any failure inside a processor, errors included, is logged and swallowed, so the
                // caller gets null instead of an exception.
                AppLog.error(TAG, "query error", th);
            }
        }
        return null;
    }

    /**
     * Type lookup, insert, delete and update are unsupported: they return null or 0 and change
     * nothing.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
