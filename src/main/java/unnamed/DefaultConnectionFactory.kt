package unnamed

import com.ironsource.sdk.utils.a.a
import java.io.InputStream
import java.net.URL

// Opens the stream behind a drawable URL for com.ironsource.sdk.utils.a.c.
object DefaultConnectionFactory : a {
    override fun a(url: String): InputStream = URL(url).openConnection().getInputStream()
}
