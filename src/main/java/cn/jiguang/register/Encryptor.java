/*
 * Keeps the app's manifest meta-data in a static Bundle that load() fills from AppHolder's
 * context. Until load has run once with a context, getString gives back def. Separately, encrypt
 * rewrites the text values of a report's JSON through AesCrypto, using a key taken from the login
 * token.
 */
package cn.jiguang.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jiguang.core.AppHolder;
import cn.jiguang.log.Logger;
import cn.jiguang.thread.crypto.AesCrypto;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The values the SDK components declare in the app's manifest meta-data (each its version name under its SdkType
 * name), and the encryption of a report's text fields with the token of the login (AesCrypto).
 */
public final class Encryptor {
    private static final String TAG = Encryptor.class.getSimpleName();
    private static final Encryptor INSTANCE = new Encryptor();
    /**
     * Volatile, so a Bundle loaded on one thread is seen by readers on other threads. It stays
     * null while load has never run or has failed.
     */
    private static volatile Bundle values;

    private Encryptor() {
    }

    public static Encryptor getInstance() {
        return INSTANCE;
    }

    /** Reads the meta-data of the app that AppHolder holds. */
    public static void load() {
        Context context = AppHolder.appContext;
        if (context == null) {
            return;
        }
        try {
            // metaData is null for an app that declares none, and getString then keeps giving def.
            values = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, "no meta-data: " + e);
        }
    }

    /** The loaded value of the key, or def. */
    public static String getString(String key, String def) {
        Bundle loaded = values;
        return loaded == null ? def : loaded.getString(key, def);
    }

    /** Encrypts each text field in place with the first 16 characters of the token; a field that fails stays as it is. */
    public void encrypt(JSONObject content) {
        String token = AesCrypto.getToken();
        // Without a token of at least 16 characters, nothing is encrypted and the object is left
        // as it was.
        if (token == null || token.length() < 16) {
            return;
        }
        String key = token.substring(0, 16);
        for (Iterator<String> names = content.keys(); names.hasNext(); ) {
            String name = names.next();
            Object value = content.opt(name);
            // Only String values change; numbers, booleans, nested objects and arrays stay as they
            // are.
            if (value instanceof String) {
                try {
                    content.put(name, AesCrypto.encrypt((String) value, key));
                } catch (Exception e) {
                    Logger.debug(TAG, "field not encrypted: " + e);
                }
            }
        }
    }
}
