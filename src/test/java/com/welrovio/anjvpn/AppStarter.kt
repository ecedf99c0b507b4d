package com.welrovio.anjvpn

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import contestserver.ContestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (see README): Robolectric hosts the app. JApplication.onCreate runs its whole
 * setup as on a device (DeviceFingerprintPlugin), the manifest's content providers are created
 * (createManifestProviders), then the launcher screen, or the activity named by -Dscreen, starts; the
 * text it shows is printed and a PNG of it is written under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStarter {

    @Test
    fun start() {
        // The contest screen talks to the local stand-in of its points server.
        if (System.getProperty("contest.url") == null) System.setProperty("contest.url", ContestServer().url)
        val name = System.getProperty("screen")?.takeIf { it.isNotBlank() } ?: "StartingActivity"
        val cls = Class.forName(if (name.contains('.')) name else "com.welrovio.anjvpn.presentation.$name")
        createManifestProviders()
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(cls as Class<Activity>).setup().get()
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)) }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("=== ${cls.simpleName}: ${activity.title}")
        texts(activity.window.decorView).forEach { println(it) }
        dialog?.window?.decorView?.let { d -> println("--- dialog"); texts(d).forEach { println(it) } }
        val root = activity.window.decorView
        val out = File(System.getProperty("startOut", "target") + "/screen-${cls.simpleName}.png")
        out.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dialog?.window?.decorView?.let { d ->
            val c = Canvas(bitmap)
            c.translate(((root.width - d.width) / 2).toFloat(), ((root.height - d.height) / 2).toFloat())
            d.draw(c)
        }
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== picture: ${out.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
