/*
 * Runs DeviceUtils' device-information helpers under Robolectric, with DataStore initialised
 * first. It covers screen size, byte and version conversion, and lookups that return the caller's
 * default. It also covers permission filtering, the sticky status broadcast, the configured value
 * and JSON payload building. Several results come back empty or as defaults; the inline comments
 * say why.
 */
package cn.jiguang.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.jiguang.store.DataStore;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // DataStore must be initialised before helpers that read stored values, such as
        // resolveConfiguredValue and getUid.
        DataStore.init(app);
    }

    @Test
    public void deviceFacts() throws Exception {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Width and height are joined with no separator, so 1080 by 1920 would give "10801920".
        // buildDeviceInfo ends with the same string.
        String size = dm.widthPixels + "" + dm.heightPixels;
        assertEquals(size, DeviceUtils.getScreenSize(app));
        // The diagonal in inches: each side in pixels is divided by its dpi, then the hypotenuse
        // is taken. The 1e-6 tolerance allows for floating-point rounding.
        assertEquals(Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi),
                DeviceUtils.getScreenSizeInches(app), 1e-6);
        // Byte -1 is read without its sign, giving 255.
        assertEquals(255, DeviceUtils.toUnsigned((byte) -1));
        // Each digit of "123" becomes one byte of the code: (1 << 16) + (2 << 8) + 3 = 66051.
        assertEquals((1 << 16) + (2 << 8) + 3, DeviceUtils.parseVersionCode("123"));
        // the blank service names give no system service, the blank algorithm no digest
        assertEquals("", DeviceUtils.getNetworkType(app));
        assertFalse(DeviceUtils.isNetworkConnected(app));
        // All four lookups fall back to the caller's default "d" when they have no value.
        assertEquals("d", DeviceUtils.getMacOrDefault(app, "d"));
        assertEquals("d", DeviceUtils.getImei(app, "d"));
        assertEquals("d", DeviceUtils.getImsi(app, "d"));
        assertEquals("d", DeviceUtils.getSimSerial(app, "d"));
        assertEquals("", DeviceUtils.getSecureSetting(app));
        assertEquals("", DeviceUtils.digestHex("abc"));
        assertEquals("", DeviceUtils.digestHex(new byte[] {1}));
        assertEquals("", DeviceUtils.digestHexWithCharset("abc"));
        assertEquals("", DeviceUtils.readFileValues());
        assertTrue(DeviceUtils.isEnvironmentAllowed(app));
        String info = DeviceUtils.buildDeviceInfo(app, "tail");
        // The info string begins with the release, the SDK level and the model run together. It
        // ends with the given tail, then "1", then the screen size string.
        assertTrue(info, info.startsWith(Build.VERSION.RELEASE + Build.VERSION.SDK_INT + Build.MODEL));
        assertTrue(info, info.endsWith("tail1" + size));
    }

    @Test
    public void permissionsAndStickyStatus() {
        // The shadow's package info is edited in place so the app requests INTERNET with the
        // granted flag. The two arrays line up index by index.
        PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.requestedPermissions = new String[] {"android.permission.INTERNET"};
        pi.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        assertTrue(DeviceUtils.hasPermission(app, "android.permission.INTERNET"));
        assertFalse(DeviceUtils.hasPermission(app, ""));
        // Names that are not granted come back in input order; the granted INTERNET is the only
        // one dropped.
        assertEquals(Arrays.asList("a", "b", "c"), DeviceUtils.filterMissingPermissions(app,
                new String[] {"a", "android.permission.INTERNET", "b", "c"}));
        // With no sticky broadcast the value is -1. A sticky intent with 5 reads as 5, and
        // replacing it with one carrying 3 reads as -1.
        assertEquals(-1, DeviceUtils.getStickyStatusValue(app));
        app.sendStickyBroadcast(new Intent("").putExtra("", 5));
        assertEquals(5, DeviceUtils.getStickyStatusValue(app));
        app.sendStickyBroadcast(new Intent("").putExtra("", 3));
        assertEquals(-1, DeviceUtils.getStickyStatusValue(app));
    }

    @Test
    public void configuredValueAndPayloads() throws Exception {
        // Before any session is saved the value is empty; after saveSessionDetails it is the
        // stored app key.
        assertEquals("", DeviceUtils.resolveConfiguredValue(app));
        DataStore.saveSessionDetails(app, 7L, "name", "app-key", "app-key");
        assertEquals("app-key", DeviceUtils.resolveConfiguredValue(app));
        // Blank content or an empty array gives no payload at all.
        assertNull(DeviceUtils.buildPayload("t", ""));
        assertNull(DeviceUtils.buildPayloadArray("t", new JSONArray()));
        // the three blank keys share one slot: the uid, put last, is what stays
        JSONObject payload = DeviceUtils.buildPayloadArray("t", new JSONArray().put(1));
        assertEquals(1, payload.length());
        assertEquals(DataStore.getUid(app), payload.getLong(""));
        // A payload with content also ends up with a single key.
        assertEquals(1, DeviceUtils.buildPayload("t", "x").length());
    }
}
