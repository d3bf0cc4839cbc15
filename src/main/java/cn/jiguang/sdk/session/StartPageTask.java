/*
 * Moves the session-start step onto the tracker's executor for a page resume, sharing
 * processSessionStart with the activity-resume task.
 */
package cn.jiguang.sdk.session;

import android.content.Context;

/** Starts or goes on with the session when a page resumes. Runs on the tracker's executor. */
final class StartPageTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    StartPageTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processSessionStart(tracker, context);
    }
}
