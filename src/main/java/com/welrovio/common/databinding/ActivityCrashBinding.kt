/*
 * Inflates the crash screen's layout with no parent and hands its root, reset button, close button
 * and details text to the binding's constructor; the caller places root on screen itself.
 */
package com.welrovio.common.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.welrovio.common.R

/** View binding of the crash screen (layout activity_crash). */
class ActivityCrashBinding(val root: View, val btnReset: Button, val btnClose: Button, val tvDetails: TextView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityCrashBinding {
            val root = inflater.inflate(R.layout.activity_crash, null, false)
            // Each lookup is asserted with !!, so a layout without any of these three ids throws
            // here instead of yielding a binding with a null view.
            return ActivityCrashBinding(root, root.findViewById<Button>(R.id.btnReset)!!, root.findViewById<Button>(R.id.btnClose)!!, root.findViewById<TextView>(R.id.tvDetails)!!)
        }
    }
}
