/*
 * Checks DeviceUtils' push helpers against the Robolectric application. The requirement check
 * updates AppHolder and also depends on DeviceSession's push flag. Notification and broadcast
 * sending are checked, along with the alarm helpers and the wake-lock helpers that share
 * WakeLockHolder. Shared static state that a test changes is restored within that test.
 */
package cn.jiguang.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cn.jiguang.core.AppHolder;
import cn.jiguang.core.thread.WakeLockHolder;
import cn.jiguang.register.DeviceSession;
import cn.jiguang.store.DataStore;
import cn.jpush.android.service.AlarmReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushComponentsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataStore.init(app);
    }

    @Test
    public void pushComponentChecks() {
        assertTrue(DeviceUtils.isPushServiceRegistered(app));
        // The flag is cleared first so the assertion after the check shows that
        // checkPushRequirements sets it itself.
        AppHolder.pushServiceRunning = false;
        // the service is found and runs in the app's process; the blank action finds no service
        assertFalse(DeviceUtils.checkPushRequirements(app));
        assertTrue(AppHolder.pushServiceRunning);
        // Push is turned off on the DeviceSession singleton and turned back on in finally, so
        // other tests see it on.
        DeviceSession.getInstance().setPushEnabled(false);
        try {
            // the blank required permission is never granted
            assertFalse(DeviceUtils.checkPushRequirements(app));
        } finally {
            DeviceSession.getInstance().setPushEnabled(true);
        }
        // Unregistering must complete without throwing.
        DeviceUtils.unregisterPushReceiver(app);
    }

    @Test
    public void notificationsAndBroadcasts() {
        // The saved app key is what sendBroadcastWithValue later puts under the blank extra name.
        DataStore.saveSessionDetails(app, 7L, "name", "app-key", "app-key");
        // no signature matches the blank subject: no notification, no broadcast
        DeviceUtils.sendNotification(app, "msg", 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // A null extras bundle sends no broadcast.
        DeviceUtils.sendBroadcastWithExtras(app, "act.one", null);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // Exactly one intent goes out. It has the given action, the package name as a category,
        // the key/value extra and the app key.
        DeviceUtils.sendBroadcastWithValue(app, "act.two", "k", "v");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("act.two", intent.getAction());
        assertTrue(intent.hasCategory(app.getPackageName()));
        assertEquals("v", intent.getStringExtra("k"));
        assertEquals("app-key", intent.getStringExtra(""));
    }

    @Test
    public void alarmAndWakeLock() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the blank service name gives no alarm manager: nothing is set, nothing thrown
        DeviceUtils.scheduleAlarm(app);
        // The receiver must cope with an intent that has no action.
        new AlarmReceiver().onReceive(app, new Intent());
        DeviceUtils.cancelAlarm(app);
        // After scheduling, receiving and cancelling, no alarm is pending.
        assertNull(shadowOf(am).getNextScheduledAlarm());
        // The holder is emptied first so the assertion shows acquireWakeLock leaves it empty.
        WakeLockHolder.getInstance().setWakeLock(null);
        DeviceUtils.acquireWakeLock(app);
        assertNull(WakeLockHolder.getInstance().getWakeLock());
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A real partial wake lock is acquired and put in the holder, so releaseWakeLock has a
        // held lock to release.
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "t");
        lock.acquire();
        WakeLockHolder.getInstance().setWakeLock(lock);
        DeviceUtils.releaseWakeLock();
        assertFalse(lock.isHeld());
        // A second release, with the lock no longer held, must not throw.
        DeviceUtils.releaseWakeLock();
    }
}
