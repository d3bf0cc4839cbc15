/*
 * Keeps one instance of the device facts. Each getter loads them on first use through AppHolder's
 * context, under the instance lock. reset gathers again with the given context and always rewrites
 * the stored identity, while a first load rewrites it only when none is stored. The facts are
 * empty strings, never null.
 */
package cn.jiguang.thread;

import android.content.Context;

import cn.jiguang.core.AppHolder;
import cn.jiguang.core.store.DeviceIdentity;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.store.PreferenceHelper;

/**
 * The device's facts that registration sends (IMEI, IMSI, MAC, Android id), gathered once through DeviceUtils'
 * getters. It records the identity that DeviceUtils.checkDeviceChange later compares the current one with.
 */
public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private String imei = "";
    private String imsi = "";
    private String macAddress = "";
    private String androidId = "";
    /**
     * Set only after a gather that had a context. A getter called before AppHolder has a context
     * leaves it false, and the next getter tries again.
     */
    private boolean loaded;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getImei() {
        load(null);
        return imei;
    }

    public String getImsi() {
        load(null);
        return imsi;
    }

    public String getMacAddress() {
        load(null);
        return macAddress;
    }

    public String getAndroidId() {
        load(null);
        return androidId;
    }

    /** 1 while a network is connected, else 0. */
    public byte getNetworkState(Context context) {
        return (byte) (DeviceUtils.isNetworkConnected(context) ? 1 : 0);
    }

    /** Gathers the facts anew and records the identity anew (after a device change). */
    public synchronized void reset(Context context) {
        // Clearing the flag first means that, when no context is available, the old values stay
        // but the next getter gathers again.
        loaded = false;
        gather(context, true);
    }

    private synchronized void load(Context context) {
        if (!loaded) {
            gather(context, false);
        }
    }

    /** Records the identity when asked or when none was recorded yet. */
    private void gather(Context context, boolean record) {
        Context ctx = context != null ? context : AppHolder.appContext;
        if (ctx == null) {
            return;
        }
        imei = orEmpty(DeviceUtils.getImei(ctx, ""));
        imsi = orEmpty(DeviceUtils.getImsi(ctx, ""));
        macAddress = orEmpty(DeviceUtils.getMacOrDefault(ctx, ""));
        androidId = orEmpty(DeviceUtils.getSecureSetting(ctx));
        loaded = true;
        // For example, on the very first load the stored identity is empty, so it gets written. On
        // later loads the stored identity is kept, and only reset replaces it.
        if (record || PreferenceHelper.getDeviceIdentity().isEmpty()) {
            // blank values as checkDeviceChange reads the current ones
            PreferenceHelper.setDeviceIdentity(new DeviceIdentity(imei, orBlank(androidId), orBlank(macAddress)));
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String orBlank(String value) {
        return StringUtils.isEmpty(value) ? " " : value;
    }
}
