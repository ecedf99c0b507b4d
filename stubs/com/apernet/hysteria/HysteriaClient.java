// Stand-in for the Hysteria client (apernet/hysteria, run from its JSON client config). It reads the
// config as the real client does ("server" required, "socks5.listen" the local SOCKS5 address) and
// opens that listener. It answers the SOCKS5 greeting (no authentication) but has no QUIC transport,
// so each CONNECT (and any other request) gets a SOCKS5 failure reply.
package com.apernet.hysteria;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
                while (!server.isClosed()) {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> answer(s), "hysteria-socks5-conn");
                    t.setDaemon(true);
                    t.start();
                }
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

    private static void answer(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            if (in.read() != 5) return;
            byte[] methods = new byte[in.readUnsignedByte()];
            in.readFully(methods);
            boolean noAuth = false;
            for (byte m : methods) noAuth |= m == 0;
            out.write(new byte[]{5, (byte) (noAuth ? 0 : 0xFF)});
            if (!noAuth) return;
            byte[] head = new byte[4];
            in.readFully(head);
            int atyp = head[3];
            in.readFully(new byte[(atyp == 1 ? 4 : atyp == 4 ? 16 : in.readUnsignedByte()) + 2]);
            out.write(new byte[]{5, 1, 0, 1, 0, 0, 0, 0, 0, 0});
        } catch (IOException ignored) {
        }
    }
}
