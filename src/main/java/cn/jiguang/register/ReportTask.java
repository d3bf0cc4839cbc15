/*
 * Carries a report batch and its tag to ReportCache.sendWithCache. The send and its caching then
 * run on the executor that runs this task, not on the caller's thread.
 */
package cn.jiguang.register;

import android.content.Context;

import org.json.JSONArray;

/** Sends a report through ReportCache's cache on ReportCache's executor. */
final class ReportTask implements Runnable {
    private final Context context;
    private final JSONArray data;
    private final String tag;

    ReportTask(Context context, JSONArray data, String tag) {
        this.context = context;
        this.data = data;
        this.tag = tag;
    }

    @Override
    public void run() {
        ReportCache.sendWithCache(context, data, tag);
    }
}
