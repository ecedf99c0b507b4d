package com.welrovio.anjvpn

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Creates the manifest's content providers, as a device does when the app's process starts and
 * Robolectric does not: CaocInitProvider installs the crash screen's handler and androidx.startup's
 * InitializationProvider starts ProcessLifecycleOwner.
 */
fun createManifestProviders() {
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }
}
