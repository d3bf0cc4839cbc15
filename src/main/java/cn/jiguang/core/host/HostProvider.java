/*
 * Parses a comma-separated server list into HostInfo objects, kept in list order.
 */
package cn.jiguang.core.host;

import java.util.ArrayList;
import java.util.List;

/** Reads a list of push servers written as "host:port" entries separated by commas. */
public final class HostProvider {
    private HostProvider() {
    }

    /** The servers the list names, skipping entries that aren't "host:port". */
    public static List<HostInfo> getHostInfos(String list) {
        List<HostInfo> infos = new ArrayList<HostInfo>();
        // The port follows the last colon; an entry with no colon or a non-numeric port throws
        // inside the try and is dropped, so "a:3000,b:x,c" yields only a:3000. A null list throws.
        for (String entry : list.split(",")) {
            int colon = entry.lastIndexOf(':');
            try {
                infos.add(new HostInfo(entry.substring(0, colon).trim(), Integer.parseInt(entry.substring(colon + 1).trim())));
            } catch (RuntimeException ignored) {
            }
        }
        return infos;
    }
}
