/*
 * Static helpers that add and remove phone numbers in the blacklist content provider, either one
 * at a time or as one batch. Every number passes through normalizeAddress before being stored or
 * matched, so inserts and deletes work on the same form of the number.
 */
package com.meizu.familyguard.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;

import com.meizu.familyguard.db.entity.NamedRecord;
import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.util.ArrayList;
import java.util.Collection;

public class BlackListUtils {

    /**
     * Single inserts and deletes target this URI, while updateBlackList applies its batch through
     * the provider's authority string.
     */
    private static final Uri blackListUri = Uri.parse("content://blackList/");

    public static void addAddress(String phoneNumber) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("address", normalizeAddress(phoneNumber));
        AppContextHolder.getContext().getContentResolver().insert(blackListUri, contentValues);
    }

    /**
     * Builds one batch with all deletes first, then all inserts, each keyed on the normalized
     * record name. A null collection is skipped, and nothing is sent when both collections are
     * null or empty. Batch failures are printed, not rethrown, so callers cannot tell whether the
     * list changed.
     */
    public static void updateBlackList(Collection<NamedRecord> deletes, Collection<NamedRecord> adds) {
        ArrayList<ContentProviderOperation> arr = new ArrayList<>();
        if (deletes != null) {
            for (NamedRecord r : deletes) {
                arr.add(ContentProviderOperation.newDelete(blackListUri).withSelection("address = ?", new String[]{normalizeAddress(r.name)}).build());
            }
        }
        if (adds != null) {
            for (NamedRecord r : adds) {
                arr.add(ContentProviderOperation.newInsert(blackListUri).withValue("address", normalizeAddress(r.name)).build());
            }
        }
        if (arr.size() > 0) {
            try {
                AppContextHolder.getContext().getContentResolver().applyBatch("blackList", arr);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Strips separators such as spaces and dashes first, then passes the result to
     * PhoneNumberHelper.normalize.
     */
    private static String normalizeAddress(String phoneNumber) {
        return PhoneNumberHelper.normalize(PhoneNumberUtils.stripSeparators(phoneNumber));
    }

    public static void removeAddress(String phoneNumber) {
        AppContextHolder.getContext().getContentResolver().delete(blackListUri, "address = ?", new String[]{normalizeAddress(phoneNumber)});
    }
}
