/*
 * Null-tolerant static tests for emptiness, meaningful content and MAC form, plus a cleaner that
 * deletes characters outside a kept set.
 */
package cn.jiguang.device;

import java.util.regex.Pattern;

public final class StringUtils {
    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    /**
     * Kept: \w (ASCII letters, digits, underscore), #, $, @, - and CJK ideographs U+4E00 to
     * U+9FA5; any run of other characters is deleted, e.g. "a b!c" becomes "abc".
     */
    private static final Pattern UNSAFE = Pattern.compile("[^\\w#$@\\-\u4e00-\u9fa5]+");

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Holds something other than white space and zeros, and is not the text "null". */
    public static boolean isValid(String s) {
        if (isEmpty(s) || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim())) {
            return false;
        }
        // Any character other than '0' and white space makes the text valid: "0 00" is false, "0a"
        // is true.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '0' && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    /** A MAC address of six hex pairs that is not all zeros, nor the placeholder 02:00:00:00:00:00. */
    public static boolean isValidMac(String mac) {
        if (isEmpty(mac) || !MAC.matcher(mac.trim()).matches()) {
            return false;
        }
        // Separators are removed before the zero checks, so "02-00-00-00-00-00" is rejected just
        // like the colon form.
        String hex = mac.trim().replaceAll("[:-]", "");
        return !hex.matches("0+") && !"020000000000".equals(hex);
    }

    /** The text without characters that can't travel in a packet field; null for null. */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        return UNSAFE.matcher(s).replaceAll("");
    }
}
