package com.welrovio.anjvpn.presentation

import android.os.Bundle
import android.view.MenuItem
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.textview.MaterialTextView
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.util.AppUtil
import unnamed.ServiceStarter

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating with a null parent gives a detached root view; setContentView below attaches
        // it only after every lookup has succeeded.
        val view = layoutInflater.inflate(R.layout.activity_about, null, false)
        // Every required view must be present; the first missing one is reported below.
        var missingId = R.id.container
        if ((ViewBindings.findChildViewById(view, R.id.container) as ConstraintLayout?) != null) {
            missingId = R.id.iv_logo
            if ((ViewBindings.findChildViewById(view, R.id.iv_logo) as AppCompatImageView?) != null) {
                missingId = R.id.scroll_view
                if ((ViewBindings.findChildViewById(view, R.id.scroll_view) as ScrollView?) != null) {
                    missingId = R.id.tv_about
                    val aboutView = ViewBindings.findChildViewById(view, R.id.tv_about) as MaterialTextView?
                    if (aboutView != null) {
                        missingId = R.id.tv_version
                        val versionView = ViewBindings.findChildViewById(view, R.id.tv_version) as MaterialTextView?
                        if (versionView != null) {
                            missingId = R.id.tv_copyright
                            val copyrightView = ViewBindings.findChildViewById(view, R.id.tv_copyright) as MaterialTextView?
                            if (copyrightView != null) {
                                missingId = R.id.tv_liability
                                val liabilityView = ViewBindings.findChildViewById(view, R.id.tv_liability) as MaterialTextView?
                                if (liabilityView != null) {
                                    setContentView(view as ConstraintLayout)

                                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                                    // With an app name such as Foo this yields "Foo  v1.8", with
                                    // two spaces before the v.
                                    versionView.setText(String.format("%s  v%s", getString(R.string.app_name), "1.8"))

                                    val copyright: String = getString(R.string.copyright)
                                    val year: String = AppUtil.getDateStamp().substring(0, 4)
                                    copyrightView.setText(String.format(copyright, year))

                                    // The about_app template takes three arguments: the app name
                                    // twice, then the fixed text passed last.
                                    val description: String = getString(R.string.about_app)
                                    val appName: String = getString(R.string.app_name)
                                    // Order matters. The app name fills the template first, then
                                    // newlines become <br> and tabs become three &nbsp;. HTML
                                    // rendering would otherwise collapse both into single spaces.
                                    aboutView.setText(ServiceStarter.fromHtml(
                                        String.format(description, appName, appName, "nOvA")
                                            .replace("\n", "<br>")
                                            .replace("\t", "&nbsp;&nbsp;&nbsp;")
                                    ))

                                    val liabilityText: String = getString(R.string.no_liability_text)
                                    // The liability template receives only the app name.
                                    liabilityView.setText(String.format(liabilityText, getString(R.string.app_name)))
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; missingId still holds the id checked last, for
        // example R.id.tv_version when that view is absent.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId: Int = item.getItemId()
        if (itemId == android.R.id.home) {
            // Home is the up arrow enabled in onCreate; returning true marks the item as handled
            // so the superclass does not process it.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // The SDK is told before the activity finishes pausing, and in onResume only after it has
        // resumed, so the SDK's active period sits inside the activity's.
        com.ironsource.mediationsdk.IronSource.onPause(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        com.ironsource.mediationsdk.IronSource.onResume(this)
    }
}
