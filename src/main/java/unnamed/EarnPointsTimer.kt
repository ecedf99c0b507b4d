package unnamed

import com.welrovio.anjvpn.presentation.ContestActivity

/** The cooldown started by a reward; its end (seconds) is kept in timerAdContest, which onCreate resumes. */
class EarnPointsTimer(millis: Long, activity: ContestActivity) : AdCountDownTimer(millis, activity) {
    init {
        activity.mmkv.encode("timerAdContest", System.currentTimeMillis() / 1000 + millis / 1000)
    }
}
