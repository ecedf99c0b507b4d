/*
 * Tests connection setup and the helper utilities. Most tests drive buildConnectBundle through
 * bundle(), which gives a fresh ConfigUtil a config with one server and a network list, reads the
 * method out of the chosen entry and returns the Bundle of connection extras, or null. With riseUp
 * set, the method, proxy and customProxy values in the default MMKV store take part. The remaining
 * tests round-trip AppUtil and EncryptionUtil values and check that FileUtil returns only JSON
 * objects from its encrypted files.
 */
package com.welrovio.anjvpn.util

import android.app.Application
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.tencent.mmkv.MMKV
import com.welrovio.anjvpn.R
import de.blinkt.openvpn.core.ProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.ProfileSettings
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ConfigUtilTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * SSH server fixture: every transport has its own port, so the port in a bundle shows which
     * one the method chose; the dnstt block feeds the DNSTT command.
     */
    private val sshServer = """{"flag":"us","name":"S","info":"","host":"10.0.0.1","wsHost":"ws.test",
        "ssh":{"ssh":22,"dropbear":444,"proxy":8080,"ssl":443,"ws":80,"wss":8443},
        "dnstt":{"ns":"t.test","pubKey":"abc","dns":"8.8.8.8","nsRes":0}}"""

    /**
     * The name repeats the method and the sni is always sni.test, which the payload test expects
     * to see filled in.
     */
    private fun network(method: String, payload: String = "") =
        """{"method":"$method","name":"$method","info":"","payload":"$payload","sni":"sni.test"}"""

    /** Builds the bundle for [server] (the SSH server unless given) of [serverType] and the network list entry [index]. */
    private fun bundle(networks: List<String>, index: Int, riseUp: Boolean = false, server: String = sshServer, serverType: Int = 3): Bundle? {
        val util = ConfigUtil()
        // configJson and networksArrayJson carry the same entries, so whichever one the builder
        // reads gives the same network.
        util.configJson = """{"servers":[$server],"networks":[${networks.joinToString(",")}]}"""
        util.networksArrayJson = "[${networks.joinToString(",")}]"
        // The method argument is read from the entry itself, so it always matches the network at
        // index.
        val method = Regex("\"method\":\"([^\"]*)\"").find(networks[index])!!.groupValues[1]
        return util.buildConnectBundle(app, 0, index, method, riseUp, MMKV.defaultMMKV(), ProfileSettings(), "S", serverType, "", "")
    }

    @Test
    fun sshPortFollowsTheMethod() {
        val methods = listOf("Direct", "Direct + Payload", "SSL", "WS + Payload", "WS SSL + Payload")
        // Each run sees all five networks and picks entry i: Direct 22, Direct + Payload 444, SSL
        // 443, WS + Payload 80, WS SSL + Payload 8443.
        val ports = methods.indices.map { bundle(methods.map { m -> network(m) }, it)!!.getInt("serverPort") }
        assertEquals(listOf(22, 444, 443, 80, 8443), ports)
    }

    @Test
    fun webSocketPayloadPlaceholdersAreFilled() {
        val payload = "GET / HTTP/1.1[crlf]Host: [host][crlf]X: [host_port] [sni]"
        val b = bundle(listOf(network("WS + Payload", payload)), 0)!!
        // [host] becomes wsHost, [host_port] becomes wsHost with the ws port, [sni] the network's
        // sni; [crlf] is left as written in the bundle.
        assertEquals("GET / HTTP/1.1[crlf]Host: ws.test[crlf]X: ws.test:80 sni.test", b.getString("payload"))
    }

    @Test
    fun ownProxyHostAndPortComeFromTheSettings() {
        MMKV.defaultMMKV().encode("method", "Proxy + Payload")
        MMKV.defaultMMKV().encode("proxy", "1.2.3.4:3128")
        val b = bundle(listOf(network("Direct")), 0, riseUp = true)!!
        assertEquals("1.2.3.4", b.getString("proxy"))
        assertEquals(3128, b.getInt("proxyPort"))
        assertEquals(false, b.getBoolean("customUseDefaultProxy"))
    }

    @Test
    fun proxyThatIsNotHostAndPortShowsTheProxyErrorAndGivesNoBundle() {
        MMKV.defaultMMKV().encode("method", "Proxy + Payload")
        MMKV.defaultMMKV().encode("proxy", "1.2.3.4")
        // A stored proxy with no port gives no bundle.
        assertNull(bundle(listOf(network("Direct")), 0, riseUp = true))
        MMKV.defaultMMKV().encode("customProxy", "1.2.3.4:x")
        // Entry 1 uses Proxy + Payload and the stored customProxy has a port that is not a number;
        // again no bundle, and the latest toast is the proxy error.
        assertNull(bundle(listOf(network("Direct"), network("Proxy + Payload")), 1, riseUp = true))
        assertEquals(app.getString(R.string.error_tweak_proxy), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openVpnProfileTakesTheOwnMethod() {
        MMKV.defaultMMKV().encode("method", "SSL")
        // A server of type 2 with OpenVPN ports and an ovpnConf field, used with the stored method
        // SSL.
        val server = """{"flag":"us","name":"O","info":"","host":"10.0.0.2","openvpn":{"tcp":1194,"ssl":443},"ovpnConf":"Y2EgY2EuY3J0"}"""
        assertNotNull(bundle(listOf(network("Direct")), 0, riseUp = true, server = server, serverType = 2))
        assertEquals(listOf("127.0.0.1", "11410"), ProfileManager.d.connections[0].take(2))
    }

    @Test
    fun dnsttCommandPointsAtTheLocalListener() {
        val b = bundle(listOf(network("DNSTT")), 0)!!
        // The command is -udp with the server's dns and port 53, -pubkey with the key, then the
        // name server and the local listener; server and port in the bundle are that listener,
        // with tunnelType 3.
        assertEquals("-udp 8.8.8.8:53 -pubkey abc t.test 127.0.0.1:11410", b.getString("cmd"))
        assertEquals("127.0.0.1", b.getString("server"))
        assertEquals(11410, b.getInt("serverPort"))
        assertEquals(3, b.getInt("tunnelType"))
    }

    @Test
    fun unknownMethodGivesNoBundle() {
        // A method matching none of the known ones gives null instead of a bundle.
        assertNull(bundle(listOf(network("Carrier pigeon")), 0))
    }

    @Test
    fun appUtilRoundTripsAndDerivesValues() {
        // processData with true and then false returns the original text.
        assertEquals("{\"a\":1}", AppUtil.processData(app, AppUtil.processData(app, "{\"a\":1}", true), false))
        // getCheckValue gives the same value for the same input and a different one for these two
        // inputs.
        assertEquals(AppUtil.getCheckValue(app, "SSL+Payload"), AppUtil.getCheckValue(app, "SSL+Payload"))
        assertNotEquals(AppUtil.getCheckValue(app, "SSL+Payload"), AppUtil.getCheckValue(app, "Direct"))
        // The check value of the host serves as the shift, and decoding with the same shift
        // returns the text.
        val shift = AppUtil.getCheckValue(app, "10.0.0.1")
        assertEquals("user@x", EncryptionUtil.decodeString(shift, EncryptionUtil.encodeString(shift, "user@x")))
        // The date stamp is today's date as yyyyMMdd.
        assertEquals(SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date()), AppUtil.getDateStamp())
        val salt = "c2FsdHNhbHRzYWx0c2FsdA=="
        // Encrypting with a password and salt, then decrypting with the same pair, returns the
        // text; a wrong password gives an empty string rather than an exception.
        val secret = AppUtil.paparon("pass", salt, "hidden text")
        assertTrue(secret.isNotEmpty())
        assertEquals("hidden text", AppUtil.paparne("pass", salt, secret))
        assertEquals("", AppUtil.paparne("wrong", salt, secret))
    }

    @Test
    fun fileUtilKeepsOnlyJsonObjects() {
        val dir = app.filesDir.absolutePath
        // A file written encrypted reads back as the same text; a missing file and a file holding
        // a JSON array both read as null, and deleteFile removes the file.
        FileUtil.writeEncryptedFile(app, dir, "cfg", "{\"k\":\"v\"}")
        assertEquals("{\"k\":\"v\"}", FileUtil.readDecryptedFile(app, "cfg"))
        assertNull(FileUtil.readDecryptedFile(app, "missing"))
        FileUtil.writeEncryptedFile(app, dir, "list", "[1,2]")
        assertNull(FileUtil.readDecryptedFile(app, "list"))
        FileUtil.deleteFile(dir, "cfg")
        assertTrue(!File(dir, "cfg").exists())
    }
}
