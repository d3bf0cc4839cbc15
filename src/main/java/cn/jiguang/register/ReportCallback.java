/*
 * Implemented by callers that want to learn how a report delivery ended.
 */
package cn.jiguang.register;

/** Told the result of a report that ReportCache sent: 0 when the server took it, -1 otherwise. */
public interface ReportCallback {
    void onResult(int result);
}
