// Stand-in for the language helper of the privacy-policy SDK (util.PolicySdkToolsUtils, a Kotlin class
// whose static members sit on its Companion): the device language as language_COUNTRY.
package com.meizu.flyme.policy.sdk.util;

import java.util.Locale;

public final class PolicySdkToolsUtils {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public String getLanguage() {
            Locale locale = Locale.getDefault();
            return locale.getCountry().isEmpty() ? locale.getLanguage()
                    : locale.getLanguage() + "_" + locale.getCountry();
        }
    }
}
