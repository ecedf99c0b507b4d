package unnamed

/** Volley response listener (ContestCallback). */
typealias ResponseListener<T> = com.android.volley.Response.Listener<T>
