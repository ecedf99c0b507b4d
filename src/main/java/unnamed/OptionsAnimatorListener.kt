package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.welrovio.anjvpn.presentation.log.LogFragment

/** Mode 3: hides the log options box when its fade-out ends. */
class OptionsAnimatorListener(private val fragment: LogFragment, private val mode: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            3 -> fragment.mOptionsLayout.visibility = View.GONE
        }
    }
}
