/*
 * Stores typed values under keys in the SharedPreferences file named after the provider,
 * optionally through PushService's share service. In mode 3, reads and writes first try the bound
 * service, and fall back to local preferences when it is missing, throws, fetches null or stores
 * false; other modes always work locally. Each read supplies a default for each key, and a stored
 * value of a class other than its default's is replaced by the default. register puts a provider
 * in the static name registry and starts binding the service.
 */
package cn.jiguang.device.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import cn.jiguang.android.IShareService;
import cn.jiguang.android.ShareValues;
import cn.jiguang.log.Logger;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named store of typed values in the SharedPreferences of that name. Mode 3 goes through the share service
 * (PushService) while one is bound, else it is local like mode 2. Registered providers are the ones the share
 * service reads and writes.
 */
public class BaseProvider {
    private static final String TAG = "BaseProvider";
    /** Reads and writes through the share service when it is bound. */
    public static final int MODE_SHARED = 3;
    /**
     * Keyed by name; registering another provider with the same name replaces the first.
     */
    private static final Map<String, BaseProvider> registry = new ConcurrentHashMap<>();

    private final String name;
    private Context context;
    private SharedPreferences prefs;

    public BaseProvider(Context context, String name) {
        this.name = name;
        reload(context);
    }

    /** Records the provider under its name, and binds the share service. */
    public static void register(BaseProvider provider) {
        registry.put(provider.name, provider);
        ServiceHolder.bind(provider.context);
    }

    /** The provider registered under {@code name}, or null. */
    public static BaseProvider find(String name) {
        return name == null ? null : registry.get(name);
    }

    /** Opens the preferences again (they are read from disk anew). */
    @SuppressWarnings("deprecation")
    public void reload(Context ctx) {
        // Keeps the application context when there is one, so the provider doesn't hold on to a
        // short-lived context passed in.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getValue(String key, T def, int mode) {
        // For example getValue("n", 5L, 2) with 7 stored as an int returns 5L, since an Integer is
        // not a Long; a null def returns whatever was found.
        Object value = getValues(new ShareValues().put(key, def), mode).get(key);
        if (def == null || def.getClass().isInstance(value)) {
            return (T) value;
        }
        return def;
    }

    public <T extends Serializable> boolean putValue(String key, T value, int mode) {
        return putValues(new ShareValues().put(key, value), mode);
    }

    /** The stored values for the keys of {@code values}; a key holding another type than its default keeps the default. */
    public ShareValues getValues(ShareValues values, int mode) {
        IShareService service = mode == MODE_SHARED ? ServiceHolder.get() : null;
        if (service != null) {
            try {
                ShareValues fetched = service.fetchValues(name, values, mode);
                if (fetched != null) {
                    return fetched;
                }
            } catch (RemoteException e) {
                Logger.warn(TAG, "fetch through the share service failed", e);
            }
        }
        ShareValues result = new ShareValues();
        Map<String, ?> all = prefs.getAll();
        for (String key : values.keys()) {
            Serializable def = values.get(key);
            Object stored = all.get(key);
            // The sets getAll returns must not be modified, so a set is copied into a HashSet,
            // which also lets it pass the class check against a HashSet default.
            if (stored instanceof Set && (def == null || def instanceof HashSet)) {
                stored = new HashSet<Object>((Set<?>) stored);
            }
            // A missing key, or one holding another class, yields the default: with def 0L, a
            // stored Integer 3 comes back as 0L.
            result.put(key, stored != null && (def == null || def.getClass().isInstance(stored)) ? (Serializable) stored : def);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public boolean putValues(ShareValues values, int mode) {
        IShareService service = mode == MODE_SHARED ? ServiceHolder.get() : null;
        if (service != null) {
            try {
                if (service.storeValues(name, values, true, mode)) {
                    return true;
                }
            } catch (RemoteException e) {
                Logger.warn(TAG, "store through the share service failed", e);
            }
        }
        // All edits go into one Editor and land only on commit, which writes synchronously and
        // reports success.
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : values.keys()) {
            Serializable v = values.get(key);
            // A null value deletes the key.
            if (v == null) {
                editor.remove(key);
            } else if (v instanceof String) {
                editor.putString(key, (String) v);
            } else if (v instanceof Integer) {
                editor.putInt(key, (Integer) v);
            } else if (v instanceof Boolean) {
                editor.putBoolean(key, (Boolean) v);
            } else if (v instanceof Long) {
                editor.putLong(key, (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(key, (Float) v);
            } else if (v instanceof HashSet) {
                editor.putStringSet(key, (Set<String>) v);
            } else {
                // Returns before commit, so no key of this batch is written.
                Logger.warn(TAG, "can't store a value of " + v.getClass().getName());
                return false;
            }
        }
        return editor.commit();
    }
}
