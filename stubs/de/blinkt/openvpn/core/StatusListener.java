/*
 * Stand-in for ics-openvpn's StatusListener (de.blinkt.openvpn.core): d cache dir, e the
 * connection to OpenVPNStatusService, f context. The status service is in-process, so there is no
 * remote log to fetch when it connects.
 */
package de.blinkt.openvpn.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;

public class StatusListener {
    public File d;
    public Context f;
    public final ServiceConnection e = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
