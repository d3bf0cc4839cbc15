/*
 * Moves the session-end step onto the tracker's executor for an activity pause, through the same
 * processSessionEnd that page pauses use.
 */
package cn.jiguang.sdk.session;

import android.content.Context;

/** Records the session's end when an activity pauses. Runs on the tracker's executor. */
final class StopSessionTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    StopSessionTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processSessionEnd(tracker, context);
    }
}
