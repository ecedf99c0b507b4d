/*
 * Fetches a URL through Volley and passes the unparsed response body to onBytes; failures go to
 * onError, and the response's cache headers decide how Volley caches it.
 */
package unnamed

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser

/** Volley request that hands the raw response body to [onBytes]. */
class ResourceRequest(
    method: Int,
    url: String,
    private val onBytes: (ByteArray) -> Unit,
    onError: (VolleyError) -> Unit
) : Request<ByteArray>(method, url, Response.ErrorListener { onError(it) }) {

    // The body is kept as-is, with no decoding or validation.
    override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> =
        Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))

    override fun deliverResponse(response: ByteArray) = onBytes(response)
}
