/*
 * Handles route 1000: it logs the URI and reads the active user account, then returns no cursor.
 */
package com.meizu.familyguard.provider.processor;

import android.database.Cursor;
import android.net.Uri;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.provider.QueryProcessor;
import com.meizu.flyme.policy.sdk.AppLog;

public class StatusQueryProcessor implements QueryProcessor {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Throwable {
        AppLog.info("StatusQueryProcessor", "### query provider %s"+ uri);
        FamilyGuardDatabase.getInstance().getUserDao().getActiveUserAccount();
        // The null travels back through the provider unchanged to the caller.
        return null;
    }
}
