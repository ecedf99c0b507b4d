package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

/**
 * Looks up the first IPv4 address of [host] through a DNS-over-HTTPS JSON service and puts it in
 * [result] (null when there is none). The service is the system property "anjvpn.doh" (runs and
 * tests point it at this machine), else Google's.
 */
class ContentFetcher(
    val host: String?,
    val result: Ref.ObjectRef<String>,
    val continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (host.isNullOrEmpty()) return
        result.element = withContext(Dispatchers.IO) {
            try {
                val url = URL(System.getProperty("anjvpn.doh", "https://dns.google/resolve") +
                        "?type=A&name=" + URLEncoder.encode(host, "UTF-8"))
                val connection = url.openConnection().apply { connectTimeout = 5000; readTimeout = 5000 }
                val answers = JSONObject(connection.getInputStream().bufferedReader().use { it.readText() })
                    .optJSONArray("Answer") ?: return@withContext null
                (0 until answers.length()).map { answers.getJSONObject(it) }
                    .firstOrNull { it.optInt("type") == 1 }?.getString("data")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
