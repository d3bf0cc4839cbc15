/*
 * connectTime is one value for the whole process, shared by all instances; cancelled belongs to
 * each instance and, once set, is never cleared.
 */
package cn.jiguang.core.connection;

import java.util.concurrent.atomic.AtomicLong;

/** The state of the connection to the push server. */
public class ConnectContext {
    /** When the connection was made, 0 while there is none. */
    public static final AtomicLong connectTime = new AtomicLong(0L);

    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
