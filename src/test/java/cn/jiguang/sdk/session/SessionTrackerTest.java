/*
 * Drives the SessionTracker singleton through activity and page resume and pause callbacks,
 * waiting on its executor after each step. It checks the page records, the end time stored in
 * SessionPrefs and the session cache. An application context or null must change nothing. The
 * tracker and its records persist across tests, so counts are compared with the size taken at the
 * start of each test.
 */
package cn.jiguang.sdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cn.jiguang.sdk.prefs.SessionPrefs;
import cn.jiguang.store.DataStore;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Session tracking; its keys and file name are blank, so prefs and cache entries share one key. */
@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    private Context app;
    /**
     * The singleton keeps state between tests, which is why counts are relative.
     */
    private final SessionTracker tracker = SessionTracker.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataStore.init(app);
    }

    /**
     * Reads the tracker's private executor by reflection. Waiting for an empty task lets tasks
     * queued before it finish first.
     */
    private void drain() throws Exception {
        Field f = SessionTracker.class.getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(tracker)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void activityAndPageSessionsRunTheirTasks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int pages = tracker.pageRecords.size();
        tracker.onActivityResume(activity);
        drain();
        // no session in DataStore (uid and app key share one blank key): the start stops there
        assertFalse(DataStore.hasSession(activity));
        assertFalse(tracker.newSession);
        // The -1 default coming back shows resume stored nothing under the blank key.
        assertEquals(-1L, SessionPrefs.getInstance().getLong(app, "", -1L));
        tracker.onActivityPause(activity);
        drain();
        // Pause adds one record named after the activity class, with a stay time of zero or more.
        // It also clears firstLoad and stores endTime in the prefs.
        assertEquals(pages + 1, tracker.pageRecords.size());
        PageRecord last = tracker.pageRecords.get(pages);
        assertEquals(Activity.class.getName(), last.pageName);
        assertTrue(last.stayTime >= 0);
        assertFalse(tracker.firstLoad);
        assertEquals(tracker.endTime, SessionPrefs.getInstance().getLong(app, "", -1L));
        // every field went under the blank key: the last, a UUID's second character, is left
        JSONObject cache = tracker.sessionCache;
        assertEquals(1, cache.length());
        assertEquals(1, cache.getString("").length());
        // The "page" resume and pause add one record, and "p2" resumed then saved adds another,
        // three in all with "p2" last. The cache stays the same object.
        tracker.onPageResume(activity, "page");
        tracker.onPagePause(activity, "page");
        tracker.onPageResume(activity, "p2");
        tracker.saveSession(activity);
        drain();
        assertEquals(pages + 3, tracker.pageRecords.size());
        assertEquals("p2", tracker.pageRecords.get(pages + 2).pageName);
        assertSame(cache, tracker.sessionCache);
        assertEquals(tracker.endTime, SessionPrefs.getInstance().getLong(app, "", -1L));
    }

    @Test
    public void applicationContextIsRefused() throws Exception {
        int pages = tracker.pageRecords.size();
        long start = tracker.startTime;
        // An application context is not an Activity, so neither call changes startTime, the
        // records or the prefs; a null pause is ignored as well.
        tracker.onActivityResume(app);
        tracker.onActivityPause(app);
        tracker.onActivityPause(null);
        drain();
        assertEquals(start, tracker.startTime);
        assertEquals(pages, tracker.pageRecords.size());
        assertEquals(-1L, SessionPrefs.getInstance().getLong(app, "", -1L));
    }
}
