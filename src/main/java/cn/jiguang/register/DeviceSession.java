/*
 * Holds one session shared by the whole process through getInstance: a packet sequence counter
 * that callers read or advance, and a push on/off flag that one part of the SDK writes and other
 * parts read.
 */
package cn.jiguang.register;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The session of this device with the server: the sequence numbers of its packets, the prefix of its device tag
 * and whether the push part of the SDK is in use.
 */
public final class DeviceSession {
    private static final DeviceSession INSTANCE = new DeviceSession();
    private final AtomicInteger seq = new AtomicInteger();
    private volatile boolean pushEnabled = true;

    private DeviceSession() {
    }

    public static DeviceSession getInstance() {
        return INSTANCE;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /** Set by the SDK part that turns push on or off. */
    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /** The sequence number the next packet takes. */
    public short getCurrentSeq() {
        // Masking to 15 bits keeps every sequence number between 0 and 32767, and nextSeq uses the
        // same mask. After 32768 calls the counter holds 32768 and the mask gives 0. Once the int
        // overflows to a negative value, the mask still gives a non-negative number.
        return (short) (seq.get() & 0x7fff);
    }

    /** Takes the current sequence number and moves on to the next. */
    public short nextSeq() {
        return (short) (seq.getAndIncrement() & 0x7fff);
    }

    /** The prefix of the device tag; none is set in this library. */
    public String getPrefix() {
        return "";
    }
}
