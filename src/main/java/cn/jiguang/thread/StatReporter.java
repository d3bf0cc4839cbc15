/*
 * Packs a login's outcome into a small JSON object with the keys code, elapsed and flag, and hands
 * it to ReportCache.reportObject. A JSONException drops the stat after logging it instead of
 * reaching the caller.
 */
package cn.jiguang.thread;

import android.content.Context;

import cn.jiguang.log.Logger;
import cn.jiguang.register.ReportCache;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports how a login went (its code, how long it took, and its flag) through the report pipeline. */
public final class StatReporter {
    private static final String TAG = StatReporter.class.getSimpleName();

    private StatReporter() {
    }

    public static void report(Context context, int code, long elapsedMs, int flag) {
        try {
            JSONObject stat = new JSONObject();
            stat.put("code", code);
            stat.put("elapsed", elapsedMs);
            stat.put("flag", flag);
            ReportCache.reportObject(context, stat);
        } catch (JSONException e) {
            Logger.debug(TAG, "stat not reported: " + e);
        }
    }
}
