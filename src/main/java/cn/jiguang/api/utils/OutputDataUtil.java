/*
 * Builds a packet in a fixed-size array. Each write advances position; writeU16At overwrites two
 * bytes at any earlier offset, such as one current() returned, without moving position;
 * toByteArray copies out only the bytes written. Writing past the capacity throws
 * ArrayIndexOutOfBoundsException.
 */
package cn.jiguang.api.utils;

/** Writes a packet's fields big-endian into a buffer of fixed capacity. */
public class OutputDataUtil {
    private final byte[] buffer;
    private int position;

    public OutputDataUtil(int capacity) {
        buffer = new byte[capacity];
    }

    public void writeU8(int value) {
        buffer[position++] = (byte) value;
    }

    /**
     * High byte first: 0x1234 is written as 0x12, then 0x34.
     */
    public void writeU16(int value) {
        writeU16At(value, position);
        position += 2;
    }

    public void writeU16At(int value, int pos) {
        buffer[pos] = (byte) (value >>> 8);
        buffer[pos + 1] = (byte) value;
    }

    /**
     * Only the low 32 bits of the long are written; higher bits are dropped.
     */
    public void writeU32(long value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeU8((int) (value >>> shift));
        }
    }

    public void writeU64(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeU8((int) (value >>> shift));
        }
    }

    /** Writes the bytes after their length as U16. */
    public void writeByteArrayincludeLength(byte[] bytes) {
        writeU16(bytes.length);
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    public int current() {
        return position;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[position];
        System.arraycopy(buffer, 0, result, 0, position);
        return result;
    }
}
