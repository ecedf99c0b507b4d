/*
 * Stand-in for ics-openvpn's OpenVPNService (de.blinkt.openvpn.core), a VpnService with the
 * obfuscated fields the app uses: m device-state receiver, q management link (the v3 thread),
 * v status toast, h running profile, z receiver that stops the service, Y3 unregisters a
 * device-state receiver. It takes the profile named by the intent's UUID (or ProfileManager.d) and
 * registers its receivers through the app's DispatchRunnable (its last branch); no openvpn binary
 * runs.
 */
package de.blinkt.openvpn.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.welrovio.vpn_status.VpnStatus;

import de.blinkt.openvpn.VpnProfile;
import unnamed.DeviceStateReceiver;
import unnamed.DispatchRunnable;

public class OpenVPNService extends VpnService {
    public BroadcastReceiver m;
    public OpenVPNThreadv3 q;
    public Toast v;
    public VpnProfile h;
    public final BroadcastReceiver z = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra("de.blinkt.openvpn.profileUUID");
        h = uuid != null ? ProfileManager.c(0, 0, this, uuid) : ProfileManager.d;
        if (h == null) stopSelf(startId);
        else new DispatchRunnable(-1, this, m, new DeviceStateReceiver()).run();
        return START_NOT_STICKY;
    }

    /** unregisterDeviceStateReceiver */
    public synchronized void Y3(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        if (receiver instanceof DeviceStateReceiver) VpnStatus.removeListener((DeviceStateReceiver) receiver);
        if (m == receiver) m = null;
    }

    @Override
    public void onDestroy() {
        if (m != null) Y3(m);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(z);
        super.onDestroy();
    }
}
