/*
 * Writes into offsets the caller picks, in a buffer the caller sized; the only bounds check is the
 * array's own exception.
 */
package cn.jiguang.api.utils;

/** Fills fixed slots of a packet buffer. */
public final class ProtocolUtil {
    private ProtocolUtil() {
    }

    /** Copies the string's bytes into the buffer at offset. */
    public static void fillStringData(byte[] buffer, String value, int offset) {
        // Default-charset bytes, written with no length and no terminator.
        byte[] bytes = value.getBytes();
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
    }

    /** Writes the int big-endian into the buffer at offset. */
    public static void fillIntData(byte[] buffer, int value, int offset) {
        for (int i = 0; i < 4; i++) {
            // For example 0x0A0B0C0D fills offset to offset + 3 with 0A 0B 0C 0D.
            buffer[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }
}
