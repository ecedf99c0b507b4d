/*
 * Saves an update payload. The first versionControl entry is parsed with Gson, and the whole
 * payload is written encrypted to "resources" in filesDir. readDecryptedFile accepts that file
 * because it starts with '{'. Selected fields then go to MMKV.
 */
package com.welrovio.anjvpn.util

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.welrovio.anjvpn.domain.VersionControl
import com.tencent.mmkv.MMKV
import org.json.JSONException
import org.json.JSONObject

object UpdateUtil {
    fun saveUpdate(updateContent: JSONObject, context: AppCompatActivity) {
        try {
            // Parsing runs first, so an empty or missing versionControl array throws before
            // anything is written. A missing "version" key throws only after the file has been
            // saved.
            val versionControl = updateContent.getJSONArray("versionControl").get(0)
            val controler =
                Gson().fromJson(JSONObject(versionControl.toString()).toString(), VersionControl::class.java)
            FileUtil.writeEncryptedFile(
                context,
                context.filesDir.absolutePath,
                "resources",
                updateContent.toString()
            )
            val settings = MMKV.p("SETTING")
            settings.i(updateContent.getInt("version"), "version")
            MMKV.defaultMMKV().i(controler.minBuildSupported, "minBuildSupported")
            settings.k("changelog",controler.changelog)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
