// Stand-in for the contest points server (the web service behind ContestActivity, reached through
// Volley). A plain JDK HTTP server on 127.0.0.1 that keeps points per device and day. Requests are
// form posts (or queries) with `request` = points | contest | add, `deviceId`, and for add `points`.
// Answers: points -> {"result":[{"pointsToday":..,"pointsThisMonth":..,"pointsLastMonth":..}]};
// contest -> "no contest" or {"details":[{"startDate":..,"endDate":..}],"result":[{"deviceId":..,
// "earnPoints":..}]} (this month's points of every device that has some); add -> success | failed.
// Run alone: `java -cp <classes>:<kotlin-stdlib> contestserver.ContestServerKt [port]`, then start the
// app with -Dcontest.url=http://127.0.0.1:<port>/
package contestserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.YearMonth

class ContestServer(port: Int = 0, var contestRunning: Boolean = true) {
    private val points = HashMap<String, HashMap<LocalDate, Int>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.readBytes().decodeToString() + "&" + exchange.requestURI.rawQuery.orEmpty()
        val params = form.split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val answer = synchronized(points) { answer(params) }
        val body = (answer ?: "bad request").toByteArray()
        exchange.sendResponseHeaders(if (answer == null) 400 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun sum(days: Map<LocalDate, Int>?, month: YearMonth) =
        days.orEmpty().filterKeys { YearMonth.from(it) == month }.values.sum()

    private fun answer(params: Map<String, String>): String? {
        val deviceId = params["deviceId"].orEmpty()
        val today = LocalDate.now()
        val month = YearMonth.from(today)
        return when (params["request"]) {
            "points" -> {
                val days = points[deviceId]
                "{\"result\":[{\"pointsToday\":\"${days?.get(today) ?: 0}\",\"pointsThisMonth\":\"${sum(days, month)}\"," +
                    "\"pointsLastMonth\":\"${sum(days, month.minusMonths(1))}\"}]}"
            }
            "contest" -> if (!contestRunning) "no contest" else {
                val ranking = points.mapValues { sum(it.value, month) }.filterValues { it > 0 }
                    .entries.joinToString(",") { "{\"deviceId\":\"${it.key}\",\"earnPoints\":\"${it.value}\"}" }
                "{\"details\":[{\"startDate\":\"${month.atDay(1)}\",\"endDate\":\"${month.atEndOfMonth()}\"}],\"result\":[$ranking]}"
            }
            "add" -> {
                val amount = params["points"]?.toIntOrNull()
                // Only known-looking device ids (no quotes) and a reward of 1..100 points are taken.
                if (deviceId.isBlank() || '"' in deviceId || amount == null || amount !in 1..100) "failed" else {
                    points.getOrPut(deviceId) { HashMap() }.merge(today, amount) { a, b -> a + b }
                    "success"
                }
            }
            else -> null
        }
    }
}

fun main(args: Array<String>) {
    println(ContestServer(args.firstOrNull()?.toInt() ?: 8099).url)
}
