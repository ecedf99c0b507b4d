/*
 * Runs a one-shot timer whose length, in milliseconds, is read from stored settings each time the
 * service is started. It schedules a ServiceTimerTask after that delay and starts a
 * ServiceCountDownTimer over the same duration. It then logs the duration in a compact d:h:m:s
 * form. settings is opened in onCreate, before any onStartCommand; if it is null the duration is 0
 * and the task is scheduled with no delay. onDestroy cancels both timers.
 */
package com.welrovio.common.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.welrovio.common.R
import com.welrovio.vpn_status.VpnStatus
import com.tencent.mmkv.MMKV

import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit

import unnamed.ServiceCountDownTimer
import unnamed.ServiceTimerTask

class TimerService : Service() {
    private val label = "Time"
    private var timer: Timer? = null
    private var countDownTimer: ServiceCountDownTimer? = null
    private var settings: MMKV? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        settings = MMKV.p("SETTING")
    }

    override fun onDestroy() {
        timer?.cancel()
        countDownTimer?.cancel()
        VpnStatus.logInfo(String.format(getString(R.string.service_stopped), label))
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null settings object gives 0, so the task below is scheduled with no delay.
        val time = settings?.e(0L, "userTime") ?: 0L
        // A new start replaces the running timer and countdown.
        timer?.cancel()
        countDownTimer?.cancel()
        // A cancelled Timer cannot take new tasks, so each start builds a fresh one.
        timer = Timer()
        timer?.schedule(ServiceTimerTask(this, 0), time)
        countDownTimer = ServiceCountDownTimer(time, this)
        countDownTimer?.start()
        // Remaining time as d:h:m:s, leaving out leading units that are zero
        VpnStatus.logInfo(String.format(getString(R.string.message_time_s) ,time.let {
            // Hours, minutes and seconds are remainders within the next larger unit.
            val days = TimeUnit.MILLISECONDS.toDays(it)
            val hours = TimeUnit.MILLISECONDS.toHours(it) % 24
            val minutes = TimeUnit.MILLISECONDS.toMinutes(it) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(it) % 60

            val dayStr = if (days > 0) String.format(Locale.ENGLISH, "%dd:", days) else ""
            // An hour field below 10 is left unpadded only when it leads. With days present, hours
            // are always two digits.
            val hourStr = if (hours in 1..9 && days <= 0) String.format(Locale.ENGLISH,"%dh:", hours) else if (hours > 9 || days > 0) String.format(Locale.ENGLISH,"%02dh:", hours) else ""
            val minStr = if (minutes in 1..9 && days <= 0 && hours <= 0) String.format(Locale.ENGLISH,"%dm:", minutes) else if (minutes > 9 || days > 0 || hours > 0) String.format(Locale.ENGLISH,"%02dm:", minutes) else ""
            // Examples: 5000 ms gives "5s", 65000 ms gives "1m:05s", 3600000 ms gives
            // "1h:00m:00s", and 90061000 ms gives "1d:01h:01m:01s".
            val secStr = if (seconds < 10 && days <= 0 && hours <= 0 && minutes <= 0) String.format(Locale.ENGLISH, "%ds", seconds) else String.format(Locale.ENGLISH, "%02ds", seconds)

            String.format("%s%s%s%s", dayStr, hourStr, minStr, secStr)
        }))
        return START_STICKY
    }
}
