/*
 * Runs a DNS tunnel as a foreground service whose thread and notification are set up from the
 * starting intent's extras. onCreate registers the tunnel receiver, and onDestroy unregisters it.
 * onStartCommand reports CONNECTING, replaces any running DnsttThread with one built from the
 * extras, logs the start, then posts an ongoing notification and promotes the service to the
 * foreground. onDestroy interrupts the current thread, reports NOT_CONNECTED, logs the stop and
 * removes the foreground notification. The thread and title fields carry state from one start to
 * the next.
 */
package com.welrovio.common.tunnel

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.welrovio.common.R
import com.welrovio.vpn_status.VpnStatus
import java.lang.reflect.InvocationTargetException
import unnamed.ConnectionState
import unnamed.DnsttThread
import unnamed.NotificationBuilderApi26
import unnamed.TunnelReceiver
import unnamed.reportState

class DnsttService : Service() {

    /**
     * Tunnel thread of the latest start with extras; null before the first such start.
     */
    private var thread: DnsttThread? = null
    private var title: String? = null
    private val tunnelName = "DNSTT"
    /**
     * Registered in onCreate and unregistered in onDestroy, so its registration is paired with the
     * service's lifetime.
     */
    private val receiver = TunnelReceiver(this)

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        receiver.register()
    }

    override fun onDestroy() {
        thread?.interrupt()
        receiver.unregister()
        reportState(ConnectionState.NOT_CONNECTED)
        val vpnStop = String.format(getString(R.string.service_stopped), tunnelName)
        VpnStatus.logInfo(vpnStop)
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val bundle = intent?.extras
        // Without extras there is nothing to build the thread from, so the service stops itself
        // and asks not to be recreated.
        if (bundle == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        reportState(ConnectionState.CONNECTING)
        // A new start replaces the tunnel thread of an earlier one.
        thread?.interrupt()
        thread = DnsttThread(this, bundle)
        thread?.start()
        val vpnStart = String.format(getString(R.string.service_started), tunnelName)
        VpnStatus.logInfo(vpnStart)
        title = bundle.getString("titleService")
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationIntent = Intent()
        notificationIntent.setPackage(packageName)
        // Tapping the notification opens the HomeActivity class inside the app's own package, and
        // CLEAR_TOP drops any activities stacked above an existing instance.
        notificationIntent.setComponent(ComponentName(this, packageName + ".presentation.home.HomeActivity"))
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        @Suppress("DEPRECATION")
        val builder = Notification.Builder(this)
            .setSmallIcon(R.drawable.ic_network_check_black_24dp)
            .setContentTitle(title)
            .setContentText(String.format(resources.getString(R.string.s_service), "Auxiliary"))
            .setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setWhen(0)
        // Both settings are applied by reflection; if any of the four caught failures occurs, it
        // is only printed, and the notification is still posted without the remaining settings.
        try {
            builder.javaClass.getMethod("setPriority", Int::class.javaPrimitiveType).invoke(builder, Notification.PRIORITY_MIN)
            builder.javaClass.getMethod("setUsesChronometer", Boolean::class.javaPrimitiveType).invoke(builder, java.lang.Boolean.TRUE)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        @Suppress("DEPRECATION")
        builder.setCategory(Notification.CATEGORY_SERVICE)
        @Suppress("DEPRECATION")
        builder.setLocalOnly(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            builder.setShowWhen(true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationBuilderApi26.configure(builder)
        }
        // The same id is used for notify and startForeground, so the foreground notification
        // replaces the one just posted rather than adding a second.
        notificationManager.notify(-194184864, builder.build())
        startForeground(-194184864, builder.build())
        // If isProtected is true, the resolver value is masked in the log.
        VpnStatus.logInfo("Dnstt DNS: ${if (bundle.getBoolean("isProtected")) "********" else bundle.getString("dnsttDns")}")
        // START_STICKY lets the system recreate the service after it is killed; a recreated start
        // can pass a null intent, which takes the stop path above.
        return START_STICKY
    }
}
