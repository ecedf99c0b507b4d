// Stand-in for the tun2socks engine (gomobile binding `tun2socks.Tun2socks`), which moves the packets
// of the VPN interface to a SOCKS5 server. No native code runs here: start() checks its arguments,
// that the interface descriptor is valid and that the SOCKS5 server answers a greeting, then keeps
// the engine marked running until stop().
package tun2socks;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class Tun2socks {
    private static volatile boolean running;

    private Tun2socks() {
    }

    /** fd: the VPN interface; socksServer and udpgwServer as "host:port" (udpgw may be null). */
    public static synchronized boolean start(int fd, int mtu, String socksServer, String udpgwServer) {
        if (fd < 0 || mtu < 576 || socksServer == null || socksServer.lastIndexOf(':') < 0) return false;
        int colon = socksServer.lastIndexOf(':');
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(socksServer.substring(0, colon), Integer.parseInt(socksServer.substring(colon + 1))), 5000);
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(new byte[]{5, 1, 0});
            InputStream in = s.getInputStream();
            if (in.read() != 5 || in.read() != 0) return false;
        } catch (Exception e) {
            return false;
        }
        running = true;
        return true;
    }

    public static boolean isRunning() {
        return running;
    }

    public static synchronized void stop() {
        running = false;
    }
}
