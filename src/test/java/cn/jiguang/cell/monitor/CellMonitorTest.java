/*
 * Checks that CellMonitor always reports back through the callback given to its constructor, even
 * when no cell data can be collected. The cache stays null through clear and stop, and a null
 * callback is accepted without any call.
 */
package cn.jiguang.cell.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CellMonitorTest {
    @Test
    public void collectCellsCallsTheCallersCallback() {
        Context app = RuntimeEnvironment.getApplication();
        AtomicInteger calls = new AtomicInteger();
        // The method reference counts the callback calls. The second monitor's check at the end
        // relies on the same counter.
        CellMonitor monitor = new CellMonitor(app, calls::incrementAndGet);
        // the blank service name gives no telephony manager: no cell location, the caller is told at once
        monitor.collectCells();
        assertEquals(1, calls.get());
        assertNull(monitor.getCachedCells());
        monitor.clearCache();
        monitor.stopListening();
        assertNull(monitor.getCachedCells());
        // A monitor built with a null callback must not throw and must not touch the counter, so
        // the count stays at 1.
        new CellMonitor(app, null).collectCells();
        assertEquals(1, calls.get());
    }
}
