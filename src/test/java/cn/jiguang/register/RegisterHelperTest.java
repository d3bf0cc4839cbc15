/*
 * Drives RegisterHelper on loopback. queryUdpConfig asks a local UDP peer for the server list, and
 * initWithConfig connects to the listed ports in order and saves the port that accepted.
 * DataStore.isServiceReady mirrors the result. The second test covers register and
 * reportDeviceInfo failing, and readiness toggled by start and handleErrorCode. It also checks
 * that a repeated channel state is broadcast once and that sendWithTimestamp delivers its value.
 */
package cn.jiguang.register;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.core.connection.ChannelType;
import cn.jiguang.core.connection.ConnectContext;
import cn.jiguang.core.model.ServerConfig;
import cn.jiguang.store.DataStore;
import cn.jiguang.store.PreferenceHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DataStore.init(app);
    }

    // the config peer answers on this machine's UDP port 19000 (the blank host resolves here), the push server is a local TCP socket;
    // isServiceReady follows the connection
    @Test
    public void queryUdpConfigThenConnectFallingBack() throws Exception {
        DataStore.saveSessionDetails(app, 1L, "n", "appkey", null); // a valid app key: the query goes over UDP
        InetAddress local = InetAddress.getLoopbackAddress();
        int closed;
        // Binding a ServerSocket and closing it at once gives a port with no listener. It is
        // listed first, so the connect must fall back to the second port.
        try (ServerSocket gone = new ServerSocket(0, 1, local)) {
            closed = gone.getLocalPort();
        }
        try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress(local, 19000));
             ServerSocket server = new ServerSocket(0, 1, local)) {
            // The timeouts keep the test from hanging if no request or no connection arrives.
            peer.setSoTimeout(15000);
            server.setSoTimeout(5000);
            // The first answer is cut-off JSON, so the first query gives null. The second lists
            // two blank hosts, with the closed port first and the live port second.
            String[] answers = {"{\"hosts\":", "{\"hosts\":[\"\",\"\"],\"ports\":[" + closed + "," + server.getLocalPort() + "]}"};
            AtomicInteger asked = new AtomicInteger();
            Thread answering = new Thread(() -> {
                try {
                    for (String answer : answers) {
                        DatagramPacket in = new DatagramPacket(new byte[256], 256);
                        peer.receive(in);
                        // The sizes of both request datagrams are added up, and the assertion
                        // expects 256 bytes in all.
                        asked.addAndGet(in.getLength());
                        // answer.length() matches the byte count only because the answers are
                        // plain ASCII.
                        peer.send(new DatagramPacket(answer.getBytes(), answer.length(), in.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            answering.start();
            assertNull(RegisterHelper.queryUdpConfig(app));
            ServerConfig config = RegisterHelper.queryUdpConfig(app);
            // The join waits for the answering thread to finish both replies before the count is
            // read.
            answering.join(5000);
            assertEquals(256, asked.get());
            assertEquals(Arrays.asList(closed, server.getLocalPort()), config.getPorts());

            assertFalse(DataStore.isServiceReady());
            // The closed port refuses, the live port accepts, and readiness switches on.
            assertTrue(RegisterHelper.initWithConfig(new ConnectContext(), 1L, config));
            assertTrue(DataStore.isServiceReady());
            // The saved port is checked while the accepted connection is still open.
            try (Socket accepted = server.accept()) {
                assertEquals(server.getLocalPort(), PreferenceHelper.getSavedPort());
            }
            ConnectContext cancelled = new ConnectContext();
            cancelled.cancel();
            // A cancelled context makes initWithConfig fail.
            assertFalse(RegisterHelper.initWithConfig(cancelled, 2L, config));
            server.close(); // every port tried now refuses: the connection is gone
            assertFalse(RegisterHelper.initWithConfig(new ConnectContext(), 3L, config));
            assertFalse(DataStore.isServiceReady());
        }
    }

    // with blank algorithm names encryptPacket gives no packet: register fails, the login gives -1
    @Test
    public void registerLoginAndErrorCodes() {
        assertFalse(RegisterHelper.register(app, 1L));
        assertEquals(-1, RegisterHelper.reportDeviceInfo(app, 1L));

        RegisterHelper.start();
        assertTrue(RegisterHelper.isReady());
        // Code 1008 leaves the helper ready. Code 1006 clears readiness until start is called
        // again.
        RegisterHelper.handleErrorCode(app, 1008, true);
        assertTrue(RegisterHelper.isReady());
        RegisterHelper.handleErrorCode(app, 1006, true);
        assertFalse(RegisterHelper.isReady());
        RegisterHelper.start();
        assertTrue(RegisterHelper.isReady());

        // Setting the same ChannelType.a twice stores it but sends only one broadcast, so a
        // repeated value is not broadcast again.
        RegisterHelper.setChannel(app, ChannelType.a);
        RegisterHelper.setChannel(app, ChannelType.a);
        assertEquals(ChannelType.a, DataStore.getState(app));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        long[] got = {0};
        // The handler runs on the main looper, which Robolectric holds paused. idle() runs the
        // pending message so got[0] is filled before the assertion.
        Handler handler = new Handler(Looper.getMainLooper(), m -> {
            got[0] = m.getData().getLong("");
            return true;
        });
        // The timestamp arrives in the message's data under the blank key.
        RegisterHelper.sendWithTimestamp(Message.obtain(handler), 99L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(99L, got[0]);
    }
}
