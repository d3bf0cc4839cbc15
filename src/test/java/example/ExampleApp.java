/*
 * Runs as a test: sets DataStore and the crash handler up on the Robolectric application. It then
 * prints a stored string, the device id twice, whether the push service is registered and the hex
 * digest of "abc".
 */
package example;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import cn.jiguang.applist.CrashHandler;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.store.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's example: an app sets the library up and uses a few of its features (Robolectric is the Android host). */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // DataStore.init comes first so the put and get below have a store to use.
        DataStore.init(app);
        CrashHandler.getInstance().install(app);

        DataStore.put(app, "greeting", "hello");
        System.out.println("stored value:        " + DataStore.get(app, "greeting", ""));
        System.out.println("device id:           " + DeviceUtils.resolveDeviceId(app));
        System.out.println("same id next time:   " + DeviceUtils.resolveDeviceId(app));
        System.out.println("push service:        " + DeviceUtils.isPushServiceRegistered(app));
        System.out.println("digest of \"abc\":     " + DeviceUtils.digestHex("abc"));
    }
}
