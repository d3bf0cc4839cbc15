/*
 * Exercises crash capture under Robolectric. It covers installing the handler as the thread
 * default, switching capture on and off together with the flag in DataStore, passing every crash
 * on to the earlier default handler, and cleaning the cache. A ContextWrapper records each file
 * call, which is how the test tells whether a crash was recorded.
 */
package cn.jiguang.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import cn.jiguang.store.DataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash capture; the crash file's name is blank, so it is the files directory itself. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with DataStore initialised on the sandbox application, because the
        // handler's enabled state is checked against DataStore.getFlag.
        DataStore.init(app);
    }

    private static Throwable crashOnThread(RuntimeException ex) throws InterruptedException {
        // The uncaught exception reaches the default handler on this new thread, and join waits up
        // to 10 seconds for that. The same exception is returned so the test can compare it by
        // identity.
        Thread t = new Thread(() -> {
            throw ex;
        });
        t.start();
        t.join(10000);
        return ex;
    }

    @Test
    public void uncaughtCrashIsRecordedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        List<String> files = new ArrayList<>();
        Context ctx = new ContextWrapper(app) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                files.add("in:" + name);
                return super.openFileInput(name);
            }

            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                files.add("out:" + name);
                return super.openFileOutput(name, mode);
            }
        };
        // Becomes the default before install, so it is the handler that CrashHandler passes
        // crashes on to; seen collects what it receives.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        CrashHandler handler = CrashHandler.getInstance();
        // forget a handler kept by an earlier install in this sandbox
        Field kept = CrashHandler.class.getDeclaredField("defaultHandler");
        kept.setAccessible(true);
        kept.set(handler, null);
        try {
            handler.install(ctx);
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
            handler.disable(ctx);
            assertFalse(handler.enabled || DataStore.getFlag());
            Throwable off = crashOnThread(new IllegalStateException("off"));
            // While capture is disabled no file is opened, yet the crash still reaches seen.
            assertTrue(files.isEmpty());
            handler.enable(ctx);
            assertTrue(handler.enabled && DataStore.getFlag());
            Throwable on = crashOnThread(new IllegalStateException("on"));
            // records read, written, then read again by UploadThread for the report; the blank name fails each
            assertEquals(Arrays.asList("in:", "out:", "in:"), files);
            // Both crashes, the disabled one and the enabled one, are handed on in order.
            assertEquals(Arrays.asList(off, on), seen);
            // Nothing was stored under the blank name, so there is no report to build.
            assertNull(CrashHandler.buildReport(ctx));
        } finally {
            // Restores the earlier default handler, so it does not leak into other tests in the
            // sandbox.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void handleActionReportsNothingAndClearCacheLeavesBusyDirectory() throws Exception {
        CrashHandler.handleAction(app, null, "a");
        CrashHandler.handleAction(app, "", "a");
        CrashHandler.handleAction(null, "crash", "a");
        // None of these calls may throw: a null action, an empty action, a null context and a real
        // action each return quietly.
        CrashHandler.handleAction(app, "crash", "a");
        // no session (blank keys) and no records: nothing to report
        assertNull(CrashHandler.buildReport(app));
        CrashHandler.clearCache(null);
        File f = new File(app.getFilesDir(), "keep");
        assertTrue(f.createNewFile());
        // A files directory that still holds a file is left in place, and so is the file.
        CrashHandler.clearCache(app);
        assertTrue(f.exists());
        f.delete();
        CrashHandler.clearCache(app);
        // Once the directory is empty, clearCache deletes the files directory itself, because the
        // blank crash file name resolves to it.
        assertFalse(f.getParentFile().exists());
    }
}
