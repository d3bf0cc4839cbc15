/*
 * Holds three identity strings, any of which may be null, and turns them to and from JSON so they
 * can be stored as text. toJson writes null as JSON null, so fromJson reads it back as null rather
 * than as a string.
 */
package cn.jiguang.core.store;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's identity as last recorded: IMEI, the secure setting (Android id) and the MAC address. */
public final class DeviceIdentity {
    private static final String IMEI = "imei";
    private static final String SECURE = "secure";
    private static final String MAC = "mac";

    private final String imei;
    private final String secureSetting;
    private final String mac;

    public DeviceIdentity(String imei, String secureSetting, String mac) {
        this.imei = imei;
        this.secureSetting = secureSetting;
        this.mac = mac;
    }

    public String getImei() {
        return imei;
    }

    public String getSecureSetting() {
        return secureSetting;
    }

    public String getMac() {
        return mac;
    }

    /** Nothing was recorded. */
    public boolean isEmpty() {
        // True only when all three are null; an empty string counts as recorded.
        return imei == null && secureSetting == null && mac == null;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // For example imei "abc" with the others null writes
            // {"imei":"abc","secure":null,"mac":null}, in whatever key order JSONObject picks.
            json.put(IMEI, imei == null ? JSONObject.NULL : imei);
            json.put(SECURE, secureSetting == null ? JSONObject.NULL : secureSetting);
            json.put(MAC, mac == null ? JSONObject.NULL : mac);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The identity that toJson wrote; an empty one for null or unreadable text. */
    public static DeviceIdentity fromJson(String text) {
        if (text == null) {
            return new DeviceIdentity(null, null, null);
        }
        try {
            JSONObject json = new JSONObject(text);
            return new DeviceIdentity(opt(json, IMEI), opt(json, SECURE), opt(json, MAC));
        } catch (JSONException e) {
            return new DeviceIdentity(null, null, null);
        }
    }

    private static String opt(JSONObject json, String key) {
        // isNull is true for a missing key or for JSON null; optString turns a non-string value
        // into its text.
        return json.isNull(key) ? null : json.optString(key);
    }
}
