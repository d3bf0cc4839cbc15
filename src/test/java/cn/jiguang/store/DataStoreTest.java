/*
 * Robolectric tests of DataStore and PreferenceHelper that write values through the static API on
 * the test application's context and read them back. Tests re-run init, or null the static
 * instance field by reflection, to check what survives a new store. They also check which reads
 * fall back to their defaults and what clear removes. The PreferenceHelper test checks each getter
 * before and after its setter.
 */
package cn.jiguang.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jiguang.android.ShareValues;
import cn.jiguang.core.connection.ChannelType;
import cn.jiguang.core.store.DeviceIdentity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private Context app;

    @Before
    public void setUp() {
        // Runs before every test, so a test that nulled the instance field does not leave the next
        // one without a store.
        app = RuntimeEnvironment.getApplication();
        DataStore.init(app);
    }

    @Test
    public void settingsStoreKeepsValuesAcrossInstances() {
        DataStore.put(app, "k", 5);
        DataStore.put(app, "s", "text");
        DataStore.setState(app, ChannelType.a);
        DataStore.saveSessionDetails(app, 42L, "name", "key", "token");
        // Calling init again before reading shows the values outlive the store instance they were
        // written through.
        DataStore.init(app);
        assertEquals(5, DataStore.get(app, "k", 0).intValue());
        assertEquals("text", DataStore.get(app, "s", ""));
        // the blank keys: the state and the session's entries share one slot, the last written wins
        assertEquals("token", DataStore.getToken(app));
        assertEquals("token", DataStore.getAppKey(app));
        // With the shared slot holding the string written last, the uid read gives 0 and no
        // session is reported, even though uid 42 was saved.
        assertEquals(0L, DataStore.getUid(app));
        assertFalse(DataStore.hasSession(app));
        // filterValues replaces the 0 given for "k" with the stored 5.
        assertEquals(5, DataStore.filterValues(app, new ShareValues().put("k", 0)).get("k"));
    }

    @Test
    public void valuesOfAnotherTypeGiveTheDefault() throws Exception {
        DataStore.put(app, "k", 5);
        // The stored 5 is an Integer: a long or String default gives the default back, and only an
        // Integer default reads the 5.
        assertEquals(7L, DataStore.get(app, "k", 7L).longValue());
        assertEquals("d", DataStore.get(app, "k", "d"));
        assertEquals(5, DataStore.get(app, "k", 0).intValue());
        DataStore.saveSession(app, 9L, null);
        assertEquals(-1L, DataStore.getLastTime(app));
        DataStore.setLastTime(app, 9L);
        // getUid reads the value setLastTime wrote, while the earlier saveSession left the last
        // time at -1.
        assertEquals(9L, DataStore.getUid(app));
        assertEquals(0, DataStore.getCounter());
        DataStore.setCounter(app, 3);
        assertEquals(3, DataStore.getCounter());
        // with no store yet, a call without a context starts one from the app's context
        Field store = DataStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        assertEquals(3, DataStore.getCounter());
        assertEquals(0L, DataStore.getUid(app));
        DataStore.putString(app, "p", "v");
        assertEquals("v", DataStore.get(app, "p", ""));
    }

    @Test
    public void clearLeavesNoRegistrationNorDeviceId() {
        DataStore.setDeviceId(app, "dev");
        assertEquals("dev", DataStore.getDeviceId(app));
        assertEquals("dev", PreferenceHelper.getStoredValue(" "));
        DataStore.saveSessionDetails(app, 42L, "n", "key", null);
        DataStore.clear(app);
        assertEquals("", DataStore.getDeviceId(app));
        assertEquals(0L, DataStore.getUid(app));
        assertEquals("", DataStore.getAppKey(app));
        // The raw preference for " " no longer holds "dev"; the read gives " " back.
        assertEquals(" ", PreferenceHelper.getStoredValue(" "));
    }

    @Test
    public void preferenceGettersReadWhatSettersStored() {
        assertEquals(290L, PreferenceHelper.getAlarmIntervalSeconds());
        PreferenceHelper.setNextHeartbeat(30000L);
        // The heartbeat is given in milliseconds and read back in seconds: 30000 / 1000 = 30,
        // replacing the 290 seen before any was set.
        assertEquals(30L, PreferenceHelper.getAlarmIntervalSeconds());
        assertTrue(PreferenceHelper.getDeviceIdentity().isEmpty());
        PreferenceHelper.setDeviceIdentity(new DeviceIdentity("i", null, "m"));
        assertEquals("m", PreferenceHelper.getDeviceIdentity().getMac());
        assertTrue(PreferenceHelper.isRegistered());
        PreferenceHelper.disableRetry();
        // disableRetry makes isRegistered false and clearRetry makes it true again.
        assertFalse(PreferenceHelper.isRegistered());
        PreferenceHelper.clearRetry();
        assertTrue(PreferenceHelper.isRegistered());
        PreferenceHelper.saveServer("h", 7);
        assertEquals("h", PreferenceHelper.getSavedHost());
        assertEquals(7, PreferenceHelper.getSavedPort());
    }
}
