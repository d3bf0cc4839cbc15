/*
 * Moves the session-end step onto the tracker's executor for a page pause; activity pauses and
 * explicit saves use the same call.
 */
package cn.jiguang.sdk.session;

import android.content.Context;

/** Records the session's end when a page pauses. Runs on the tracker's executor. */
final class StopPageTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    StopPageTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processSessionEnd(tracker, context);
    }
}
