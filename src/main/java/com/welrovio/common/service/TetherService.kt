/*
 * A foreground service that runs a PayloadRunnable on a dedicated thread while it is started. It
 * posts an ongoing, minimum-priority notification that reopens HomeActivity when tapped. onDestroy
 * closes serverSocket if it was set, interrupts the thread, and removes the foreground
 * notification. Start and stop are logged under the "Tether" label.
 */
package com.welrovio.common.service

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

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.net.ServerSocket

import unnamed.NotificationChannels
import unnamed.PayloadRunnable

class TetherService : Service() {
    private val label = "Tether"
    /**
     * Public and never assigned in this class; only closed in onDestroy.
     */
    var serverSocket: ServerSocket? = null
    private var tetherThread: Thread? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        try {
            // A close failure is ignored so the thread interrupt and foreground removal still
            // happen.
            serverSocket?.close()
        } catch (e: IOException) {
        }
        // Interrupting does not unblock a thread waiting in ServerSocket.accept. Closing the
        // socket first makes that call throw instead.
        tetherThread?.interrupt()

        stopForeground(true)

        VpnStatus.logInfo(String.format(getString(R.string.service_stopped), label))
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        tetherThread = Thread(PayloadRunnable(this, 11))
        tetherThread?.start()

        VpnStatus.logInfo(String.format(getString(R.string.service_started), label))

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val intentStop = Intent().apply {
            setPackage(packageName)
            // The component name is built from packageName, so it points at HomeActivity inside
            // this app. CLEAR_TOP reuses an existing instance and drops the activities above it.
            component = ComponentName(this@TetherService, packageName + ".presentation.home.HomeActivity")
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Android 12 and later require PendingIntents to declare mutability; this one is
        // immutable.
        val flag = PendingIntent.FLAG_IMMUTABLE
        val pendingIntent = PendingIntent.getActivity(this, 0, intentStop, flag)

        val notificationBuilder = Notification.Builder(this)
            .apply {
                setSmallIcon(R.mipmap.ic_launcher_round)
                setContentTitle(getString(R.string.allow_connections_title))
                setContentText(getString(R.string.allow_connections_msg))
                setContentIntent(pendingIntent)
            }

        notificationBuilder.setOnlyAlertOnce(true)
            .setOngoing(true)
            .setWhen(0)

        try {
            // Both methods are looked up by reflection with primitive int and boolean parameter
            // types. Any lookup or call failure is printed and skipped, so the notification is
            // still posted.
            val setPriority = notificationBuilder::class.java.getMethod("setPriority", Int::class.java)
            setPriority.invoke(notificationBuilder, Notification.PRIORITY_MIN)
            val setUsesChronometer =
                notificationBuilder::class.java.getMethod("setUsesChronometer", Boolean::class.java)
            setUsesChronometer.invoke(notificationBuilder, true)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
        notificationBuilder.setLocalOnly(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setShowWhen(true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must belong to a channel, which applyChannel sets on
            // the builder.
            notificationBuilder.apply { NotificationChannels.applyChannel(this) }
        }

        // notify and startForeground use the same id, so the foreground notification replaces the
        // posted one instead of showing a second.
        notificationManager.notify(-0x6f921324, notificationBuilder.build())
        startForeground(-0x6f921324, notificationBuilder.build())
        return START_STICKY
    }
}
