package unnamed

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.presentation.StartingActivity
import com.welrovio.anjvpn.util.AppUtil
import com.welrovio.anjvpn.util.UpdateUtil
import java.security.GeneralSecurityException
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives the result of the resource update request for StartingActivity. onResponse takes the
 * response body and onErrorResponse takes the Volley failure. Both hide the progress bar first.
 */
class ResourceUpdateCallback(val activity: StartingActivity) :
    Response.Listener<String>,
    Response.ErrorListener {

    override fun onResponse(response: String?) {
        // The progress bar is hidden only while the activity is not finishing, so a late reply
        // does not touch the views of an activity being torn down.
        if (!activity.isFinishing) {
            activity.viewBinding.value.pbLoading.hide()
        }
        if (response != null) {
            var json = ""
            try {
                // A decryption failure and output that is not a JSON object both end as an empty
                // string, which leads to the installer check below.
                json = AppUtil.processData(activity, response, encrypt = false)
                // only a JSON object counts as a usable payload
                if (!json.startsWith("{")) {
                    json = ""
                }
            } catch (e: GeneralSecurityException) {
                json = ""
            }
            if (json.isNotEmpty()) {
                try {
                    UpdateUtil.saveUpdate(JSONObject(json), activity)
                    // The timestamp is stored only after saveUpdate returns. A JSONException skips
                    // both the stamp and the recreate and, as a null body does, shows the retrieval
                    // error and offers the pending request again.
                    activity.mmkv.j(AppUtil.getDateStamp().toLong(), "lastDateResourcesUpdate")
                    activity.recreate()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    activity.showStatusMessage(false, activity.getString(R.string.message_error_retrieving_data), 0, 4, 4)
                    activity.pendingRequest.value.show()
                }
            } else {
                activity.installerCheck.value.show()
            }
        } else {
            // A null body shows the retrieval error and offers the pending request again.
            activity.showStatusMessage(
                false,
                activity.getString(R.string.message_error_retrieving_data),
                0,
                4,
                4)
            activity.pendingRequest.value.show()
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        if (!activity.isFinishing) {
            activity.viewBinding.value.pbLoading.hide()
        }
        val errorMessage = when (error) {
            is NoConnectionError -> activity.getString(R.string.volley_no_connection)
            is TimeoutError -> activity.getString(R.string.volley_timeout)
            is AuthFailureError -> activity.getString(R.string.volley_auth_failure)
            is ServerError -> activity.getString(R.string.volley_server_error)
            is NetworkError -> activity.getString(R.string.volley_network_error)
            is ParseError -> activity.getString(R.string.volley_parse_error)
            else -> activity.getString(R.string.label_unknown)
        }
        activity.showMessage(false, "Error: $errorMessage", 0, 4)
        activity.pendingRequest.value.show()
    }
}
