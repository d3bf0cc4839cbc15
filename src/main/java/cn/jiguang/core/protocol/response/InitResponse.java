/*
 * Decodes the register answer after JResponse consumes the head, reading each body field in wire
 * order into final fields; ResponseParser builds it for command 0.
 */
package cn.jiguang.core.protocol.response;

import cn.jiguang.api.JResponse;

import java.nio.ByteBuffer;

/** The answer to the register request (command 0); body: code U16, juid U64, then session, region, device id. */
public class InitResponse extends JResponse {
    private final long juid;
    private final String session;
    private final String regionCode;
    private final String deviceId;

    public InitResponse(ByteBuffer packet) {
        super(packet);
        // Read as unsigned, 0 to 65535; code lives in JResponse, so the base toString shows it.
        code = packet.getShort() & 0xffff;
        juid = packet.getLong();
        // The three strings lie back to back, each after its own length, so their order here must
        // match the wire.
        session = readString(packet);
        regionCode = readString(packet);
        deviceId = readString(packet);
    }

    public long getJuid() {
        return juid;
    }

    public String getSession() {
        return session;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return super.toString() + ", juid=" + juid + ", region=" + regionCode + ", deviceId=" + deviceId + "]";
    }
}
