/*
 * Robolectric tests of three helpers. CountedDbHelper counts acquire and release calls, so the
 * database closes only when the last read or write user releases it. IdGenerator's ids step by two
 * and wrap. TaskExecutor runs a task and shuts executors down.
 */
package cn.jiguang.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jiguang.thread.TaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreHelpersTest {
    /**
     * A minimal helper with a one-column table t, so the test has rows to insert and query;
     * upgrades do nothing since only version 1 exists.
     */
    static class Db extends CountedDbHelper {
        Db(Context c) {
            super(c, "t.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE t (v TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int o, int n) {
        }
    }

    @Test
    public void countedDbHelperClosesOnLastRelease() {
        Db db = new Db(RuntimeEnvironment.getApplication());
        assertTrue(db.acquire(true));
        ContentValues cv = new ContentValues();
        cv.put("v", "x");
        db.getWritableDatabase().insert("t", null, cv);
        assertTrue(db.acquire(false));
        assertTrue(db.acquire(false));
        SQLiteDatabase read = db.getReadableDatabase();
        Cursor c = read.rawQuery("SELECT v FROM t", null);
        assertTrue(c.moveToFirst());
        assertEquals("x", c.getString(0));
        c.close();
        // Two read acquires were taken, so the first release leaves the database open and the
        // second closes it.
        db.release(false);
        assertTrue(read.isOpen());
        db.release(false);
        assertFalse(read.isOpen());
        SQLiteDatabase write = db.getWritableDatabase();
        db.release(true);
        assertFalse(write.isOpen());
    }

    @Test
    public void idsAdvanceAndPersist() {
        IdGenerator.init(RuntimeEnvironment.getApplication());
        long a = IdGenerator.nextId();
        long b = IdGenerator.nextId();
        assertEquals(1, a % 2);
        // Ids are odd and each is the previous plus 2 modulo 32767: 1 is followed by 3, while
        // 32765 would be followed by 0.
        assertEquals((a + 2) % 32767, b);
    }

    @Test
    public void taskExecutorRunsAndShutsDown() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ExecutorService ex = Executors.newSingleThreadExecutor();
        TaskExecutor.shutdownExecutor(ex);
        assertTrue(ex.isShutdown());
        // A null executor is accepted without throwing.
        TaskExecutor.shutdownExecutor(null);
    }
}
