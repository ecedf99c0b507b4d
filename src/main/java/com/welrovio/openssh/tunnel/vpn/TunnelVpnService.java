/*
 * Android VPN service that builds the tun interface from VpnSettings passed in its start intent
 * and reports failures to the app through local broadcasts. onCreate gives the service a fresh
 * TunnelManager and publishes it in the shared TunnelState. onStartCommand takes its title and
 * tunnel type from DataHolder.extras, posts a foreground notification when the type is not 1,
 * validates the settings, and asks the manager's tun builder to establish the interface. onDestroy
 * clears the shared state and waits for the manager's worker thread to end. onRevoke broadcasts a
 * disconnect and stops the service.
 */
package com.welrovio.openssh.tunnel.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;

import com.welrovio.vpn_status.DataHolder;
import com.welrovio.vpn_status.VpnStatus;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.NotificationChannels;
import unnamed.TunnelBinder;
import unnamed.TunnelManager;
import unnamed.VpnSettings;

public class TunnelVpnService extends VpnService {
    public String notificationTitle;
    /**
     * With the default value 1, onStartCommand posts no foreground notification.
     */
    public int tunnelType = 1;
    public final TunnelBinder binder = new TunnelBinder();
    /**
     * Replaced in onCreate, so each created service works with its own manager.
     */
    public TunnelManager tunnel = new TunnelManager(this);

    /**
     * LocalBroadcastManager delivers only to receivers inside this app; the outcome travels as a
     * boolean extra.
     */
    public final void sendStartBroadcast(boolean success) {
        Intent intent = new Intent("tunnelVpnStartBroadcast");
        intent.putExtra("tunnelVpnStartSuccessExtra", success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only a bind whose action is exactly "android.net.VpnService" goes to VpnService's own
        // binder. A null or any other action gets the app's TunnelBinder.
        return (action == null || !action.equals("android.net.VpnService")) ? this.binder : super.onBind(intent);
    }

    @Override // android.app.Service
    public final void onCreate() {
        this.tunnel = new TunnelManager(this);
        TunnelState tunnelState = TunnelState.getInstance();
        // Locks the same monitor as TunnelState's synchronized instance methods, so readers see
        // service and running change together.
        synchronized (tunnelState) {
            tunnelState.service = tunnel;
            tunnelState.running = false;
        }
        this.notificationTitle = getResources().getString(R.string.title_service);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        // true also removes the notification posted in onStartCommand.
        stopForeground(true);
        TunnelState tunnelState = TunnelState.getInstance();
        synchronized (tunnelState) {
            tunnelState.service = null;
            tunnelState.running = false;
        }
        TunnelManager tunnelManager = tunnel;
        // Teardown runs only if a worker was started. The latch is counted down before join, so
        // join does not wait on a worker still parked on it.
        if (tunnelManager.workerThread != null) {
            CountDownLatch countDownLatch = tunnelManager.stopLatch;
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            try {
                tunnelManager.workerThread.join();
            } catch (InterruptedException unused) {
                // Restores the interrupt flag. The fields below are still cleared.
                Thread.currentThread().interrupt();
            }
            tunnelManager.stopLatch = null;
            tunnelManager.workerThread = null;
        }
    }

    @Override // android.net.VpnService
    public final void onRevoke() {
        VpnStatus.logInfo("<strong>VPN service revoked</strong>");
        Intent intent = new Intent("tunnelVpnDisconnectBroadcast");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // stopSelf leads to onDestroy, which stops the worker.
        stopSelf();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // DataHolder.extras is a static field. When it is null, the title from onCreate and the
        // last tunnel type stay in use.
        BaseBundle bundle = DataHolder.extras;
        if (bundle != null) {
            this.notificationTitle = bundle.getString("titleService", getString(R.string.title_service));
            this.tunnelType = bundle.getInt("tunnelType", 1);
        }
        if (this.tunnelType != 1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent homeIntent = new Intent();
            homeIntent.setPackage(getPackageName());
            // The target activity is named by appending ".presentation.home.HomeActivity" to this
            // app's package name.
            homeIntent.setComponent(new ComponentName(this, getPackageName() + ".presentation.home.HomeActivity"));
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_openssh_notification)
                    .setContentTitle(this.notificationTitle).setContentText(String.format(getResources().getString(R.string.title_duration_notification), "Auxiliary")).setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true).setOngoing(true).setWhen(0L);
            // setPriority and setUsesChronometer are called through reflection. Any failure is
            // only logged, and the notification is still built.
            try {
                builder.getClass().getMethod("setPriority", Integer.TYPE).invoke(builder, Notification.PRIORITY_MIN);
                builder.getClass().getMethod("setUsesChronometer", Boolean.TYPE).invoke(builder, Boolean.TRUE);
            } catch (IllegalAccessException | IllegalArgumentException | NoSuchMethodException | InvocationTargetException e) {
                VpnStatus.logException(e);
            }
            builder.setCategory(Notification.CATEGORY_SERVICE);
            builder.setLocalOnly(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setShowWhen(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification needs a channel, which
                // NotificationChannels.applyChannel assigns.
                NotificationChannels.applyChannel(builder);
            }
            // notify and startForeground use the same id, so both show one notification.
            notificationManager.notify(-1928048258, builder.build());
            startForeground(-1928048258, builder.build());
        }
        TunnelManager tunnelManager = this.tunnel;
        // The system passes a null intent when it restarts a sticky service, and no settings can
        // be read from it.
        if (intent == null) {
            tunnelManager.vpnService.sendStartBroadcast(false);
        } else {
            tunnelManager.settings = (VpnSettings) intent.getParcelableExtra("vpnSettings");
            VpnSettings vpnSettings = tunnelManager.settings;
            // Each missing required field reports failure and falls through to return
            // START_STICKY_COMPATIBILITY.
            if (vpnSettings == null) {
                tunnelManager.vpnService.sendStartBroadcast(false);
            } else if (vpnSettings.serverHost == null) {
                tunnelManager.vpnService.sendStartBroadcast(false);
            } else if (vpnSettings.dnsServer == null) {
                tunnelManager.vpnService.sendStartBroadcast(false);
            } else {
                try {
                    boolean established;
                    synchronized (tunnelManager.tunBuilder) {
                        established = tunnelManager.tunBuilder.establish(vpnSettings.tunAddress, vpnSettings.dnsServer, vpnSettings.udpgwAddress, vpnSettings.allowedApps, vpnSettings.disallowedApps, vpnSettings.mtu, vpnSettings.ipv6Enabled, vpnSettings.routes);
                    }
                    // Only a failure is broadcast here; no success broadcast is sent from this
                    // method.
                    if (!established) {
                        tunnelManager.vpnService.sendStartBroadcast(false);
                    }
                } catch (Exception e) {
                    tunnelManager.vpnService.sendStartBroadcast(false);
                }
                // Once an establish attempt has run, whether it worked or threw, the service asks
                // not to be restarted. Invalid input instead returns START_STICKY_COMPATIBILITY.
                return START_NOT_STICKY;
            }
        }
        return START_STICKY_COMPATIBILITY;
    }
}
