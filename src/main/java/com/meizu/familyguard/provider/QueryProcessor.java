/*
 * Contract for one routed query: it builds a cursor from the URI and may throw anything.
 */
package com.meizu.familyguard.provider;

import android.database.Cursor;
import android.net.Uri;

/**
 * @description: query 处理器
 */
public interface QueryProcessor {

    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws Throwable;
}
