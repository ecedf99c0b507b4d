/*
 * Runs a foreground service that starts one PayloadRunnable worker thread for each start command
 * carrying extras, and tears it down on the next start or on destroy. A start without extras stops
 * the service instead. The worker is handed the service itself, whose public extras, isInjector,
 * mmkv and socket fields it can reach. close() is shared by restarts and onDestroy, so a restart
 * first interrupts the old worker and closes its sockets.
 */
package de.blinkt.openvpn.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tencent.mmkv.MMKV;
import com.welrovio.vpn_status.VpnStatus;

import de.blinkt.openvpn.R;

import java.io.Closeable;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.NotificationChannels;
import unnamed.PayloadRunnable;

/**
 * The local injector of OpenVPN's payload and SNI methods, started with the connect bundle:
 * PayloadRunnable's last branch listens on ConfigUtil.localPort (11410) and connects each client
 * through the proxy with the payload (isInjector) or to the server over TLS with the SNI.
 */
public class JService extends Service {
    /** Log labels: injector, SNI. */
    public final String[] labels = {"Injector", "SNI"};
    /**
     * Any of these may be null; close() closes whichever are set, on restart and on destroy.
     */
    public ServerSocket serverSocket;
    public Socket clientSocket;
    public Socket remoteSocket;
    public Bundle extras;
    public boolean isInjector;
    public MMKV mmkv;
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with no extras, stops the service without posting a notification
        // or starting a worker.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Runs before the new extras and thread are stored, so the previous worker and its sockets
        // are shut down first.
        close();
        this.extras = extras;
        // Without "inInject", the presence of "payload" decides, so a bundle holding only
        // "payload" selects the Injector label.
        isInjector = extras.getBoolean("inInject", extras.containsKey("payload"));
        mmkv = MMKV.defaultMMKV();
        String label = isInjector ? labels[0] : labels[1];
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_network_check_black_24dp)
                .setContentTitle(extras.getString("titleService", label))
                .setContentText(String.format(getString(R.string.s_service), label))
                .setOngoing(true);
        NotificationChannels.applyChannel(builder);
        // A fixed id means each restart replaces the same ongoing notification.
        startForeground(-194184865, builder.build());
        worker = new Thread(new PayloadRunnable(this, 17), "injector");
        worker.start();
        VpnStatus.logInfo(String.format(getString(R.string.service_started), label));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        close();
        stopForeground(true);
        VpnStatus.logInfo(String.format(getString(R.string.service_stopped), isInjector ? labels[0] : labels[1]));
        super.onDestroy();
    }

    private void close() {
        // Interrupting only sets a flag on the thread; closing the sockets next is what ends calls
        // blocked on them.
        if (worker != null) worker.interrupt();
        // Each close runs in its own try, so one failure does not skip the rest.
        for (Closeable closeable : new Closeable[]{serverSocket, clientSocket, remoteSocket}) {
            try {
                if (closeable != null) closeable.close();
            } catch (Exception ignored) {
            }
        }
        worker = null;
    }
}
