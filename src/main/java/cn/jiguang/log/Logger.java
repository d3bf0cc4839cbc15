/*
 * Thin front over android.util.Log: each public method only picks a priority and calls log. The
 * plain, Always and named variants of a level behave the same here: debug, debugAlways and dump
 * print at DEBUG, info, infoAlways and notice at INFO, and warn, warnAlways and warnPublic at
 * WARN.
 */
package cn.jiguang.log;

import android.util.Log;

/** The library's log: each level goes to android.util.Log. */
public final class Logger {
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        // Passes a null throwable, so no stack trace is added.
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        log(Log.WARN, tag, msg, t);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void debugAlways(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void debugAlways(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void infoAlways(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void infoAlways(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public static void warnAlways(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void errorAlways(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    /** Long content, such as a report's JSON, at debug level. */
    public static void dump(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    /** A message for the app's developer. */
    public static void notice(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    /** A warning for the app's developer about a wrong use of the API. */
    public static void warnPublic(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    private static void log(int level, String tag, String msg, Throwable t) {
        // Log.println throws on a null message, so null becomes empty text; a null tag is printed
        // as empty too.
        String text = msg == null ? "" : msg;
        if (t != null) {
            // The stack trace follows the message after a newline, e.g. warn("T", "x", e) prints
            // "x", a newline, then e's trace, at WARN.
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, tag == null ? "" : tag, text);
    }
}
