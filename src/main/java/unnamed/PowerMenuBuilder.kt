package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.skydoves.powermenu.MenuAnimation
import com.skydoves.powermenu.OnMenuItemClickListener
import com.skydoves.powermenu.PowerMenu

typealias PowerMenuItem = com.skydoves.powermenu.PowerMenuItem

fun PowerMenuItem(title: String, iconRes: Int) = PowerMenuItem(title, false, iconRes)

/** PowerMenu.Builder under the property names GamesListActivity sets. */
class PowerMenuBuilder(context: Context) : PowerMenu.Builder(context) {
    var lifecycleOwner: LifecycleOwner? = null
        set(value) { field = value; setLifecycleOwner(value!!) }
    var showBadge = true
        set(value) { field = value; setShowBackground(value) }
    /** A MenuAnimation as an unboxed enum: ordinal + 1. */
    var animationType = 0
        set(value) { field = value; setAnimation(MenuAnimation.values()[value - 1]) }
    var marginLeft = 0f
        set(value) { field = value; setMenuRadius(value) }
    var marginRight = 0f
        set(value) { field = value; setMenuShadow(value) }
    var textColor = 0
        set(value) { field = value; setTextColor(value) }
    var backgroundColor = 0
        set(value) { field = value; setMenuColor(value) }
    var gravity = 0
        set(value) { field = value; setTextGravity(value) }
    var onMenuItemClickListener: MenuItemClickListener? = null
        set(value) {
            field = value
            @Suppress("UNCHECKED_CAST")
            setOnMenuItemClickListener(value as OnMenuItemClickListener<PowerMenuItem>?)
        }
}
