/*
 * Lazily created single instance that holds whether a tunnel is running and the current
 * TunnelManager; TunnelVpnService sets both fields while holding this instance's lock.
 */
package com.welrovio.openssh.tunnel.vpn;

import unnamed.TunnelManager;

public class TunnelState {
    public static TunnelState instance;
    public boolean running = false;
    public TunnelManager service = null;

    private TunnelState() {
    }

    /**
     * The static synchronized method and the inner block both lock the class object.
     */
    public static final synchronized TunnelState getInstance() {
        TunnelState tunnelState;
        synchronized (TunnelState.class) {
            if (instance == null) {
                instance = new TunnelState();
            }
            tunnelState = instance;
        }
        return tunnelState;
    }

    public final synchronized TunnelManager getService() {
        return this.service;
    }

    @Override // java.lang.Object
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
