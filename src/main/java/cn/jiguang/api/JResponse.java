/*
 * Base of the push server's answers: the constructor consumes the 24-byte head from a buffer whose
 * body is already plain, keeping version, command and request id. Each subclass then reads its own
 * body and sets code.
 */
package cn.jiguang.api;

import java.nio.ByteBuffer;

/**
 * A packet the push server answers with: the 24-byte head (length U16, whose top bit marks an encrypted body,
 * version U8, command U8, request id U64, sid U32, juid U64), then a body that each command reads in its own form.
 */
public abstract class JResponse {
    public final int version;
    public final int command;
    public final long requestId;
    public int code;

    /** Reads the head from a plain packet; the subclass then reads the body that follows. */
    protected JResponse(ByteBuffer packet) {
        packet.getShort();
        version = packet.get() & 0xff;
        command = packet.get() & 0xff;
        requestId = packet.getLong();
        packet.getInt();
        packet.getLong();
    }

    public int getCommand() {
        return command;
    }

    /** Reads a string written after its length as U16. */
    protected static String readString(ByteBuffer body) {
        // The mask reads the length as unsigned, 0 to 65535; the bytes decode with the platform's
        // default charset.
        byte[] bytes = new byte[body.getShort() & 0xffff];
        body.get(bytes);
        return new String(bytes);
    }

    @Override
    public String toString() {
        // The bracket is left open; each subclass's toString appends its fields and closes it.
        return getClass().getSimpleName() + "[command=" + command + ", requestId=" + requestId + ", code=" + code;
    }
}
