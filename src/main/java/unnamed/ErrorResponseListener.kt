package unnamed

/** Volley's Response.ErrorListener. */
typealias ErrorResponseListener = com.android.volley.Response.ErrorListener
