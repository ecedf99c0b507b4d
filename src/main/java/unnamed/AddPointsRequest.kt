package unnamed

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.welrovio.anjvpn.presentation.ContestActivity

/** Adds a reward to the device's points of today; the server answers "success" or "failed". */
class AddPointsRequest(
    activity: ContestActivity, amount: Int, key: String?, listener: Response.Listener<Any?>,
    errorListener: Response.ErrorListener
) : StringRequest(Method.POST, contestUrl(key), { listener.onResponse(it) }, errorListener) {
    private val params = mapOf("request" to "add", "deviceId" to activity.deviceId.orEmpty(), "points" to amount.toString())

    override fun getParams(): Map<String, String> = params
}
