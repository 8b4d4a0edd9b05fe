/*
 * Exposes the country code of Locale.CHINA as a shared constant.
 */
package com.meizu.familyguard;

import java.util.Locale;

public interface CountryConstants {
    String country = Locale.CHINA.getCountry();
}
