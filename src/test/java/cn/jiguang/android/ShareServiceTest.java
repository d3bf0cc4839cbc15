/*
 * Checks the share service end to end under Robolectric. It covers a proxy over PushService's
 * binder reaching the providers, DataStore's readiness check through the bound service, and
 * ShareValues surviving a Parcel round trip with each value's type kept.
 */
package cn.jiguang.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import cn.jiguang.core.connection.ConnectContext;
import cn.jiguang.device.provider.ServiceHolder;
import cn.jiguang.store.DataStore;
import cn.jpush.android.service.PushService;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private IBinder pushBinder() {
        return Robolectric.setupService(PushService.class).onBind(new Intent(app, PushService.class));
    }

    @Test
    public void proxyOverStubReachesTheProviders() throws Exception {
        DataStore.init(app);
        IShareService proxy = new ShareServiceProxy(pushBinder());
        // The empty name selects a provider that writes into DataStore, as the later DataStore.get
        // check confirms.
        assertTrue(proxy.storeValues("", new ShareValues().put("n", 5L).putString("s", "v"), true, 3));
        // The fetch sends defaults. n comes back as the stored 5, s keeps its int default 1
        // because it was stored as text, and m was never stored so it keeps d.
        ShareValues got = proxy.fetchValues("", new ShareValues().put("n", 0L).put("s", 1).putString("m", "d"), 3);
        assertEquals(5L, got.get("n"));
        assertEquals(1, got.get("s"));
        assertEquals("d", got.get("m"));
        assertEquals(5L, DataStore.get(app, "n", 0L).longValue());
        // An unknown provider name gives null on fetch and false on store.
        assertNull(proxy.fetchValues("other", new ShareValues(), 3));
        assertFalse(proxy.storeValues("other", new ShareValues().put("n", 1L), true, 3));
    }

    @Test
    public void isServiceReadyAnswersFromTheBoundPushService() {
        IBinder binder = pushBinder();
        // Makes bindService for PushService hand back this binder, so DataStore.init connects
        // through it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), binder);
        DataStore.init(app);
        // Runs the queued main-looper work, so the bind callback has been delivered before
        // ServiceHolder is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(binder, ServiceHolder.get().asBinder());
        ConnectContext.connectTime.set(0L);
        assertFalse(DataStore.isServiceReady());
        ConnectContext.connectTime.set(1L);
        assertTrue(DataStore.isServiceReady());
        // Resets the shared static, so a ready state does not leak into other tests.
        ConnectContext.connectTime.set(0L);
        assertTrue(DataStore.setToken(app, "t"));
        assertEquals("t", DataStore.getToken(app));
    }

    @Test
    public void valuesParcelWithTheirTypes() {
        HashSet<String> set = new HashSet<>();
        set.add("a");
        ShareValues in = new ShareValues().put("s", "x").put("i", 1).put("b", true).put("l", 1L)
                .put("f", 1.5f).put("h", set).put("n", null);
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        p.setDataPosition(0);
        ShareValues out = ShareValues.CREATOR.createFromParcel(p);
        p.recycle();
        // All seven entries survive, the null one included.
        assertEquals(7, out.size());
        for (String key : in.keys()) {
            assertEquals(in.get(key), out.get(key));
        }
        // The loop's equality check would already fail if 1 came back as a Long, since an Integer
        // never equals a Long; these asserts name the types outright.
        assertEquals(Integer.class, out.get("i").getClass());
        assertEquals(Long.class, out.get("l").getClass());
    }
}
