/*
 * An immutable pair of a page name and its time in front, read directly through its final fields.
 */
package cn.jiguang.sdk.session;

/** How long a page stayed in front, in seconds. */
final class PageRecord {
    final String pageName;
    final long stayTime;

    PageRecord(String pageName, long stayTime) {
        this.pageName = pageName;
        this.stayTime = stayTime;
    }
}
