/*
 * Static fields shared by the whole process; only pushServiceRunning is volatile, so only its
 * writes are promptly seen across threads.
 */
package cn.jiguang.core;

import android.content.Context;

/** The process-wide state of the library. */
public final class AppHolder {
    public static Context appContext;
    public static String appId;
    public static String appName;
    public static String wakeLockTag = "push-core";
    public static volatile boolean pushServiceRunning;

    private AppHolder() {
    }
}
