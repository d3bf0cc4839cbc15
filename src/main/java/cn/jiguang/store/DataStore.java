/*
 * A static facade over one BaseProvider-backed key-value store. It holds the uid, name, app key,
 * token, region, device id, channel state, flags, a counter and caller-supplied keys. Every
 * accessor first calls ensureInstance, which creates the store lazily from the given Context or,
 * when null is passed, from the application context saved in AppHolder. When neither exists it
 * logs a warning, and the accessor writes nothing or returns its default. Keys come from the
 * strings table, except REPORT_URL and caller keys, and every read or write passes the number 2 or
 * 3 to the provider with the key.
 */
package cn.jiguang.store;

import android.content.Context;

import cn.jiguang.android.ShareValues;
import cn.jiguang.core.AppHolder;
import cn.jiguang.core.connection.ChannelType;
import cn.jiguang.core.connection.ConnectContext;
import cn.jiguang.device.StringUtils;
import cn.jiguang.device.provider.BaseProvider;
import cn.jiguang.device.provider.ServiceHolder;
import cn.jiguang.log.Logger;

import java.io.Serializable;

public final class DataStore extends BaseProvider {
    /**
     * Filled by the static initializer; the accessors use it by index, such as 8 for getUid, 9 for
     * getName, 12 for getAppKey, 4 for getToken, 11 for getRegion, 1 for getDeviceId, 5 for
     * getState and 7 for getCounter.
     */
    private static final String[] strings;
    /**
     * Volatile so the unlocked null check in ensureInstance sees a store published by another
     * thread.
     */
    private static volatile DataStore instance;
    /** The key of the report address setting. */
    private static final String REPORT_URL = "report_url";

    static {
        // Fills all 15 slots in order: the default branch stores slot 0 and each case n stores
        // slot n+1, until case 13 stores slot 14 and exits.
        String[] enc = new String[15];
        int slot = 0;
        String v = "";
        int cur = -1;
        // Decodes the obfuscated keys into the string table.
        outer:
        while (true) {
            final char[] chars = v.toCharArray();
            int len = chars.length;
            int pos = 0;
            boolean cont = len != 1;
            while (true) {
                if (!cont) {
                    int off = pos;
                    char[] local = chars;
                    while (true) {
                        char c = local[pos];
                        // The same per-character XOR as in CountedDbHelper, with this class's five
                        // constants cycled by index modulo 5.
                        local[pos] = (char) (c ^
                                (off % 5 == 0 ? 0x24 :
                                        (off % 5 == 1 ? 0x01 :
                                                (off % 5 == 2 ? 0x6F :
                                                        (off % 5 == 3 ? 0x5E : 0x34)))));
                        pos = off + 1;
                        if (len != 0) {
                            break;
                        }
                        local = chars;
                        off = pos;
                        pos = len;
                    }
                    cont = true;
                    continue;
                }
                if (len <= pos) {
                    final String decoded = new String(chars).intern();
                    switch (cur) {
                        case 0:
                            enc[slot] = decoded;
                            cur = 1;
                            slot = 2;
                            v = "";
                            continue outer;
                        case 1:
                            enc[slot] = decoded;
                            cur = 2;
                            slot = 3;
                            v = "";
                            continue outer;
                        case 2:
                            enc[slot] = decoded;
                            cur = 3;
                            slot = 4;
                            v = "";
                            continue outer;
                        case 3:
                            enc[slot] = decoded;
                            cur = 4;
                            slot = 5;
                            v = "";
                            continue outer;
                        case 4:
                            enc[slot] = decoded;
                            cur = 5;
                            slot = 6;
                            v = "";
                            continue outer;
                        case 5:
                            enc[slot] = decoded;
                            cur = 6;
                            slot = 7;
                            v = "";
                            continue outer;
                        case 6:
                            enc[slot] = decoded;
                            cur = 7;
                            slot = 8;
                            v = "";
                            continue outer;
                        case 7:
                            enc[slot] = decoded;
                            cur = 8;
                            slot = 9;
                            v = "";
                            continue outer;
                        case 8:
                            enc[slot] = decoded;
                            cur = 9;
                            slot = 10;
                            v = "";
                            continue outer;
                        case 9:
                            enc[slot] = decoded;
                            cur = 10;
                            slot = 11;
                            v = "";
                            continue outer;
                        case 10:
                            enc[slot] = decoded;
                            cur = 11;
                            slot = 12;
                            v = "";
                            continue outer;
                        case 11:
                            enc[slot] = decoded;
                            cur = 12;
                            slot = 13;
                            v = "";
                            continue outer;
                        case 12:
                            enc[slot] = decoded;
                            cur = 13;
                            slot = 14;
                            v = "";
                            continue outer;
                        case 13:
                            enc[slot] = decoded;
                            break outer;
                        default:
                            enc[slot] = decoded;
                            cur = 0;
                            slot = 1;
                            v = "";
                            continue outer;
                    }
                }
                cont = false;
            }
        }
        strings = enc;
    }

    private DataStore(Context context) {
        // strings[6] is handed to BaseProvider as its second constructor argument.
        super(context, strings[6]);
    }

    public static int getCounter() {
        // Takes no Context, so it works only once AppHolder.appContext has been set by init;
        // otherwise it returns 0.
        return ensureInstance(null) ? instance.getValue(strings[7], 0, 3).intValue() : 0;
    }

    public static void init(Context ctx) {
        // Saving the application context lets later calls that pass null, such as getFlag and
        // getReportUrl, create the store.
        AppHolder.appContext = ctx.getApplicationContext();
        instance = new DataStore(ctx);
        // Each call builds and registers a new store and replaces the one held in instance.
        register(instance);
    }

    public static void setCounter(Context ctx, int cnt) {
        if (ensureInstance(ctx)) instance.putValue(strings[7], cnt, 3);
    }

    public static void setLastTime(Context ctx, long time) {
        if (ensureInstance(ctx)) instance.putValue(strings[3], time, 2);
    }

    public static void saveSession(Context ctx, long uid, String name) {
        if (ensureInstance(ctx)) {
            instance.putValues(new ShareValues()
                    .put(strings[8], uid)
                    .putString(strings[9], name), 3);
            // getRegion reads the region already stored, so the cache gets the previously saved
            // region, because no region is passed to this method.
            PreferenceHelper.setCachedRegion(getRegion(ctx));
        }
    }

    public static void saveSessionDetails(Context ctx, long uid, String name, String appKey, String token) {
        if (ensureInstance(ctx)) {
            ShareValues vals = new ShareValues()
                    .put(strings[8], uid)
                    .putString(strings[9], name)
                    .putString(strings[12], appKey);
            // An empty token leaves the stored token as it was instead of blanking it.
            if (!StringUtils.isEmpty(token)) {
                vals.putString(strings[4], token);
            }
            instance.putValues(vals, 3);
            PreferenceHelper.setCachedRegion(getRegion(ctx));
        }
    }

    public static void saveValues(Context ctx, ShareValues values) {
        if (ensureInstance(ctx)) instance.putValues(values, 2);
    }

    public static void setState(Context ctx, ChannelType type) {
        if (ensureInstance(ctx)) instance.putValue(strings[5], type.name(), 2);
    }

    public static <T extends Serializable> void put(Context ctx, String key, T val) {
        if (ensureInstance(ctx)) instance.putValue(key, val, 2);
    }

    public static void putString(Context ctx, String key, String val) {
        // putString and getPrefixed both put strings[0] before the caller's key, so a value
        // written here is read by getPrefixed(ctx, key) and not by get(ctx, key).
        if (ensureInstance(ctx)) instance.putValue(strings[0] + key, val, 2);
    }

    public static void saveInfo(Context ctx, String appKey, String token, String region, String info, String stateName) {
        if (ensureInstance(ctx)) {
            // This writes the region too, but unlike saveSession it does not update
            // PreferenceHelper's cached region.
            ShareValues vals = new ShareValues()
                    .put(strings[12], appKey)
                    .put(strings[4], token)
                    .put(strings[11], region)
                    .put(strings[1], info)
                    .put(strings[5], stateName);
            instance.putValues(vals, 3);
        }
    }

    public static void setFlag(Context ctx, boolean flag) {
        if (ensureInstance(ctx)) instance.putValue(strings[10], flag, 2);
    }

    public static void setDeviceId(Context ctx, String id) {
        if (ensureInstance(ctx)) instance.putValue(strings[1], id, 2);
    }

    public static boolean setToken(Context ctx, String token) {
        // Returns false when no store exists, and otherwise whatever putValue reports.
        return ensureInstance(ctx) && instance.putValue(strings[4], token, 3);
    }

    public static ShareValues filterValues(Context ctx, ShareValues vals) {
        // Without a store, the given values come back unchanged.
        return ensureInstance(ctx) ? instance.getValues(vals, 2) : vals;
    }

    public static <T extends Serializable> T get(Context ctx, String key, T def) {
        return ensureInstance(ctx) ? instance.getValue(key, def, 2) : def;
    }

    public static void reset(Context ctx) {
        // reload receives the caller's Context, not the one the store was created with.
        if (ensureInstance(ctx)) instance.reload(ctx);
    }

    public static void setRegion(Context ctx, String region) {
        if (ensureInstance(ctx)) instance.putValue(strings[11], region, 3);
    }

    public static void setEnabled(Context ctx, boolean enabled) {
        if (ensureInstance(ctx)) instance.putValue(strings[2], enabled, 3);
    }

    public static boolean getFlag() {
        // Returns true when the key was never set, but false when no store can be created.
        return ensureInstance(null) && instance.getValue(strings[10], true, 2);
    }

    public static String getDeviceId(Context ctx) {
        return ensureInstance(ctx) ? instance.getValue(strings[1], "", 2) : "";
    }

    public static String getAppKey(Context ctx) {
        return ensureInstance(ctx) ? instance.getValue(strings[12], "", 3) : "";
    }

    public static String getPrefixed(Context ctx, String key) {
        return ensureInstance(ctx) ? instance.getValue(strings[0] + key, "", 2) : "";
    }

    public static String getToken(Context ctx) {
        return ensureInstance(ctx) ? instance.getValue(strings[4], "", 3) : "";
    }

    public static boolean isServiceReady() {
        // The service's answer is used when a holder exists and the call succeeds. If it throws,
        // the result falls back to whether a connect time has been recorded, with 0 meaning none.
        if (ServiceHolder.get() != null) {
            try {
                return ServiceHolder.get().isReady();
            } catch (Exception ignored) {
            }
        }
        return ConnectContext.connectTime.get() != 0L;
    }

    public static long getUid(Context ctx) {
        return ensureInstance(ctx) ? instance.getValue(strings[8], 0L, 3).longValue() : 0L;
    }

    public static boolean hasSession(Context ctx) {
        // Both parts must be present: uid 123 with an empty app key gives false, and so does a uid
        // of 0 after clearSession.
        long uid = getUid(ctx);
        String appKey = getAppKey(ctx);
        return uid > 0L && !StringUtils.isEmpty(appKey);
    }

    public static String getName(Context ctx) {
        return ensureInstance(ctx) ? instance.getValue(strings[9], "", 3) : "";
    }

    public static void clearSession(Context ctx) {
        if (ensureInstance(ctx)) {
            // The session fields are overwritten with the getters' defaults (0 and empty) in one
            // call, so hasSession turns false; the device id and the stored region are not
            // touched.
            ShareValues vals = new ShareValues()
                    .put(strings[8], 0L)
                    .putString(strings[9], "")
                    .putString(strings[12], "")
                    .putString(strings[4], "");
            instance.putValues(vals, 3);
            // null clears PreferenceHelper's cached region, while the region stored under
            // strings[11] stays.
            PreferenceHelper.setCachedRegion(null);
        }
    }

    /** Forgets the registration and the device id (after a device change). */
    public static void clear(Context ctx) {
        // The device id is written separately with 2, after the session fields, which are written
        // with 3.
        clearSession(ctx);
        setDeviceId(ctx, "");
    }

    /** The address reports are sent to, as set under REPORT_URL. */
    public static String getReportUrl() {
        // Uses the literal REPORT_URL key instead of the strings table and needs no Context,
        // relying on AppHolder.
        return ensureInstance(null) ? instance.getValue(REPORT_URL, "", 2) : "";
    }

    public static String getRegion(Context ctx) {
        return ensureInstance(ctx) ? instance.getValue(strings[11], "", 3) : "";
    }

    public static ChannelType getState(Context ctx) {
        if (ensureInstance(ctx)) {
            // valueOf throws IllegalArgumentException if the stored text is not a ChannelType
            // constant name; an unset key yields ChannelType.b.
            String name = instance.getValue(strings[5], ChannelType.b.name(), 2);
            return ChannelType.valueOf(name);
        }
        return ChannelType.b;
    }

    public static boolean isEnabled(Context ctx) {
        return ensureInstance(ctx) && instance.getValue(strings[2], false, 3);
    }

    public static long getLastTime(Context ctx) {
        // Returns -1 both when no time was ever set and when no store exists.
        return ensureInstance(ctx) ? instance.getValue(strings[3], -1L, 2).longValue() : -1L;
    }

    private static boolean ensureInstance(Context ctx) {
        if (instance == null) {
            // The Context is resolved before locking, and a null argument falls back to
            // AppHolder.appContext, which init sets.
            final Context app = ctx != null ? ctx.getApplicationContext() : AppHolder.appContext;
            synchronized (DataStore.class) {
                // Checked again under the class lock so two threads that both saw null create only
                // one store; a null context skips creation.
                if (instance == null && app != null) init(app);
            }
            if (instance == null) {
                Logger.warn(strings[13], strings[14]);
                return false;
            }
        }
        return true;
    }
}
