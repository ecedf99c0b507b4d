/*
 * Loads a Drawable from an https URL or a local file path and returns it as a Result instead of
 * throwing. The https path reads through a connection from the injected factory and closes it
 * after decoding.
 */
package com.ironsource.sdk.utils.a

import android.graphics.drawable.Drawable
import android.webkit.URLUtil

import java.io.File
import java.io.IOException

import unnamed.DefaultConnectionFactory

internal class c(private val connectionFactory: a = DefaultConnectionFactory) : d {

    override fun a(url: String): Result<Drawable> {
        return try {
            // Only https counts as remote. Any other string, plain http included, is tried as a
            // file path.
            if (URLUtil.isHttpsUrl(url)) {
                download(url)
            } else {
                val file = File(url)
                if (file.exists()) {
                    Drawable.createFromPath(file.path)?.let {
                        Result.success(it)
                    } ?: Result.failure(Exception("failed to create a drawable"))
                } else {
                    Result.failure(Exception("file does not exists"))
                }
            }
        } catch (e: Exception) {
            // Any exception, including an IOException thrown by download, becomes a failure, so
            // callers only ever see a Result.
            Result.failure(e)
        }
    }

    @Throws(IOException::class)
    private fun download(urlString: String): Result<Drawable> {
        val drawableHttpConnection = connectionFactory.a(urlString)
        val drawable = drawableHttpConnection.use {
            // The name is the URL's last path segment, so a URL ending in /icon.png passes
            // icon.png.
            Drawable.createFromStream(drawableHttpConnection, File(urlString).name)
        }
        return if (drawable != null) {
            Result.success(drawable)
        } else {
            Result.failure(Exception("failed to create a drawable"))
        }
    }
}
