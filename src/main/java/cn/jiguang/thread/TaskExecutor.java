/*
 * Holds one process-wide executor, created when the class is first loaded, that runs each
 * submitted Runnable on a single worker thread in submission order. execute replaces that worker
 * with a fresh one whenever it finds it shut down, so work can still be submitted later.
 * shutdownExecutor is a static helper that may be given any ExecutorService: it stops it in two
 * time-bounded steps and logs each stage.
 */
package cn.jiguang.thread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.jiguang.log.Logger;

public final class TaskExecutor {
    private static final String[] strings;
    private static TaskExecutor     instance;
    private ArrayList<WeakReference<ScheduledFuture<?>>> futures;
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;
    private long keepAliveSeconds;

    static {
        String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;
        // Built eagerly during class initialization, so getInstance never returns null and needs
        // no locking of its own.
        instance = new TaskExecutor();
    }

    private TaskExecutor() {
        this.futures = new ArrayList<>();
        // A single-thread executor means tasks given to execute never run at the same time as each
        // other.
        this.executor = Executors.newSingleThreadExecutor();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.keepAliveSeconds = 5L;
    }

    // XOR-decodes an obfuscated literal with a rolling five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * A null service only logs a warning and returns; nothing is thrown.
     */
    public static void shutdownExecutor(ExecutorService executorService) {
        Logger.debug(strings[5], strings[1]);
        if (executorService == null) {
            Logger.warn(strings[5], strings[4]);
        } else {
            try {
                // shutdown lets queued tasks finish; if they need more than 100 ms, shutdownNow
                // interrupts running tasks and drops queued ones, then waits another 100 ms, so
                // the call blocks for about 200 ms at most.
                executorService.shutdown();
                if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                    executorService.shutdownNow();
                    if (!executorService.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                        Logger.debug(strings[5], strings[3]);
                    }
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                Logger.debug(strings[5], strings[0]);
                // Restoring the interrupt flag lets the caller still see that its thread was
                // interrupted during the wait.
                Thread.currentThread().interrupt();
            }

            Logger.debug(strings[5], strings[2]);
        }

    }

    public final void execute(Runnable runnable) {
        // A shut-down executor would reject every task, so it is replaced before submitting.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }

        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            Logger.error(strings[5], new StringBuilder(strings[6]).append(e).toString());
        }

    }
}
