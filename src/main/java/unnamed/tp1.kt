package unnamed

import com.android.volley.Response
import com.android.volley.VolleyError

/** Volley's Response.ErrorListener with the error handed to f(). */
interface tp1 : Response.ErrorListener {
    fun f(error: VolleyError)

    override fun onErrorResponse(error: VolleyError) = f(error)
}
