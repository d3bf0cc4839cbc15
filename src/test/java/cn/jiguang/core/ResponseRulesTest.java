/*
 * Builds raw response packets with OutputDataUtil and passes them to ResponseParser.parse. Init
 * and sync bodies must decode into typed responses. An unknown command, a missing body, a set top
 * bit in the first byte or a too-small head length must give null. ServerConfig must pair the
 * hosts and ports parsed from the same JSON, and report itself invalid once two hosts are left
 * with one port.
 */
package cn.jiguang.core;

import static org.junit.Assert.*;

import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.core.model.ServerConfig;
import cn.jiguang.core.protocol.response.InitResponse;
import cn.jiguang.core.protocol.response.SyncResponse;
import cn.jiguang.core.protocol.response.codec.ResponseParser;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {
    /**
     * Writes the fixed head: a U16 length placeholder, U8 1, the command byte, a U64 request id of
     * 7, then U32, U64 and U16 zeros, 26 bytes in all. The caller appends the body before calling
     * packet, which fills in the length.
     */
    private static OutputDataUtil head(int command) {
        OutputDataUtil out = new OutputDataUtil(128);
        out.writeU16(0);
        out.writeU8(1);
        out.writeU8(command);
        out.writeU64(7);
        out.writeU32(0);
        out.writeU64(0);
        out.writeU16(0);
        return out;
    }

    // the 128-byte buffer the caller reads into, with the length set in the head
    private static byte[] packet(OutputDataUtil out) {
        // After the body, current() is the total length written, and it is patched into offset 0.
        // For a sync packet that is 26 + 6 = 32. copyOf pads with zeros to 128 bytes.
        out.writeU16At(out.current(), 0);
        return Arrays.copyOf(out.toByteArray(), 128);
    }

    @Test
    public void parsesGoodPacketsAndRejectsBadOnes() {
        OutputDataUtil init = head(0);
        // Init body: a U64 juid of 42, then three length-prefixed strings, read back in order as
        // session, region code and device id.
        init.writeU64(42);
        init.writeByteArrayincludeLength("s1".getBytes());
        init.writeByteArrayincludeLength("r".getBytes());
        init.writeByteArrayincludeLength("d".getBytes());
        InitResponse r = (InitResponse) ResponseParser.parse(packet(init));
        assertEquals(0, r.getCommand());
        assertEquals(7, r.requestId);
        assertEquals(0, r.code);
        assertEquals(42, r.getJuid());
        assertEquals("s1", r.getSession());
        assertEquals("r", r.getRegionCode());
        assertEquals("d", r.getDeviceId());

        OutputDataUtil sync = head(1);
        // Sync body: a U32 sid of 5 and a U16 heartbeat interval of 270.
        sync.writeU32(5);
        sync.writeU16(270);
        SyncResponse s = (SyncResponse) ResponseParser.parse(packet(sync));
        assertEquals(5, s.getSid());
        assertEquals(270, s.getHeartbeatInterval());

        // Command 2 yields no response, and a sync head with no body yields none either.
        assertNull(ResponseParser.parse(packet(head(2))));
        assertNull(ResponseParser.parse(packet(head(1))));
        byte[] encrypted = packet(sync);
        // Setting the top bit of byte 0, the high byte of the length, makes parse refuse an
        // otherwise good sync packet.
        encrypted[0] |= 0x80;
        assertNull(ResponseParser.parse(encrypted));
        byte[] shortHead = packet(sync);
        // The low length byte drops from 32 to 10, which is below the 26-byte head, so the packet
        // is refused.
        shortHead[1] = 10;
        assertNull(ResponseParser.parse(shortHead));
    }

    @Test
    public void serverConfigPairsHostsAndPorts() throws JSONException {
        ServerConfig config = new ServerConfig();
        // An empty string still counts as a host; it pairs with the first port, 7000.
        String json = "{\"hosts\":[\"\",\"a\"],\"ports\":[7000,7001]}";
        config.parseHosts(json);
        config.parsePorts(json);
        assertFalse(config.isInvalid());
        assertEquals("", config.getHost());
        assertEquals(7000, config.getPort());
        assertEquals(Arrays.asList("", "a"), config.getHosts());
        assertEquals(Arrays.asList(7000, 7001), config.getPorts());
        // Parsing ports again replaces the list with one entry while the two hosts remain, and the
        // config then reports itself invalid.
        config.parsePorts("{\"ports\":[7000]}");
        assertTrue(config.isInvalid());
    }
}
