/*
 * Turns raw bytes into a typed response. The length field says how many bytes to take and whether
 * the body needs decrypting; the plain body is then put back behind the original head, and byte 3,
 * the command, picks InitResponse or SyncResponse.
 */
package cn.jiguang.core.protocol.response.codec;

import cn.jiguang.api.JResponse;
import cn.jiguang.core.protocol.response.InitResponse;
import cn.jiguang.core.protocol.response.SyncResponse;
import cn.jiguang.thread.crypto.AesCrypto;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Reads a packet of the push server into its response; an encrypted body is opened with AesCrypto's token. */
public final class ResponseParser {
    private static final int HEAD_LENGTH = 24;

    private ResponseParser() {
    }

    /** The response the packet holds, or null when it can't be read. */
    public static JResponse parse(byte[] packet) {
        try {
            int length = ((packet[0] & 0xff) << 8) | (packet[1] & 0xff);
            boolean encrypted = (length & 0x8000) != 0;
            // For example bytes 0x80 0x40 mean encrypted, length 64, body bytes 24 to 63; min
            // guards a length beyond the array.
            length = Math.min(length & 0x7fff, packet.length);
            byte[] body = Arrays.copyOfRange(packet, HEAD_LENGTH, length);
            if (encrypted) {
                body = AesCrypto.decryptBytes(AesCrypto.getToken(), body);
                if (body == null) {
                    return null;
                }
            }
            // The subclass constructors read head and then body from one buffer, so a buffer
            // holding both is rebuilt.
            ByteBuffer plain = ByteBuffer.allocate(HEAD_LENGTH + body.length);
            plain.put(packet, 0, HEAD_LENGTH).put(body).flip();
            switch (packet[3]) {
                case 0:
                    return new InitResponse(plain);
                case 1:
                    return new SyncResponse(plain);
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }
}
