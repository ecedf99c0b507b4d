package unnamed

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.welrovio.anjvpn.presentation.ContestActivity

/**
 * The contest server's address: the system property contest.url when set (a local server in runs
 * and tests), else the key the app decrypts.
 */
fun contestUrl(key: String?): String = System.getProperty("contest.url") ?: key.orEmpty()

/** Type 0: the device's points (today, this month, last month); 1: the contest and its ranking. */
class PointsRequest(
    activity: ContestActivity, key: String?, listener: Response.Listener<Any?>,
    errorListener: Response.ErrorListener, type: Int
) : StringRequest(Method.POST, contestUrl(key), { listener.onResponse(it) }, errorListener) {
    private val params = mapOf("request" to if (type == 0) "points" else "contest", "deviceId" to activity.deviceId.orEmpty())

    override fun getParams(): Map<String, String> = params
}
