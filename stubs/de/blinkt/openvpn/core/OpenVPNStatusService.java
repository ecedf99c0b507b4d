/*
 * Stand-in for ics-openvpn's OpenVPNStatusService (de.blinkt.openvpn.core): the status service
 * the app binds; c is the list of registered status callbacks. It runs in the app's process, so
 * the status is shared through the app's VpnStatus and the service hands out no binder.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;

public class OpenVPNStatusService extends Service {
    public static final RemoteCallbackList<IInterface> c = new RemoteCallbackList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
