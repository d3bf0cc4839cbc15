// Stand-in for the native connection layer, which can't be had: a plain Java replacement that does its work.
package cn.jiguang.service;

import cn.jiguang.log.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connection to the push server, one TCP socket per handle. Stand-in: the library's native connection layer
 * can't be had, so this does its work in Java. A packet starts with its length as U16 (the top bit marks an
 * encrypted body and is no part of the length).
 */
public final class Protocol {
    private static final String TAG = Protocol.class.getSimpleName();
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /** How long LogPush waits for the answer when no wait is given. */
    private static final int DEFAULT_WAIT_SECONDS = 30;
    public static final int FAILED = -1;
    public static final int SEND_FAILED = -991;

    private static final Map<Long, Socket> sockets = new ConcurrentHashMap<Long, Socket>();

    private Protocol() {
    }

    /** Connects the handle to the server, closing its earlier connection; 0 on success. */
    public static int InitPush(long handle, String host, int port) {
        close(handle);
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            sockets.put(handle, socket);
            return 0;
        } catch (IOException | RuntimeException e) {
            Logger.debug(TAG, "connect to " + host + ":" + port + " failed: " + e);
            close(socket);
            return FAILED;
        }
    }

    /** Sends one packet; the flag of the native call has no use here. 0, or SEND_FAILED. */
    public static int SendData(long handle, byte[] packet, int flag) {
        Socket socket = sockets.get(handle);
        if (socket == null) {
            return SEND_FAILED;
        }
        try {
            socket.getOutputStream().write(packet);
            socket.getOutputStream().flush();
            return 0;
        } catch (IOException e) {
            Logger.debug(TAG, "send failed: " + e);
            return SEND_FAILED;
        }
    }

    /** Reads one packet into buf (as much as fits) within the wait; its length, or FAILED. */
    public static int RecvPush(long handle, byte[] buf, int timeoutSeconds) {
        Socket socket = sockets.get(handle);
        if (socket == null) {
            return FAILED;
        }
        try {
            socket.setSoTimeout(timeoutSeconds * 1000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[2];
            in.readFully(head);
            int length = ((head[0] & 0x7f) << 8) | (head[1] & 0xff);
            if (length < 2) {
                return FAILED;
            }
            byte[] packet = new byte[length];
            System.arraycopy(head, 0, packet, 0, 2);
            in.readFully(packet, 2, length - 2);
            System.arraycopy(packet, 0, buf, 0, Math.min(length, buf.length));
            return length;
        } catch (IOException e) {
            Logger.debug(TAG, "receive failed: " + e);
            return FAILED;
        }
    }

    /** Sends the login packet and reads the answer into buf within the wait (0: the default); 0 on success. */
    public static int LogPush(long handle, byte[] buf, byte[] data, int timeoutSeconds) {
        int result = SendData(handle, data, 0);
        if (result != 0) {
            return result;
        }
        return RecvPush(handle, buf, timeoutSeconds > 0 ? timeoutSeconds : DEFAULT_WAIT_SECONDS) > 0 ? 0 : FAILED;
    }

    private static void close(long handle) {
        Socket socket = sockets.remove(handle);
        if (socket != null) {
            close(socket);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
