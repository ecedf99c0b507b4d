/*
 * Runs the launch sequence: a PiracyChecker gate, then a download of a resources file when needed,
 * a minimum-version check, and finally the move to HomeActivity. A failed check shows a blocking
 * dialog that closes the app. A passing check calls prepareResources, which downloads only when
 * the file is missing or was stored by an older build. After that, the minBuildSupported value in
 * MMKV decides between goHome and a non-cancelable update dialog. goHome creates a persistent
 * deviceId on first run and forwards the launching intent's extras.
 */
package com.welrovio.anjvpn.presentation

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.android.volley.Request
import com.android.volley.toolbox.Volley
import com.github.javiersantos.piracychecker.PiracyChecker
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback
import com.github.javiersantos.piracychecker.enums.InstallerID
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError
import com.github.javiersantos.piracychecker.enums.PirateApp
import com.ironsource.mediationsdk.IronSource
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.util.AppUtil
import com.tencent.mmkv.MMKV
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import unnamed.MessageDialogUtil
import unnamed.ResourceRequest
import unnamed.StartingBinding

class StartingActivity : AppCompatActivity() {

    private val viewBindingHolder = lazy { StartingBinding.inflate(layoutInflater) }
    /**
     * Returns the Lazy holder, not the binding, so callers need .value.
     */
    val viewBinding get() = viewBindingHolder
    val mmkv by lazy { MMKV.defaultMMKV() }

    /**
     * Captured in onCreate so goHome can forward its extras after the asynchronous checks.
     */
    private var launchIntent: Intent? = null

    /**
     * Built on first show: a non-cancelable dialog whose only button opens this app's store page
     * and finishes the activity.
     */
    private val dialog = lazy {
        Dialog(this).apply {
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_must_update, null))

            val buttonUpdate = findViewById<Button>(R.id.btn_update)!!

            setCancelable(false)

            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

            buttonUpdate.setOnClickListener {
                val url = "market://details?id=$packageName".toUri()
                startActivity(Intent(Intent.ACTION_VIEW, url))
                finish()
            }
        }
    }

    /**
     * Both error dialogs are non-cancelable and close the activity when OK is pressed.
     */
    private val resourcesErrorDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage(R.string.resources_prompt)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .create()
    }

    private val invalidVersionDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage(R.string.invalid_version)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .create()
    }
    /**
     * Typed as Dialog wrappers around the dialogs above; evaluating either returns that same
     * instance rather than a new one.
     */
    val installerCheck = lazy<Dialog> { invalidVersionDialog }
    val pendingRequest = lazy<Dialog> { resourcesErrorDialog }
    /**
     * Forwards all arguments unchanged to MessageDialogUtil, with this activity as context.
     */
    fun showStatusMessage(ok: Boolean, text: String, a: Int, b: Int, c: Int) = MessageDialogUtil.showMessage(this, ok, text, a, b, c)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBindingHolder.value.root)

        launchIntent = intent

        viewBindingHolder.value.title.text = getString(R.string.app_title, "zYrO")

        // The callback is registered before start(), so the outcome reaches one of the three
        // methods below.
        val checker = PiracyChecker(this)
        checker.h = true
        checker.f = true
        checker.g = true
        checker.enableInstallerId(InstallerID.GOOGLE_PLAY)
        checker.e = true
        checker.callback(object : PiracyCheckerCallback() {
            // Only this path continues startup; both failure paths stop at the invalid-version
            // dialog.
            override fun allow() {
                prepareResources(this@StartingActivity)
            }

            override fun doNotAllow(error: PiracyCheckerError, app: PirateApp?) {
                invalidVersionDialog.show()
            }

            override fun onError(error: PiracyCheckerError) {
                invalidVersionDialog.show()
            }
        })
        checker.start()
    }

    override fun onPause() {
        IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    fun goHome() {
        // Runs only while no deviceId is stored, so the identifier is created once and then
        // reused.
        if (mmkv.decodeString("deviceId", "").isNullOrEmpty()) {
            val u = UUID.randomUUID().toString()

            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            // Input is the package name joined with ANDROID_ID, or with a random UUID when that is
            // empty, with hyphens removed.
            val signature = "$packageName${if (androidId.isNotEmpty()) {
                androidId
            } else {
                u
            }.replace("-", "")}"

            try {
                MessageDigest.getInstance("MD5").apply {
                    update(signature.toByteArray(Charsets.UTF_8), 0, signature.length)
                }.digest().run {
                    StringBuilder("").apply {
                        // Each byte is masked to 0..255 and written as two hex digits, e.g. 0x0A
                        // becomes "0a" through the leading zero, so the 16-byte MD5 gives 32
                        // characters before uppercasing.
                        for (b in this@run) {
                            val i = b.toInt() and 0xff
                            if (i <= 0xF) append("0")
                            append(Integer.toHexString(i))
                        }
                    }.toString().uppercase(Locale.ROOT)
                }.also { uniqueCode ->
                    mmkv.encode("deviceId", uniqueCode)
                }
            } catch (e: Exception) {
                // On any exception a fixed fallback identifier is stored, so the key is not left
                // empty.
                e.printStackTrace()
                mmkv.encode("deviceId", "1234")
            }
        }

        // Extras from the original launch intent are copied so HomeActivity receives them, and
        // finish removes this screen from the back stack.
        Intent(this, HomeActivity::class.java).apply {
            launchIntent?.let {
                putExtras(it)
            }
        }.also { intent ->
            startActivity(intent)
            finish()
        }
    }

    companion object {

        /**
         * Sits in the companion but works entirely on the passed activity through ctx.run, using
         * its files dir, MMKV, binding and dialogs.
         */
        private fun prepareResources(ctx: StartingActivity) {
            ctx.run {
                File(filesDir.absolutePath, "resources").run {
                    // A stored buildVersion below 212, or 0 when absent, means the file came from
                    // an older build, so it is deleted and fetched again.
                    if (exists() && 212 > mmkv.decodeInt("buildVersion", 0)) {
                        delete()
                    }

                    if (!exists()) {
                        // The isResourcesDev flag selects which encoded source is passed to
                        // AppUtil.processData; the result is used as the download URL.
                        val resourcesUrl = AppUtil.processData(ctx, if (mmkv.decodeBool("isResourcesDev", false)) {
                            "rqBs2Zwl0KpUTf5CpYgcqg==:xS//vHcX1MqX6SP0kb1OymIfIsDnQLODduLZBYxPaNw=:O4Utsm4P1/jFDjQJ4xjDDLoNowHa2DnJVkhXpx3hpsymH8ZSbTk0V02vaqAmF7aP"
                        } else {
                            "TMj2MXupogul60GwWOgOvQ==:nOav2a3pGksqBHvzdz+PWlUpEAFMcac8TlcVBj9qO+Y=:1H5RPEYFTPMcGfj0x8m2Yyep6h1VHdxUhkv6HMjXynKYiJ9VY0vKRe0tmu67LP5A"
                        }, false)
                        // Written before the download finishes; a failed download leaves no file,
                        // so the next launch still retries because existence is checked first.
                        mmkv.encode("buildVersion", 212)
                        mmkv.encode("resourcesUrl", resourcesUrl)
                        viewBindingHolder.value.pbLoading.visibility = View.VISIBLE
                        val resourcesRequest = ResourceRequest(Request.Method.GET, resourcesUrl, { response ->
                            File(filesDir.absolutePath, "resources").writeBytes(response)

                            // With no stored minBuildSupported the default 1 passes; a stored
                            // value above 212 shows the update dialog instead. goHome runs 250 ms
                            // later on the main thread.
                            if (212 >= mmkv.decodeInt("minBuildSupported", 1)) {
                                Handler(mainLooper).postDelayed({ goHome() }, 250)
                            } else {
                                dialog.value.show()
                            }
                        }, {
                            // A download error shows the resources dialog, which closes the app on
                            // OK.
                            resourcesErrorDialog.show()
                        })
                        Volley.newRequestQueue(ctx).add(resourcesRequest)
                    } else if (212 >= mmkv.decodeInt("minBuildSupported", 1)) {
                        Handler(mainLooper).postDelayed({ goHome() }, 250)
                    } else {
                        dialog.value.show()
                    }
                }
            }
        }
    }
}
