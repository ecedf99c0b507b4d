package unnamed

import android.content.Context
import com.tencent.mmkv.MMKV
import java.net.Socket
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

/** A profile's passwords cached for this run (by profile UUID), and the injector's TLS connection. */
class ProfileEntry {
    @JvmField
    var cachedKeyPassword: String? = null

    @JvmField
    var cachedAuthPassword: String? = null

    companion object {
        private val entries = ConcurrentHashMap<UUID, ProfileEntry>()

        @JvmStatic
        fun get(uuid: UUID): ProfileEntry = entries.getOrPut(uuid) { ProfileEntry() }

        /**
         * A TLS connection to host:port that names sni in its ClientHello, with the TLS version chosen
         * in Settings. Tunnel servers use their own certificates, so the certificate is not checked;
         * the tunnel inside carries its own.
         */
        @JvmStatic
        fun createTlsSocket(ctx: Context, port: Int, host: String?, sni: String?): Socket {
            val trustAll = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
                override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
            }
            val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), SecureRandom()) }
            val socket = context.socketFactory.createSocket(host, port) as SSLSocket
            socket.enabledProtocols = arrayOf(ctx.resources.getStringArray(R.array.tls_version)[MMKV.defaultMMKV().decodeInt("tlsVersion", 0)])
            if (!sni.isNullOrEmpty()) socket.sslParameters = socket.sslParameters.apply { serverNames = listOf(SNIHostName(sni)) }
            socket.startHandshake()
            return socket
        }
    }
}
