package unnamed

/** Volley error listener (ContestCallback). */
typealias ErrorListener = com.android.volley.Response.ErrorListener
