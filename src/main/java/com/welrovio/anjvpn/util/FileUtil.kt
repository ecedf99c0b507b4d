/*
 * Saves and loads text files whose contents pass through AppUtil.processData, which encrypts on
 * write and decrypts on read; it also deletes files. writeEncryptedFile accepts any directory, but
 * readDecryptedFile always reads from context.filesDir. A file meant to be read back must
 * therefore be written there. I/O errors are printed and swallowed, so a failed write gives no
 * signal and a failed read returns null.
 */
package com.welrovio.anjvpn.util

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import kotlin.text.Charsets.UTF_8

object FileUtil {

    fun writeEncryptedFile(context: Context, dirPath: String, fileName: String, content: String) {
        val fileWriter: OutputStream
        try {
            val file = File(dirPath, fileName)
            // Removing the old file first means the result holds only the new content.
            if (file.exists()) {
                file.delete()
            }
            val value: String = AppUtil.processData(context, content, true)
            fileWriter = FileOutputStream(file)

            // use closes the stream even when write throws.
            fileWriter.use {
                it.write(value.toByteArray(UTF_8))
                it.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun deleteFile(dirPath: String, fileName: String) {
        try {
            val file = File(dirPath, fileName)
            // A missing file changes nothing, and the Boolean returned by delete is ignored.
            if (file.exists()) {
                file.delete()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    fun readDecryptedFile(context: Context, fileName: String): String? {
        try {
            val file = File(context.filesDir.absolutePath, fileName)
            if (!file.exists()) {
                return null
            }
            val inputStream = FileInputStream(file)
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
            inputStream.close()
            val value = AppUtil.processData(context, stringBuilder.toString(), false)
            // Only output that starts with '{', such as a JSON object, is returned; anything else,
            // including garbled output from a failed decryption, yields null.
            if (value.startsWith("{")) {
                return value
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return null
    }
}
