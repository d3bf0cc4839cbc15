/*
 * Moves the session-start step onto the tracker's executor, so the activity callback returns at
 * once; StartPageTask makes the same call for page resumes.
 */
package cn.jiguang.sdk.session;

import android.content.Context;

/** Starts or goes on with the session when an activity resumes. Runs on the tracker's executor. */
final class AutoStartTask implements Runnable {
    private final SessionTracker tracker;
    private final Context context;

    AutoStartTask(SessionTracker tracker, Context context) {
        this.tracker = tracker;
        this.context = context;
    }

    @Override
    public void run() {
        SessionTracker.processSessionStart(tracker, context);
    }
}
