/*
 * Exercises the report pipeline in ReportCache. sendSync needs a context, data and a uid before it
 * reaches HttpReporter. reportData and sendAsync queue work on a static executor and append to the
 * static in-memory cache. writeCache, readCache, trimCache, clear and dropSentBatch manage cached
 * batches, and the signing, id, URL and Base64 helpers are checked too. setUp nulls the static
 * cache so each test starts from nothing.
 */
package cn.jiguang.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jiguang.store.DataStore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The report pipeline with its blank string table: file name, charset and host are "". */
@RunWith(RobolectricTestRunner.class)
public class ReportCacheTest {
    private Context app;
    /**
     * 99 marks that the callback has not run yet; each call's result overwrites it.
     */
    private final int[] result = {99};

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataStore.init(app);
        ReportCache.cache = null;
    }

    private static JSONArray arr(String... names) throws Exception {
        JSONArray a = new JSONArray();
        for (String n : names) {
            a.put(new JSONObject().put("n", n));
        }
        return a;
    }

    /**
     * Any log under HttpReporter's tag shows sendSync got as far as the HTTP step.
     */
    private boolean reachedHttpReporter() {
        return !ShadowLog.getLogsForTag("HttpReporter").isEmpty();
    }

    @Test
    public void sendSyncStopsWithoutUidElseReachesHttpReporter() throws Exception {
        // A null context, an empty array and a missing uid each report -1 without reaching
        // HttpReporter. No device id is resolved on these early exits.
        ReportCache.sendSync(null, arr("a"), r -> result[0] = r);
        assertEquals(-1, result[0]);
        result[0] = 99;
        ReportCache.sendSync(app, new JSONArray(), r -> result[0] = r);
        assertEquals(-1, result[0]);
        result[0] = 99;
        ReportCache.sendSync(app, arr("a"), r -> result[0] = r);
        assertEquals(-1, result[0]);
        assertEquals("", DataStore.getDeviceId(app));
        assertFalse(reachedHttpReporter());
        // the blank keys share one slot: a stored long is the uid
        DataStore.setLastTime(app, 7L);
        assertEquals(7L, DataStore.getUid(app));
        result[0] = 99;
        // With a uid stored, the call reaches HttpReporter and a device id is resolved and stored,
        // yet the result is still -1.
        ReportCache.sendSync(app, arr("a"), r -> result[0] = r);
        assertEquals(-1, result[0]);
        assertTrue(reachedHttpReporter());
        assertFalse(DataStore.getDeviceId(app).isEmpty());
        // buildUrl gives "": no valid address
        assertEquals(HttpReporter.NO_URL, HttpReporter.send(app, new JSONObject(), true));
    }

    @Test
    public void reportDataRunsReportTaskOfflineIntoHeldCache() throws Exception {
        // With nothing held, the queued task leaves the cache null.
        ReportCache.reportData(app, arr("a"));
        drain();
        assertNull(ReportCache.cache);
        JSONObject held = new JSONObject().put("", arr("x"));
        ReportCache.cache = held;
        // With a cache held, the entries are appended to that same array: one held entry plus "a"
        // and "b" makes three, with "b" last. sendAsync with a null context or an empty array adds
        // nothing.
        ReportCache.reportData(app, arr("a", "b"));
        ReportCache.sendAsync(null, arr("c"), "");
        ReportCache.sendAsync(app, new JSONArray(), "");
        drain();
        assertSame(held, ReportCache.cache);
        assertEquals(3, held.getJSONArray("").length());
        assertEquals("b", held.getJSONArray("").getJSONObject(2).getString("n"));
    }

    /**
     * Reads the private static executor by reflection. Waiting up to ten seconds for an empty task
     * lets tasks queued before it finish first.
     */
    private static void drain() throws Exception {
        Field f = ReportCache.class.getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void cacheFilesTrimAndClear() throws Exception {
        JSONObject obj = new JSONObject().put("k", 1);
        // An empty name or a null context fails before any file is created.
        assertFalse(ReportCache.writeCache(app, "", obj));
        assertFalse(ReportCache.writeCache(null, "r", obj));
        // the blank charset fails after the file is opened: it is left empty
        assertFalse(ReportCache.writeCache(app, "r", obj));
        assertEquals(0, new File(app.getFilesDir(), "r").length());
        assertNull(ReportCache.readCache(app, "r"));
        // A missing file, a null context and an empty name all read back as null.
        assertNull(ReportCache.readCache(app, "missing"));
        assertNull(ReportCache.readCache(null, "r"));
        assertNull(ReportCache.readCache(app, ""));
        ReportCache.cache = obj;
        // A limit of 1024 keeps the held object; a limit of 200 * 1024 sets it to null.
        ReportCache.trimCache(app, 1024);
        assertSame(obj, ReportCache.cache);
        ReportCache.trimCache(app, 200 * 1024);
        assertNull(ReportCache.cache);
        ReportCache.cache = obj;
        // clear also drops the in-memory cache, not only the files.
        ReportCache.clear(app);
        assertNull(ReportCache.cache);
    }

    @Test
    public void dropSentBatchKeepsTheOtherBatches() throws Exception {
        JSONArray b1 = arr("a"), b2 = arr("b", "c");
        ArrayList<JSONArray> left = new ArrayList<>(Arrays.asList(b1, b2));
        JSONObject json = new JSONObject();
        // The sent batch leaves the list, and the cache becomes the remaining batches under the
        // blank key. When the last batch goes, the cache is set to null.
        ReportCache.dropSentBatch(app, json, b1, left);
        assertEquals(1, left.size());
        assertSame(json, ReportCache.cache);
        assertEquals(b2.toString(), json.getJSONArray("").toString());
        ReportCache.dropSentBatch(app, json, b2, left);
        assertNull(ReportCache.cache);
    }

    @Test
    public void signingIdsAndUrls() {
        // Empty input gives no signature, and without a uid there is no unique id.
        assertNull(ReportCache.getSignedString("", 0));
        assertNull(ReportCache.getUniqueId());
        DataStore.setLastTime(app, 7L);
        // the digest's algorithm name is blank: no signature, no id
        assertNull(ReportCache.getSignedString("x", 0));
        assertNull(ReportCache.getUniqueId());
        // setUrl returns its argument and remembers it. isSameUrl then matches only that exact
        // string, not another one or "".
        assertEquals("", ReportCache.setUrl(""));
        assertEquals("host", ReportCache.setUrl("host"));
        assertTrue(ReportCache.isSameUrl("host"));
        assertFalse(ReportCache.isSameUrl("other") || ReportCache.isSameUrl(""));
        // buildUrl gives "", and buildUrlWithPath returns the path by itself.
        assertEquals("", ReportCache.buildUrl(0));
        assertEquals("/p", ReportCache.buildUrlWithPath("/p"));
        // Base64 of "ab" is "YWI="; null in gives null out.
        assertEquals("YWI=", ReportCache.base64Encode("ab"));
        assertNull(ReportCache.base64Encode(null));
    }
}
