package unnamed

import com.tencent.mmkv.MMKV
import com.welrovio.common.service.PingService
import com.welrovio.vpn_status.VpnStatus
import java.io.IOException
import java.net.InetAddress

/**
 * PingService's work: pings the host of the "pingHost" setting, logs how long the answer took, and
 * repeats every 10 s while the VPN is connected. onDestroy kills the ping process and cancels the
 * coroutine, which ends it.
 */
class PingTask(private val service: PingService, completion: ContinuationHandle?) : SuspendLambdaBase(2, completion), BinaryFunction {
    override fun create(value: Any?, completion: ContinuationHandle): ContinuationHandle = PingTask(service, completion)

    override fun invoke(scope: Any, continuation: Any): Any? = (create(scope, continuation as ContinuationHandle) as PingTask).invokeSuspend(Unit)

    override fun invokeSuspend(value: Any?): Any? {
        MessageDialogUtil.checkResult(value)
        val host = MMKV.defaultMMKV().decodeString("pingHost", "www.google.com") ?: return Unit
        while (true) {
            val start = System.nanoTime()
            val took = try {
                val process = ProcessBuilder("ping", "-c", "1", "-w", "5", host).redirectErrorStream(true).start()
                service.pingProcess = process
                val output = process.inputStream.bufferedReader().readText()
                // 128 and above: killed by a signal, i.e. destroyed by onDestroy
                if (process.waitFor() >= 128) return Unit
                Regex("time=([\\d.]+)").find(output)?.groupValues?.get(1)
            } catch (e: IOException) {
                // No ping program on this system: a reachability check measures the answer instead.
                runCatching { InetAddress.getByName(host).isReachable(5000) }.getOrDefault(false)
                    .let { if (it) ((System.nanoTime() - start) / 1_000_000).toString() else null }
            }
            if (service.job?.isActive == false) return Unit
            StatusLogCoroutine(if (took != null) "Ping $host took $took ms" else "Ping $host: no answer", service, null).invokeSuspend(Unit)
            if (!VpnStatus.isVpnActive()) return Unit
            try {
                Thread.sleep(10_000)
            } catch (e: InterruptedException) {
                return Unit
            }
        }
    }
}
