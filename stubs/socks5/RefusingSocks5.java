// The local SOCKS5 inbound of the engine stand-ins (Hysteria, V2Ray): it answers the SOCKS5 greeting
// (no authentication) but has no transport to a server, so each CONNECT (and any other request)
// gets a SOCKS5 failure reply.
package socks5;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class RefusingSocks5 {
    private final String host;
    private final ServerSocket server;
    private final Thread accept;

    public RefusingSocks5(String host, int port, String name) throws IOException {
        this.host = host;
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        accept = new Thread(() -> {
            try {
                while (!server.isClosed()) {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> answer(s), name + "-conn");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException ignored) {
            }
        }, name);
        accept.setDaemon(true);
        accept.start();
    }

    /** The inbound's address "host:port". */
    public String address() {
        return host + ":" + server.getLocalPort();
    }

    /** Waits until the inbound is closed. */
    public void waitFor() throws InterruptedException {
        accept.join();
    }

    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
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
