// Stand-in for the name sort-key helper of the Flyme framework (SortKeyHelper): the collation key of the
// current locale, as a string whose natural order is the locale's order.
package com.meizu.flyme.policy.sdk;

import java.text.CollationKey;
import java.text.Collator;

public class SortKeyHelper {
    private static final SortKeyHelper INSTANCE = new SortKeyHelper();

    public static SortKeyHelper getInstance() {
        return INSTANCE;
    }

    /** A key whose String order follows the locale's collation; null for null. */
    public String getSortKey(String name) {
        if (name == null) {
            return null;
        }
        CollationKey key = Collator.getInstance().getCollationKey(name);
        StringBuilder sb = new StringBuilder();
        for (byte b : key.toByteArray()) {
            sb.append((char) ('\u0100' + (b & 0xff)));
        }
        return sb.toString();
    }
}
