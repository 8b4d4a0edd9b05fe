/*
 * String helpers for display and input: spacing digit runs apart from surrounding text, replacing
 * placeholders with styled replacements, and extracting a phone number that matches one 11-digit
 * pattern.
 */
package com.meizu.familyguard.utils;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.meizu.flyme.policy.sdk.AppContextHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtils {

    /**
     * Puts one space between each run of digits and the text beside it; null or empty input gives
     * null. Example: "abc123def" gives "abc 123 def", while "123" stays "123" since nothing
     * precedes or follows it. Existing spaces are kept, so "a 1" becomes "a  1".
     */
    public static String spaceOutDigits(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        final Matcher m = Pattern.compile("\\d+").matcher(s);
        final StringBuilder sb = new StringBuilder();

        int index = 0;
        while (m.find()) {
            final int start = m.start();
            final int end = m.end();
            if (start > index) sb.append(s.substring(index, start)).append(" ");
            sb.append(s.substring(start, end));
            if (end < s.length()) sb.append(" ");
            index = end;
        }
        sb.append(s.substring(index));

        return sb.toString();
    }


    /**
     * One placeholder, the text that replaces it, and the text appearance style resource applied
     * to that text.
     */
    public static final class SpanPlaceholder {
        String placeholder;
        String replacement;
        int colorRes;

        public SpanPlaceholder(String placeholder, String replacement, int colorRes) {
            this.placeholder = placeholder;
            this.replacement = replacement;
            this.colorRes = colorRes;
        }
    }

    public static SpannableString formatResourceSpans(int res, SpanPlaceholder... spanPlaceholders) {
        return formatSpans(AppContextHolder.getContext().getString(res), spanPlaceholders);
    }

    /**
     * Offsets are found in the text as it stands after the earlier replacements, in argument
     * order. Example: "Hi %1, %2" with %1 to "Ann" and %2 to "Bo": %1 is at 3, giving "Hi Ann,
     * %2"; %2 is then at 8, giving "Hi Ann, Bo"; the spans cover 3 to 6 and 8 to 10.
     */
    public static SpannableString formatSpans(String rawText, SpanPlaceholder... spanPlaceholders) {
        String text = rawText;
        final int[] offsets = new int[spanPlaceholders.length];
        for (int i = 0; i < spanPlaceholders.length; ++i) {
            final SpanPlaceholder ph = spanPlaceholders[i];
            offsets[i] = text.indexOf(ph.placeholder);
            // The placeholder and replacement are quoted so replaceFirst works literally, like
            // indexOf. Both must find the same text for the offset to be right.
            text = text.replaceFirst(Pattern.quote(ph.placeholder), Matcher.quoteReplacement(ph.replacement));
        }

        SpannableString ss = new SpannableString(text);
        for (int i = 0; i < offsets.length; ++i) {
            final SpanPlaceholder ph = spanPlaceholders[i];
            final int offset = offsets[i];
            ss.setSpan(new TextAppearanceSpan(AppContextHolder.getContext(), ph.colorRes), offset, offset + ph.replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * Strips separators from the typed text, with a null editable treated as empty, and returns it
     * only when it passes isValidPhoneNumber.
     */
    public static String extractPhoneNumber(Editable editable) {
        String numbers = PhoneNumberUtils.stripSeparators(editable == null ? "" : editable.toString());
        if (!isValidPhoneNumber(numbers)) {
            return null;
        }
        return numbers;
    }

    /**
     * The whole string must be exactly 11 digits, the first 1 and the second 3 to 9: "13812345678"
     * passes, "12812345678" fails.
     */
    public static boolean isValidPhoneNumber(String value) {
        return value != null && value.matches("[1][3-9]\\d{9}");
    }

}
