// Stand-in for the dnstt client (dnstt-client, www.bamsoftware.com/git/dnstt.git), whose binary the
// app runs with the "cmd" of its connect bundle. It checks the command line as the real client does
// and opens the local TCP listener; it has no DNS transport, so each stream it accepts is logged and
// closed. Log lines carry Go's "2006/01/02 15:04:05 " prefix, as the real client's stderr does.
package com.bamsoftware.dnstt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DnsttClient {
    public interface Output {
        void line(String text);
    }

    private final String[] args;
    private final Output out;
    private volatile ServerSocket listener;
    private volatile boolean closed;

    public DnsttClient(String[] args, Output out) {
        this.args = args;
        this.out = out;
    }

    /** Runs until close(); returns the exit status (2 = usage error, 1 = failure). */
    public int run() {
        String transport = null, resolver = null, pubkey = null;
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-udp") || a.equals("-doh") || a.equals("-dot")) {
                transport = a.substring(1);
                resolver = i + 1 < args.length ? args[++i] : null;
            } else if (a.equals("-pubkey")) {
                pubkey = i + 1 < args.length ? args[++i] : null;
            } else if (!a.isEmpty()) {
                rest.add(a);
            }
        }
        if (transport == null || resolver == null) return usage("exactly one of -doh, -dot, or -udp is required");
        if (pubkey == null || !pubkey.matches("[0-9a-fA-F]{64}")) return usage("pubkey format error");
        if (rest.size() != 2 || rest.get(1).lastIndexOf(':') < 0) return usage("usage: dnstt-client -doh URL|-dot ADDR|-udp ADDR -pubkey HEX DOMAIN LOCALADDR");
        String local = rest.get(1);
        int colon = local.lastIndexOf(':');
        try {
            listener = new ServerSocket(Integer.parseInt(local.substring(colon + 1)), 50, InetAddress.getByName(local.substring(0, colon)));
            log("begin session: domain " + rest.get(0) + " via " + transport + " " + resolver + ", listening on " + local);
            while (!closed) {
                Socket s = listener.accept();
                log("stream from " + s.getRemoteSocketAddress() + ": no DNS transport in this build, closed");
                s.close();
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            if (closed) return 0;
            log(e.toString());
            return 1;
        }
    }

    public void close() {
        closed = true;
        try {
            if (listener != null) listener.close();
        } catch (IOException ignored) {
        }
    }

    private int usage(String message) {
        log(message);
        return 2;
    }

    private void log(String text) {
        out.line(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss ", Locale.US).format(new Date()) + text);
    }
}
