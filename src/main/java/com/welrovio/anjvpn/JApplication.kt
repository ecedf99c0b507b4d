/*
 * Sets up the process once when the application starts. It binds the VPN status service, listens
 * for app restriction changes, starts MMKV, ads and the VPN status cache, and installs a crash
 * screen. It then picks the light or dark theme and, on Android 8 and later, registers the app's
 * notification channels. All of this runs in onCreate in a fixed order, and the theme choice reads
 * a stored value through MMKV after MMKV.m(this) has been called.
 */
package com.welrovio.anjvpn

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build

import androidx.appcompat.app.AppCompatDelegate

import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig

import com.google.android.gms.ads.MobileAds
import com.welrovio.anjvpn.util.AppOpenAdUtil
import com.welrovio.vpn_status.VpnStatus
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.api.AppRestrictions
import de.blinkt.openvpn.core.OpenVPNStatusService
import de.blinkt.openvpn.core.StatusListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import unnamed.AdInitializationListener
import unnamed.CallbackReceiver
import unnamed.ChannelFactory

class JApplication : Application() {

    companion object {
        /**
         * This is the stored code for the light theme. The checks below also treat 1 as dark and 2
         * as automatic.
         */
        const val MODE_LIGHT = 0
    }

    override fun onCreate() {
        // Robolectric reports the fingerprint "robolectric", so under those tests every step is
        // skipped, super.onCreate included.
        if ("robolectric" == Build.FINGERPRINT) {
            return
        }
        super.onCreate()

        // bind the status listener to the VPN status service
        val statusListener = StatusListener()
        val appContext = this.applicationContext
        val intent = Intent(appContext, OpenVPNStatusService::class.java)
        intent.action = "de.blinkt.openvpn.START_SERVICE"
        statusListener.d = appContext.cacheDir
        // BIND_AUTO_CREATE creates the status service if it is not already running. The listener's
        // cache directory is set before the bind call.
        appContext.bindService(intent, statusListener.e, Context.BIND_AUTO_CREATE)
        statusListener.f = appContext

        // listen for restriction changes only once per process
        val restrictions = AppRestrictions.c()
        if (!AppRestrictions.a) {
            // The static flag is set before the receiver is registered, so any later run of this
            // block in the same process is skipped.
            AppRestrictions.a = true
            val filter = IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED")
            registerReceiver(CallbackReceiver(restrictions, 4), filter)
            AppRestrictions.b(this)
        }

        MMKV.m(this)
        MobileAds.initialize(this, AdInitializationListener())
        AppOpenAdUtil(this)
        // VpnStatus receives the same cache directory that was given to the status listener.
        VpnStatus.initCacheDir(cacheDir)

        // crash screen configuration, derived from the current one
        val currentConfig = CustomActivityOnCrash.getConfig()
        // The new config copies only the error drawable and the error and restart activities from
        // the current one. Every other field is overwritten below.
        val config = CaocConfig()
        config.errorDrawable = currentConfig.errorDrawable
        config.errorActivityClass = currentConfig.errorActivityClass
        config.restartActivityClass = currentConfig.restartActivityClass
        config.backgroundMode = CaocConfig.BACKGROUND_MODE_SILENT
        config.isEnabled = true
        config.isShowErrorDetails = true
        config.isShowRestartButton = true
        config.isLogErrorOnRestart = false
        config.isTrackActivities = false
        config.minTimeBetweenCrashesMs = 2000
        // This replaces the drawable copied from the current config, so the crash screen shows the
        // launcher icon.
        config.errorDrawable = R.mipmap.ic_launcher
        CustomActivityOnCrash.setConfig(config)

        // The codes handled below are 0 for light, 1 for dark and 2 for automatic, which follows
        // the hour or the system setting.
        var mode = MMKV.defaultMMKV().d(2, "darkMode")

        //是否晚上，6点到18点为白天
        val hour = SimpleDateFormat("HH", Locale.ENGLISH).format(Date())
        val currentHour = Integer.parseInt(hour)
        var notADay = !(currentHour >= 6 && currentHour < 18)
        //android 10开始支持系统的深色模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later the system night flag overrides the clock, and an undefined
            // flag counts as day.
            val currentNightMode = resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
            when (currentNightMode) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    notADay = false
                }

                Configuration.UI_MODE_NIGHT_YES -> {
                    notADay = true
                }

                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    notADay = false
                }
            }
        }
        // Automatic mode is resolved here. For example, 2 at 20:00 on Android 9 becomes 1, and on
        // Android 10 it follows the system flag whatever the hour.
        if (mode == 2) {
            mode = if (notADay) 1 else MODE_LIGHT
        }
        //设置暗黑模式
        if (mode == MODE_LIGHT) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else if (mode == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        //初始化通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            var name = getString(R.string.channel_name_background)
            // Every channel goes through the same sequence: prepare, create, describe, apply
            // settings, style and options, then register. The single mChannel variable is reused
            // for each one.
            ChannelFactory.prepare()
            var mChannel: NotificationChannel = ChannelFactory.createBackgroundChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_background))
            // The background channel uses its own settings and style methods instead of the
            // default ones.
            ChannelFactory.applyBackgroundSettings(mChannel)
            ChannelFactory.applyBackgroundStyle(mChannel)
            ChannelFactory.applyDefaultOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)

            name = getString(R.string.channel_name_status)
            ChannelFactory.prepare()
            mChannel = ChannelFactory.createStatusChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_status))
            ChannelFactory.applyDefaultSettings(mChannel)
            ChannelFactory.applyDefaultStyle(mChannel)
            ChannelFactory.applyDefaultOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)

            name = getString(R.string.channel_name_user_request)
            ChannelFactory.prepare()
            mChannel = ChannelFactory.createUserRequestChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_user_request))
            // The user request channel also takes its own settings and style methods.
            ChannelFactory.applyUserRequestSettings(mChannel)
            ChannelFactory.applyUserRequestStyle(mChannel)
            ChannelFactory.applyDefaultOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)

            name = getString(R.string.channel_name_firebase)
            ChannelFactory.prepare()
            mChannel = ChannelFactory.createFirebaseChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_firebase))
            ChannelFactory.applyDefaultSettings(mChannel)
            ChannelFactory.applyDefaultStyle(mChannel)
            // This channel and the renew access channel take applyAlertOptions, while the other
            // channels take applyDefaultOptions.
            ChannelFactory.applyAlertOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)

            name = getString(R.string.channel_name_tether)
            ChannelFactory.prepare()
            mChannel = ChannelFactory.createTetherChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_tether))
            ChannelFactory.applyDefaultSettings(mChannel)
            ChannelFactory.applyDefaultStyle(mChannel)
            ChannelFactory.applyDefaultOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)

            name = getString(R.string.channel_name_service)
            ChannelFactory.prepare()
            mChannel = ChannelFactory.createServiceChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_service))
            ChannelFactory.applyDefaultSettings(mChannel)
            ChannelFactory.applyDefaultStyle(mChannel)
            ChannelFactory.applyDefaultOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)

            name = getString(R.string.channel_name_ssh_tunnel)
            ChannelFactory.prepare()
            mChannel = ChannelFactory.createSshTunnelChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_ssh_tunnel))
            ChannelFactory.applyDefaultSettings(mChannel)
            ChannelFactory.applyDefaultStyle(mChannel)
            ChannelFactory.applyDefaultOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)

            name = getString(R.string.channel_name_renew_access)
            ChannelFactory.prepare()
            mChannel = ChannelFactory.createRenewAccessChannel(name)
            mChannel.setDescription(getString(R.string.channel_description_renew_access))
            ChannelFactory.applyDefaultSettings(mChannel)
            // Only the renew access channel uses applyRenewAccessStyle, and it keeps the default
            // settings.
            ChannelFactory.applyRenewAccessStyle(mChannel)
            ChannelFactory.applyAlertOptions(mChannel)
            notificationManager.createNotificationChannel(mChannel)
        }
    }
}
