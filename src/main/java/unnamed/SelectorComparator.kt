package unnamed

import org.json.JSONObject

/** Mode 9: ranking rows by their earnPoints. */
class SelectorComparator(private val mode: Int) : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int = a.optInt("earnPoints").compareTo(b.optInt("earnPoints"))
}
