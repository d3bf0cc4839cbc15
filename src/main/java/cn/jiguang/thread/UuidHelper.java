/*
 * Each call gives a fresh random UUID in its standard hyphenated text form.
 */
package cn.jiguang.thread;

import java.util.UUID;

/** Makes the random ids that reports carry. */
public final class UuidHelper {
    private UuidHelper() {
    }

    /** A new random UUID as text. */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }
}
