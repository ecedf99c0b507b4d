/*
 * Hosts the log screen: it inflates a layout with a toolbar and a fragment container, makes the
 * toolbar the action bar with an up arrow, and adds a LogFragment on first creation. The up arrow
 * is sent to the back action, so it closes the screen the same way the system back key does.
 */
package com.welrovio.anjvpn.presentation.log

import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.welrovio.anjvpn.R

class LogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 布局
        val view = layoutInflater.inflate(R.layout.log_activity, null, false)
        // The container is looked up only so that a layout without it fails at once with its
        // resource name; the result is not kept.
        view.findViewById<FrameLayout>(R.id.fragment_container)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.fragment_container))
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.toolbar))
        setContentView(view)

        // 工具栏
        toolbar.isTitleCentered = false
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 片段
        if (savedInstanceState == null) {
            // This runs only on a fresh start, because after recreation the fragment manager
            // restores the earlier fragment and adding another would stack a second copy.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, LogFragment(), null)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
