package com.meizu.familyguard.utils;

/**
 * Brings a phone number to the one form the blacklist stores and matches: the national number,
 * without the "+86" / "0086" country prefix a caller id may carry.
 */
public final class PhoneNumberHelper {
    private PhoneNumberHelper() {
    }

    public static String normalize(String number) {
        if (number == null) {
            return null;
        }
        if (number.startsWith("+86")) {
            return number.substring(3);
        }
        if (number.startsWith("0086")) {
            return number.substring(4);
        }
        return number;
    }
}
