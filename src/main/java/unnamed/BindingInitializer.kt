package unnamed

import com.welrovio.anjvpn.presentation.ContestActivity

/** Lazy initializer of ContestActivity's view binding (mode 3, the only one used). */
class BindingInitializer(private val activity: ContestActivity, private val mode: Int) : () -> ContestBinding {
    override fun invoke(): ContestBinding = ContestBinding.inflate(activity.layoutInflater)
}
