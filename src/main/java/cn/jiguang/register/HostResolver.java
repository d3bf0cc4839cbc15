/*
 * Looks up one host name on a separate thread. The caller starts the thread, waits as long as it
 * chooses (for instance with a timed join), then reads getAddress.
 */
package cn.jiguang.register;

import cn.jiguang.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Resolves a host name on its own thread, so that the caller can stop waiting for it. */
public class HostResolver extends Thread {
    private static final String TAG = HostResolver.class.getSimpleName();

    private final String host;
    /**
     * Volatile, so the address that run writes is visible to the caller's thread; it stays null
     * when the name does not resolve.
     */
    private volatile InetAddress address;

    public HostResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            Logger.debug(TAG, "unknown host " + host);
        }
    }

    /** The address, or null while it isn't resolved. */
    public InetAddress getAddress() {
        return address;
    }
}
