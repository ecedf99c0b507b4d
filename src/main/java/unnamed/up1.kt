package unnamed

import com.android.volley.Response

/** Volley's Response.Listener with the response handed to b(). */
interface up1<T> : Response.Listener<T> {
    fun b(response: T?)

    override fun onResponse(response: T) = b(response)
}
