package unnamed

import com.welrovio.anjvpn.presentation.HomeActivity

/** Server types of the home screen and their radio button index, 1 (Free) to 4 (Home); 0 = unknown. */
object ServerTypeMapper {
    fun toIndex(type: String): Int = HomeActivity.SERVER_TYPES.indexOf(type) + 1
}
