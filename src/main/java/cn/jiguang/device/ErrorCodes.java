/*
 * Maps server answer codes to short text; unlisted codes map to null, which callers must handle.
 */
package cn.jiguang.device;

/** What the codes that the push server answers with mean, as RegisterHelper handles them. */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    /** The code's meaning, or null for a code this table doesn't know. */
    public static String describe(int code) {
        // For example 1006 gives the stop text, 10000 the retry text and 200 null.
        switch (code) {
            case 1005:
            case 1006:
            case 1009:
                return "the server refused this app; the service stops";
            case 1008:
            case 10001:
                return "the server refused this app";
            case 10000:
                return "the server asks to try again later";
            default:
                return null;
        }
    }
}
