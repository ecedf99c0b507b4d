// Stand-in for the Hysteria client (apernet/hysteria, run from its JSON client config). It reads the
// config as the real client does ("server" required, "socks5.listen" the local SOCKS5 address) and
// opens that listener. It answers the SOCKS5 greeting (no authentication) but has no QUIC transport,
// so each CONNECT (and any other request) gets a SOCKS5 failure reply.
package com.apernet.hysteria;

import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;
import socks5.RefusingSocks5;

public final class HysteriaClient {
    private final String config;
    private volatile RefusingSocks5 listener;

    public HysteriaClient(String config) {
        this.config = config;
    }

    /** Starts the client; returns the SOCKS5 listen address "host:port". */
    public synchronized String start() throws IOException {
        String listen;
        try {
            JSONObject conf = new JSONObject(config);
            if (conf.optString("server").isEmpty()) throw new IOException("config: server is required");
            JSONObject socks = conf.optJSONObject("socks5");
            listen = socks != null ? socks.optString("listen", "127.0.0.1:1080") : "127.0.0.1:1080";
        } catch (JSONException e) {
            throw new IOException("config: " + e.getMessage());
        }
        int colon = listen.lastIndexOf(':');
        String host = colon > 0 ? listen.substring(0, colon) : "127.0.0.1";
        RefusingSocks5 server = new RefusingSocks5(host, Integer.parseInt(listen.substring(colon + 1)), "hysteria-socks5");
        listener = server;
        return server.address();
    }

    public synchronized void stop() {
        if (listener != null) listener.close();
        listener = null;
    }
}
