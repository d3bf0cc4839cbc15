/*
 * Follows the device id through DeviceUtils, DataStore and PreferenceHelper. The first resolve
 * generates and stores an id, a second resolve finds it stored, and saveDeviceId overrides it.
 * resetState clears it, so the next resolve yields a different id. checkDeviceChange compares the
 * recorded DeviceIdentity with the current device and empties the stored id when the device counts
 * as changed.
 */
package cn.jiguang.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jiguang.core.store.DeviceIdentity;
import cn.jiguang.store.DataStore;
import cn.jiguang.store.PreferenceHelper;
import cn.jiguang.thread.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataStore.init(app);
    }

    @Test
    public void deviceIdIsResolvedStoredAndFoundAgain() {
        // A fresh store has nothing to find, so an id is generated. sourceType then holds the
        // matching SourceType constant minus one.
        String id = DeviceUtils.resolveDeviceId(app);
        assertTrue(StringUtils.isValid(id));
        assertEquals(SourceType.GENERATED - 1, DeviceUtils.sourceType);
        assertEquals(id, DataStore.getDeviceId(app));
        assertEquals(id, DeviceUtils.resolveDeviceId(app));
        assertEquals(SourceType.STORED - 1, DeviceUtils.sourceType);
        // A saved id wins on the next resolve.
        DeviceUtils.saveDeviceId(app, "saved-id-0001");
        assertEquals("saved-id-0001", DeviceUtils.resolveDeviceId(app));
        // every id starts with the blank blocked prefixes: none is valid, so none is kept
        assertEquals("", DeviceUtils.getOrCreateDeviceId(app));
        assertEquals("", PreferenceHelper.getDeviceId(app));
        // After the reset DataStore's id is empty but the preference identity is not. The next
        // resolve produces an id other than the saved one.
        DeviceUtils.resetState(app);
        assertEquals("", DataStore.getDeviceId(app));
        assertFalse(PreferenceHelper.getDeviceIdentity().isEmpty());
        assertNotEquals("saved-id-0001", DeviceUtils.resolveDeviceId(app));
    }

    @Test
    public void checkDeviceChangeTellsChangedFromUnchanged() {
        // With no identity recorded, the check keeps the id. It still keeps it after DeviceInfo is
        // reset.
        DataStore.setDeviceId(app, "kept-id-0001");
        DeviceUtils.checkDeviceChange(app);
        assertEquals("nothing recorded yet", "kept-id-0001", DataStore.getDeviceId(app));
        DeviceInfo.getInstance().reset(app);
        DeviceUtils.checkDeviceChange(app);
        assertEquals("kept-id-0001", DataStore.getDeviceId(app));
        // The recorded secure setting "old-android-id" differs from the current one, so the id is
        // cleared. The record is rewritten with the current secure setting, read back as " ".
        PreferenceHelper.setDeviceIdentity(new DeviceIdentity("", "old-android-id", " "));
        DeviceUtils.checkDeviceChange(app);
        assertEquals("", DataStore.getDeviceId(app));
        assertEquals(" ", PreferenceHelper.getDeviceIdentity().getSecureSetting());
    }

    @Test
    public void deviceChangeRules() {
        // A non-empty imei keeps the id whatever the rest says. With an empty imei, a secure
        // setting of " " and no mac, the id is kept. A recorded mac, or a secure setting of
        // "other", counts as a change.
        String[][] cases = {
                // imei, secure setting, mac recorded; whether the device counts as changed
                {"356938035643809", " ", " ", "false"},
                {"", " ", "", "false"},
                {"", " ", "aa:bb:cc:dd:ee:ff", "true"},
                {"", "other", "", "true"},
        };
        for (String[] c : cases) {
            // Each case restores the id first, because a changed case empties it and would affect
            // the next one.
            DataStore.setDeviceId(app, "kept-id-0001");
            PreferenceHelper.setDeviceIdentity(new DeviceIdentity(c[0], c[1], c[2]));
            DeviceUtils.checkDeviceChange(app);
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], Boolean.parseBoolean(c[3]),
                    DataStore.getDeviceId(app).isEmpty());
        }
    }
}
