/*
 * Maps a route code from UriRouter to a new processor instance for each call. Codes 1006 and 1007
 * share the ad processor, which also receives the caller's package name. Any other code, including
 * UriMatcher's -1 for no match, gives null, and the provider then returns no cursor.
 */
package com.meizu.familyguard.provider;

import com.meizu.familyguard.provider.processor.AdQueryProcessor;
import com.meizu.familyguard.provider.processor.AntiAddictionProcessor;
import com.meizu.familyguard.provider.processor.AntiProxyProcessor;
import com.meizu.familyguard.provider.processor.AntiSupportProcessor;
import com.meizu.familyguard.provider.processor.KeywordProvider;
import com.meizu.familyguard.provider.processor.SmsContentProvider;
import com.meizu.familyguard.provider.processor.StatusQueryProcessor;
import com.meizu.flyme.policy.sdk.AppLog;

public class QueryProcessorFactory {


    public static QueryProcessor create(int type, String callingPackage) {
        // The code is logged before the switch, so unmatched routes still leave a trace.
        AppLog.debug("FamilyGuardProvider", " createQueryProcessor type= " + type);
        switch (type) {
            case 1000:
                return new StatusQueryProcessor();
            case 1001:
                return new KeywordProvider();
            case 1002:
                return new SmsContentProvider();
            case 1003:
                return new AntiAddictionProcessor();
            case 1004:
                return new AntiProxyProcessor();
            case 1005:
                return new AntiSupportProcessor();
            // Both ad routes build the same class; the type passed in decides inside it whether an
            // ad is read or a name is ignored.
            case 1006:
            case 1007:
                return new AdQueryProcessor(type, callingPackage);
            default:
                return null;
        }
    }
}
