/*
 * Dispatches CustomActivity's buttons by mode and implements clipboard export and import of
 * servers and networks. Import decodes the clipboard with AppUtil.processData, takes the array
 * under "servers" or "networks", converts each object through configUtil, then rewrites both the
 * encrypted import record and the matching config file. removeImported later uses the recorded
 * names to drop those entries, so the record and the lists stay matched by name. readImported
 * serves both paths.
 */
package unnamed

import android.content.ClipData
import android.view.View
import com.google.gson.Gson
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.domain.Network
import com.welrovio.anjvpn.domain.Server
import com.welrovio.anjvpn.presentation.CustomActivity
import com.welrovio.anjvpn.util.AppUtil
import com.welrovio.anjvpn.util.FileUtil
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * CustomActivity's buttons: 0 refresh ping, 1 add server, 2 import servers, 3 add network,
 * 4 import networks, 5 export servers, 6 export networks, 7 remove imported servers and networks.
 * Export copies the encrypted file to the clipboard; import reads such a text back, adds its
 * entries (replacing those of the same name) and records them in the file "importedServer".
 */
class CustomClickListener(private val activity: CustomActivity, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.apply {
            // Any mode above 6 also falls through to removeImported.
            when (mode) {
                // as? skips the refresh when the adapter is null or not a ServerAdapter.
                0 -> (viewBinding.serverList.adapter as? ServerAdapter)?.refresh()
                // -1 opens the dialog to add an entry rather than edit one.
                1 -> showServerDialog(-1)
                2 -> importItems(SERVERS)
                3 -> showNetworkDialog(-1)
                4 -> importItems(NETWORKS)
                5 -> exportItems("customServer", servers.isEmpty())
                6 -> exportItems("customNetwork", networks.isEmpty())
                else -> removeImported()
            }
        }
    }

    private fun exportItems(fileName: String, empty: Boolean) {
        val file = File(activity.filesDir, fileName)
        // The text exported is the saved file as it is stored, not the in-memory list. An empty
        // list refuses even when the file exists.
        if (empty || !file.exists()) return activity.showMessage(false, activity.getString(R.string.custom_nothing_to_export))
        activity.layoutHelper.setPrimaryClip(ClipData.newPlainText(fileName, file.readText()))
        activity.showMessage(true, activity.getString(R.string.custom_exported))
    }

    private fun importItems(key: String) {
        // Null when the clipboard is empty or has no items.
        val clip = activity.layoutHelper.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(activity)?.toString()
        // Any exception from decoding or parsing leaves array null, which leads to the
        // invalid-import message below.
        val array = try {
            JSONObject(AppUtil.processData(activity, clip.orEmpty(), false)).getJSONArray(key)
        } catch (e: Exception) {
            null
        }
        // Non-objects and objects without "name" are skipped, so [{"name":"A"}, 5, {}] yields one
        // item.
        val items = (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it)?.takeIf { o -> o.has("name") } }
        if (items.isEmpty()) return activity.showMessage(false, activity.getString(R.string.custom_import_invalid))

        val gson = Gson()
        val imported = readImported()
        activity.apply {
            for (item in items) {
                if (key == SERVERS) {
                    val server = configUtil.transformServer(this, gson.fromJson(item.toString(), Server::class.java), false)
                    // Matching is by exact, case-sensitive name, unlike the dialog's name check.
                    // An import therefore replaces "A" but keeps "a".
                    servers.removeAll { it.name == server.name }
                    servers.add(server)
                } else {
                    val network = configUtil.transformNetwork(this, gson.fromJson(item.toString(), Network::class.java), false)
                    networks.removeAll { it.name == network.name }
                    networks.add(network)
                }
                // The raw imported JSON is recorded, not the converted entry, and importing the
                // same text twice records it twice.
                imported.getJSONArray(key).put(item)
            }
            // The record is written before the config file is saved.
            FileUtil.writeEncryptedFile(this, filesDir.absolutePath, IMPORTED, imported.toString())
            if (key == SERVERS) saveConfigServer() else saveConfigNetwork()
            viewBinding.btnRemoveImportedResources.visibleIf(true)
            viewBinding.ivRefreshServerStat.visibleIf(servers.isNotEmpty())
            showMessage(true, getString(R.string.custom_imported, items.size))
        }
    }

    private fun removeImported() {
        val imported = readImported()
        // A record element that is not an object gives a null name, and one without "name" gives
        // "".
        val names = { key: String -> imported.getJSONArray(key).let { a -> (0 until a.length()).map { a.optJSONObject(it)?.optString("name") } } }
        activity.apply {
            val serverNames = names(SERVERS)
            val networkNames = names(NETWORKS)
            // Each list is saved only if something was actually removed.
            if (servers.removeAll { it.name in serverNames }) saveConfigServer()
            if (networks.removeAll { it.name in networkNames }) saveConfigNetwork()
            // Removal goes by name, so an entry added by hand under an imported name is removed
            // too. The record is deleted either way.
            FileUtil.deleteFile(filesDir.absolutePath, IMPORTED)
            viewBinding.btnRemoveImportedResources.hide()
            viewBinding.ivRefreshServerStat.visibleIf(servers.isNotEmpty())
            showMessage(true, getString(R.string.custom_imported_removed))
        }
    }

    /** The recorded imports, {"servers":[...],"networks":[...]}, both arrays present. */
    private fun readImported(): JSONObject {
        // A missing, unreadable or unparsable record starts from an empty object.
        val obj = FileUtil.readDecryptedFile(activity, IMPORTED)?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
        // Adds any missing array, so callers can use getJSONArray without catching.
        for (key in arrayOf(SERVERS, NETWORKS)) if (obj.optJSONArray(key) == null) obj.put(key, JSONArray())
        return obj
    }

    private companion object {
        const val SERVERS = "servers"
        const val NETWORKS = "networks"
        const val IMPORTED = "importedServer"
    }
}
