/*
 * Decodes the login answer after JResponse reads the head, taking code, sid and heartbeat interval
 * in wire order.
 */
package cn.jiguang.core.protocol.response;

import cn.jiguang.api.JResponse;

import java.nio.ByteBuffer;

/** The answer to the login request (command 1); body: code U16, sid U32, heartbeat interval in seconds U16. */
public class SyncResponse extends JResponse {
    private final int sid;
    private final int heartbeatInterval;

    public SyncResponse(ByteBuffer packet) {
        super(packet);
        code = packet.getShort() & 0xffff;
        // sid is kept signed as read; the interval is masked to 0 to 65535 seconds.
        sid = packet.getInt();
        heartbeatInterval = packet.getShort() & 0xffff;
    }

    public int getSid() {
        return sid;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    @Override
    public String toString() {
        return super.toString() + ", sid=" + sid + ", heartbeat=" + heartbeatInterval + "]";
    }
}
