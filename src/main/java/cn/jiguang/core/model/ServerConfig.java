/*
 * Fills the host and port lists from two JSON texts, then checks that they pair up. Both parses
 * must have run before isInvalid means anything, since hosts alone leave ports empty and count as
 * invalid.
 */
package cn.jiguang.core.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The push servers that the config server names: {"hosts": [...], "ports": [...]}, hosts and ports paired by
 * position, the first pair being the one to try first.
 */
public class ServerConfig {
    private final List<String> hosts = new ArrayList<String>();
    private final List<Integer> ports = new ArrayList<Integer>();

    public void parseHosts(String json) throws JSONException {
        // getJSONArray throws before clear when the key is missing, so the old list stays; a
        // failure partway through the loop leaves the list partly filled.
        JSONArray array = new JSONObject(json).getJSONArray("hosts");
        hosts.clear();
        for (int i = 0; i < array.length(); i++) {
            hosts.add(array.getString(i));
        }
    }

    public void parsePorts(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("ports");
        ports.clear();
        for (int i = 0; i < array.length(); i++) {
            ports.add(array.getInt(i));
        }
    }

    /** True when there is no server or the hosts and ports don't pair up. */
    public boolean isInvalid() {
        // For example hosts [a, b] with ports [3000] is invalid.
        return hosts.isEmpty() || hosts.size() != ports.size();
    }

    public String getHost() {
        return hosts.isEmpty() ? null : hosts.get(0);
    }

    public int getPort() {
        return ports.isEmpty() ? 0 : ports.get(0);
    }

    /**
     * Returns the live lists, not copies.
     */
    public List<String> getHosts() {
        return hosts;
    }

    public List<Integer> getPorts() {
        return ports;
    }
}
