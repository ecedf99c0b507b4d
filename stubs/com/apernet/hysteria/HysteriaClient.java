// Stand-in for the Hysteria client (apernet/hysteria, run from its JSON client config). It reads the
// config as the real client does ("server" required, "socks5.listen" the local SOCKS5 address) and
// opens that listener; it has no QUIC transport, so each connection it accepts is closed.
package com.apernet.hysteria;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.json.JSONException;
import org.json.JSONObject;

public final class HysteriaClient {
    private final String config;
    private volatile ServerSocket listener;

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
        ServerSocket server = new ServerSocket(Integer.parseInt(listen.substring(colon + 1)), 50, InetAddress.getByName(host));
        listener = server;
        Thread accept = new Thread(() -> {
            try {
                while (!server.isClosed()) server.accept().close();
            } catch (IOException ignored) {
            }
        }, "hysteria-socks5");
        accept.setDaemon(true);
        accept.start();
        return host + ":" + server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (listener != null) listener.close();
        } catch (IOException ignored) {
        }
        listener = null;
    }
}
