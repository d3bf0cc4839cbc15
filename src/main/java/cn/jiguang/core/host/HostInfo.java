/*
 * Immutable host and port pair; HostProvider makes one for each list entry it can read.
 */
package cn.jiguang.core.host;

/** A push server's host and port. */
public class HostInfo {
    private final String host;
    private final int port;

    public HostInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
