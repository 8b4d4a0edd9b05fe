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
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        QueryProcessor create = QueryProcessorFactory.create(UriRouter.matchType(uri), getCallingPackage());
        if (create != null) {
            try {
                return create.query(uri, strArr, str, strArr2, str2);
            } catch (Throwable th) {
                AppLog.error(TAG, "query error", th);
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }
}
