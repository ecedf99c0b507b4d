/*
 * Shows the crash screen started by the CustomActivityOnCrash library. The library's config is
 * read from the launch intent, and the screen closes at once if the config is absent. Otherwise it
 * gives a reset button and a close button each a CrashActionListener built from this activity, the
 * config and index 0 or 1. It also fills a text view with a crash message followed by the full
 * error details taken from the intent.
 */
package com.welrovio.common.presentation

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig

import com.welrovio.common.R
import com.welrovio.common.databinding.ActivityCrashBinding

import unnamed.CrashActionListener

class CrashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityCrashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = intent
        val config = intent.getSerializableExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG") as CaocConfig?
        if (config?.isLogErrorOnRestart == true && intent.getStringExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE") != null) {
            intent.getStringExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE")
        }
        // The listeners below need the config, so without one the activity finishes before any
        // button is bound.
        if (config == null) {
            finish()
            return
        }

        // Reset gets index DEFAULT_INDEX (0) and close gets index 1. The same config object is
        // shared by both listeners.
        binding.btnReset.setOnClickListener(CrashActionListener(this, config, DEFAULT_INDEX))
        binding.btnClose.setOnClickListener(CrashActionListener(this, config, 1))
        val errorInformation = getString(R.string.message_crash)
        val stackTraceAsString = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent())
        // Three line breaks separate the message from the details.
        val errorDetails = String.format("%s\n\n\n%s", errorInformation, stackTraceAsString)
        binding.tvDetails.text = errorDetails
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
