/*
 * Supplies SSL sockets from a TLS context initialised with the platform's default key and trust
 * material, each limited to TLSv1.2 and TLSv1.3. Every createSocket overload passes its arguments
 * unchanged to the delegate factory, then runs the returned socket through enableTls before
 * handing it back. Cipher-suite queries go to the delegate unchanged.
 */
package com.welrovio.openssh.tunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {
    /**
     * Set once in the constructor; every socket and cipher-suite answer comes from this factory.
     */
    public final SSLSocketFactory delegate;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key and trust managers makes the context use the platform's installed
        // defaults.
        sslContext.init(null, null, new SecureRandom());
        this.delegate = sslContext.getSocketFactory();
    }

    // Restricts SSL sockets to those of TLSv1.2 and TLSv1.3 that the platform supports.
    public static void enableTls(Socket socket) {
        // Sockets that are not SSLSocket are returned untouched.
        if (socket instanceof SSLSocket) {
            List<String> protocols = new ArrayList<>(Arrays.asList(((SSLSocket) socket).getSupportedProtocols()));
            // retainAll keeps the platform's own order. If the platform supports neither version,
            // the list is empty and an empty array is passed on.
            protocols.retainAll(Arrays.asList("TLSv1.2", "TLSv1.3"));
            ((SSLSocket) socket).setEnabledProtocols(protocols.toArray(new String[0]));
        }
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket() throws IOException {
        // The restriction still applies because the TLS handshake starts only later, on first I/O
        // or an explicit startHandshake call.
        Socket createSocket = this.delegate.createSocket();
        enableTls(createSocket);
        return createSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        Socket createSocket = this.delegate.createSocket(socket, host, port, autoClose);
        enableTls(createSocket);
        return createSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket(String host, int port) throws IOException {
        Socket createSocket = this.delegate.createSocket(host, port);
        enableTls(createSocket);
        return createSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket createSocket = this.delegate.createSocket(host, port, localHost, localPort);
        enableTls(createSocket);
        return createSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        Socket createSocket = this.delegate.createSocket(host, port);
        enableTls(createSocket);
        return createSocket;
    }

    @Override // javax.net.ssl.SSLSocketFactory
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket createSocket = this.delegate.createSocket(address, port, localAddress, localPort);
        enableTls(createSocket);
        return createSocket;
    }
}
