/*
 * Moves the session-end step onto the tracker's executor; StopPageTask and StopSessionTask run
 * this same step for pauses.
 */
package cn.jiguang.sdk.session;

import android.content.Context;

/** Saves the session when the app asks for it. Runs on the tracker's executor. */
final class SaveSessionTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    SaveSessionTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processSessionEnd(tracker, context);
    }
}
