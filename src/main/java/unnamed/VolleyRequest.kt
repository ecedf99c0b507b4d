package unnamed

typealias VolleyRequest = com.android.volley.RequestQueue
