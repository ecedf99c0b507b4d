package unnamed

import android.os.CountDownTimer
import com.welrovio.anjvpn.presentation.ContestActivity

/** Earn-points cooldown: the button is enabled again when it runs out. */
open class AdCountDownTimer(millis: Long, private val activity: ContestActivity) : CountDownTimer(millis, 1000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        activity.btnEarnPoints.isEnabled = true
        activity.isTimerRunning = false
    }
}
