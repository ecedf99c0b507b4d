// Stand-in for the V2Ray engine (v2ray-core, a native library run from its JSON config). It reads the
// config as the real engine does (the first of "outbounds" must name its server in settings.vnext or
// settings.servers; the "socks" inbound of "inbounds" gives the local port and "listen" address) and
// opens that inbound. It answers the SOCKS5 greeting (no authentication) but has no transport to the
// server, so each CONNECT (and any other request) gets a SOCKS5 failure reply.
package com.v2ray.core;

import java.io.IOException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import socks5.RefusingSocks5;

public final class V2RayCore {
    private final String config;
    private volatile RefusingSocks5 inbound;

    public V2RayCore(String config) {
        this.config = config;
    }

    /** Starts the engine; returns the SOCKS5 inbound's address "host:port". */
    public synchronized String start() throws IOException {
        String host = "127.0.0.1";
        int port = -1;
        try {
            JSONObject conf = new JSONObject(config);
            JSONArray outbounds = conf.optJSONArray("outbounds");
            JSONObject settings = outbounds != null && outbounds.length() > 0 ? outbounds.getJSONObject(0).optJSONObject("settings") : null;
            JSONArray servers = settings == null ? null : settings.has("vnext") ? settings.optJSONArray("vnext") : settings.optJSONArray("servers");
            if (servers == null || servers.length() == 0 || servers.getJSONObject(0).optString("address").isEmpty()) {
                throw new IOException("config: outbound server is required");
            }
            JSONArray inbounds = conf.optJSONArray("inbounds");
            for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
                JSONObject in = inbounds.getJSONObject(i);
                if (!in.optString("protocol").equals("socks")) continue;
                port = in.getInt("port");
                host = in.optString("listen", host);
                break;
            }
        } catch (JSONException e) {
            throw new IOException("config: " + e.getMessage());
        }
        if (port < 0) throw new IOException("config: no socks inbound");
        inbound = new RefusingSocks5(host, port, "v2ray-socks5");
        return inbound.address();
    }

    /** Waits until the engine ends (its inbound closed). */
    public void waitFor() throws InterruptedException {
        inbound.waitFor();
    }

    public synchronized void stop() {
        if (inbound != null) inbound.close();
    }
}
