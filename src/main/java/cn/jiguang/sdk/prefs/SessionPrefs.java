/*
 * Reads and writes single values in a private preferences file used only for session tracking,
 * kept apart from the library's core preferences.
 */
package cn.jiguang.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The session tracker's own settings: its start and end times and the session id. */
public final class SessionPrefs {
    private static final String NAME = "session.prefs";
    private static final SessionPrefs INSTANCE = new SessionPrefs();

    private SessionPrefs() {
    }

    public static SessionPrefs getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means any context passed in, such as an activity,
        // reaches the same file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putLong(Context context, String key, long value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long def) {
        try {
            return prefs(context).getLong(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        try {
            return prefs(context).getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }
}
