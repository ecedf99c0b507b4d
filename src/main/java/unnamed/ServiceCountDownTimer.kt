package unnamed

import android.os.CountDownTimer
import com.tencent.mmkv.MMKV
import com.welrovio.common.service.TimerService

/** Counts the user's time down each second and keeps what is left in the store TimerService reads. */
class ServiceCountDownTimer(time: Long, private val service: TimerService) : CountDownTimer(time, 1000) {
    private val settings = MMKV.p("SETTING")

    override fun onTick(millisUntilFinished: Long) {
        settings.encode("userTime", millisUntilFinished)
    }

    override fun onFinish() {
        settings.encode("userTime", 0L)
    }
}
