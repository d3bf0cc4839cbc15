/*
 * Offers typed static accessors over one private preferences file, each reading or writing one key
 * with no cache in between. Writes use commit, which returns only once the value is on disk, so a
 * value is durable as soon as its setter returns. The retry flag has three states: true, false and
 * absent, and absent reads like true. Both getStoredValue overloads read from DataStore, not from
 * this file.
 */
package cn.jiguang.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.core.AppHolder;
import cn.jiguang.core.store.DeviceIdentity;
import cn.jiguang.device.StringUtils;

/**
 * The library's own preferences (connection, retry, heartbeat, device id slots), kept in SharedPreferences.
 * The context is the caller's where one is given, else AppHolder.appContext; without one, getters give their defaults.
 */
public final class PreferenceHelper {
    private static final String PREFS_NAME = "core.prefs";
    private static final String KEY_RETRY = "retry";
    private static final String KEY_SERVER_HOST = "server_host";
    private static final String KEY_SERVER_PORT = "server_port";
    private static final String KEY_SAVED_HOST = "saved_host";
    private static final String KEY_SAVED_PORT = "saved_port";
    private static final String KEY_CONFIG_JSON = "config_json";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_HEARTBEAT = "heartbeat_ms";
    private static final String KEY_REGION = "cached_region";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_FALLBACK_UUID = "fallback_uuid";
    private static final String KEY_IDENTITY = "device_identity";
    private static final String KEY_TIME_OFFSET = "time_offset";
    private static final String KEY_USER_SIGN = "user_sign";
    /** The alarm interval while no heartbeat was stored. */
    private static final long DEFAULT_ALARM_INTERVAL_SECONDS = 290;

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context ctx) {
        Context c = ctx != null ? ctx : AppHolder.appContext;
        // Gives null when neither the caller nor AppHolder has a context. Every accessor checks
        // for this, falling back to its default or skipping the write.
        return c == null ? null : c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context ctx, String key, String def) {
        SharedPreferences sp = prefs(ctx);
        return sp == null ? def : sp.getString(key, def);
    }

    private static void putString(Context ctx, String key, String value) {
        SharedPreferences sp = prefs(ctx);
        if (sp != null) {
            // A null value removes the key, so a later read gives the caller's default rather than
            // a stored null.
            if (value == null) {
                sp.edit().remove(key).commit();
            } else {
                sp.edit().putString(key, value).commit();
            }
        }
    }

    private static long getLong(String key, long def) {
        // Takes no context, so long values are always read through AppHolder's context and give
        // def until that context is set.
        SharedPreferences sp = prefs(null);
        return sp == null ? def : sp.getLong(key, def);
    }

    private static void putLong(Context ctx, String key, long value) {
        SharedPreferences sp = prefs(ctx);
        if (sp != null) sp.edit().putLong(key, value).commit();
    }

    /** Allows connecting and registering again (RegisterHelper.start). */
    public static void enableRetry() {
        // All three retry writers use AppHolder's context, so they do nothing until it is set.
        SharedPreferences sp = prefs(null);
        if (sp != null) sp.edit().putBoolean(KEY_RETRY, true).commit();
    }

    /** Stops connecting after an error the server gave (RegisterHelper.stop). */
    public static void disableRetry() {
        SharedPreferences sp = prefs(null);
        if (sp != null) sp.edit().putBoolean(KEY_RETRY, false).commit();
    }

    /** Forgets a stop once a server config came in. */
    public static void clearRetry() {
        SharedPreferences sp = prefs(null);
        if (sp != null) sp.edit().remove(KEY_RETRY).commit();
    }

    /** Not stopped by an error of the server. */
    public static boolean isRegistered() {
        SharedPreferences sp = prefs(null);
        // True when no context is available, or when the flag was never written or has been
        // cleared; only disableRetry makes this false.
        return sp == null || sp.getBoolean(KEY_RETRY, true);
    }

    public static String getServerHost() {
        return getString(null, KEY_SERVER_HOST, null);
    }

    public static int getServerPort() {
        // Ports are stored as longs and narrowed back to int here; 0 means nothing is stored.
        return (int) getLong(KEY_SERVER_PORT, 0);
    }

    /** The last server that answered. */
    public static void saveServer(String host, int port) {
        // A null host removes the stored host, while the port is always written.
        putString(null, KEY_SAVED_HOST, host);
        putLong(null, KEY_SAVED_PORT, port);
    }

    public static String getSavedHost() {
        return getString(null, KEY_SAVED_HOST, null);
    }

    public static int getSavedPort() {
        return (int) getLong(KEY_SAVED_PORT, 0);
    }

    public static String getConfigJson() {
        return getString(null, KEY_CONFIG_JSON, null);
    }

    public static boolean hasLocalConfig() {
        // Any stored config text that StringUtils.isEmpty does not reject counts as a local
        // config; the text is not parsed.
        return !StringUtils.isEmpty(getConfigJson());
    }

    public static boolean isValidAppKey(String appKey) {
        return StringUtils.isValid(appKey);
    }

    public static void saveErrorCode(Context ctx, int code) {
        putLong(ctx, KEY_ERROR_CODE, code);
    }

    /** Stores the heartbeat interval in milliseconds, that the alarm then waits. */
    public static void setNextHeartbeat(long ms) {
        putLong(null, KEY_HEARTBEAT, ms);
    }

    public static long getAlarmIntervalSeconds() {
        long ms = getLong(KEY_HEARTBEAT, -1);
        // A zero, negative or missing value falls back to 290 seconds. Otherwise the milliseconds
        // are divided with truncation, so 285000 gives 285 and 1999 gives 1.
        return ms <= 0 ? DEFAULT_ALARM_INTERVAL_SECONDS : ms / 1000;
    }

    public static void setCachedRegion(String region) {
        putString(null, KEY_REGION, region);
    }

    public static String getDeviceId(Context ctx) {
        return getString(ctx, KEY_DEVICE_ID, null);
    }

    public static void setDeviceId(Context ctx, String id) {
        putString(ctx, KEY_DEVICE_ID, id);
    }

    public static String getFallbackUuid(Context ctx) {
        return getString(ctx, KEY_FALLBACK_UUID, null);
    }

    public static void setFallbackUuid(Context ctx, String uuid) {
        putString(ctx, KEY_FALLBACK_UUID, uuid);
    }

    /** The identity DeviceInfo recorded; an empty one while none was. */
    public static DeviceIdentity getDeviceIdentity() {
        return DeviceIdentity.fromJson(getString(null, KEY_IDENTITY, null));
    }

    public static void setDeviceIdentity(DeviceIdentity identity) {
        // A null identity removes the stored one, so the next getDeviceIdentity reads as if none
        // had been recorded.
        putString(null, KEY_IDENTITY, identity == null ? null : identity.toJson());
    }

    /** The registration's uid. */
    public static long getStoredValue() {
        return DataStore.getUid(AppHolder.appContext);
    }

    /** The device id of the store, or def while none is stored. */
    public static String getStoredValue(String def) {
        // The store's id is returned only when StringUtils.isEmpty rejects it; otherwise def is
        // returned.
        String id = DataStore.getDeviceId(AppHolder.appContext);
        return StringUtils.isEmpty(id) ? def : id;
    }

    /** The uid that a payload is sent for. */
    public static long getPayloadValue() {
        // Returns exactly what getStoredValue() returns, so the two always agree.
        return getStoredValue();
    }

    public static long getTimeOffset() {
        return getLong(KEY_TIME_OFFSET, 0);
    }

    public static String getUserSign(String def) {
        return getString(null, KEY_USER_SIGN, def);
    }
}
