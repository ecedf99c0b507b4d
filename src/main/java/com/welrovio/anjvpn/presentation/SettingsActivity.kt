/*
 * Builds the settings screen: each control is loaded from storage in onCreate, shown, and written
 * back as soon as the user changes it, so there is no separate save step. Theme, DNS addresses and
 * TLS choice live in the default MMKV store, while vibrate, the two forwarding switches and the
 * UDP resolver live in settingsPreferences. Any new reader of a setting must use the same store as
 * its writer. The forwarding switches gate their edit rows through enabled state and alpha, and
 * bindDnsLabel renders every address or port label. When VpnStatus reports an active VPN, every
 * control is disabled after setup, so values stay visible but cannot be changed.
 */
package com.welrovio.anjvpn.presentation

import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.textview.MaterialTextView
import com.welrovio.anjvpn.R
import com.welrovio.common.util.CoreAppUtil
import com.welrovio.vpn_status.VpnStatus
import com.tencent.mmkv.MMKV
import unnamed.DialogDnsBinding
import unnamed.DialogHelper
import unnamed.SettingsBinding
import unnamed.StringArrayAdapter
import unnamed.settingsPreferences

class SettingsActivity : AppCompatActivity() {

    /**
     * Inflated lazily on first access in onCreate; every later access reuses the same binding.
     */
    private val viewBinding by lazy { SettingsBinding.inflate(layoutInflater) }
    private val mmkv by lazy { MMKV.defaultMMKV() }

    private val preferences by lazy {
        settingsPreferences()
    }

    /**
     * In-memory copies of the stored values, kept in sync by the dialogs so a reopened dialog is
     * prefilled with the last saved value without reading storage again.
     */
    private var primaryDns = ""
    private var secondaryDns = ""
    private var udpResolver = ""

    private val localHost = "127.0.0.1:"

    /**
     * Full opacity when enabled and 0.38 when disabled, applied together with isEnabled so
     * disabled rows also look dimmed.
     */
    private fun enabledAlpha(enabled: Boolean) = if (enabled) 1.0f else 0.38f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewBinding.themeSpinner.adapter = StringArrayAdapter(this, resources.getStringArray(R.array.theme_mode))
        // The index stored under darkMode maps 0 to light, 1 to dark and anything else to
        // follow-system in the listener below, so the default 2 means follow-system. Passing false
        // skips the selection animation.
        viewBinding.themeSpinner.setSelection(mmkv.decodeInt("darkMode", 2), false)

        viewBinding.themeSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Applies the mode immediately, then persists the index so the same position is
                // restored next time.
                AppCompatDelegate.setDefaultNightMode(
                    when (position) {
                        0 -> AppCompatDelegate.MODE_NIGHT_NO
                        1 -> AppCompatDelegate.MODE_NIGHT_YES
                        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    }
                )
                mmkv.encode("darkMode", position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val vibrate = preferences.getBoolean("vibrate", true)

        viewBinding.vibrateSwitch.isChecked = vibrate
        viewBinding.vibrateSwitch.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit().putBoolean("vibrate", isChecked).apply()
        }

        // dnsForward defaults to off and udpForward to on, so a fresh install shows the DNS rows
        // dimmed and the UDP row active.
        val dnsForward = preferences.getBoolean("dnsForward", false)
        val udpForward = preferences.getBoolean("udpForward", true)

        viewBinding.tvChangePrimaryDns.apply {
            isEnabled = dnsForward
            alpha = enabledAlpha(dnsForward)
        }

        viewBinding.tvChangeSecondaryDns.apply {
            isEnabled = dnsForward
            alpha = enabledAlpha(dnsForward)
        }

        viewBinding.dnsSwitch.isChecked = dnsForward

        // Persists first, then mirrors the new state onto both DNS edit rows so they cannot be
        // tapped while forwarding is off.
        viewBinding.dnsSwitch.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit().putBoolean("dnsForward", isChecked).apply()
            viewBinding.tvChangePrimaryDns.apply {
                isEnabled = isChecked
                alpha = enabledAlpha(isChecked)
            }
            viewBinding.tvChangeSecondaryDns.apply {
                isEnabled = isChecked
                alpha = enabledAlpha(isChecked)
            }
        }

        viewBinding.tvChangeUdp.apply {
            isEnabled = udpForward
            alpha = enabledAlpha(udpForward)
        }

        viewBinding.udpSwitch.isChecked = udpForward

        viewBinding.udpSwitch.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit().putBoolean("udpForward", isChecked).apply()
            viewBinding.tvChangeUdp.apply {
                isEnabled = isChecked
                alpha = enabledAlpha(isChecked)
            }
        }

        // With no stored address the empty default is shown in the label until an address is
        // saved.
        primaryDns = mmkv.decodeString("primaryDns", "").toString()

        bindDnsLabel(viewBinding.tvPrimaryDns, primaryDns, defaultValue = true, true)

        viewBinding.tvChangePrimaryDns.setOnClickListener { showDnsDialog(true) }

        secondaryDns = mmkv.decodeString("secondaryDns", "").toString()

        bindDnsLabel(viewBinding.tvSecondaryDns, secondaryDns, defaultValue = true, false)

        viewBinding.tvChangeSecondaryDns.setOnClickListener { showDnsDialog(false) }

        // Strips the localhost prefix so only the port is shown and edited; with no stored value
        // this yields "7300".
        udpResolver = preferences.getString("udpResolver", localHost + "7300").toString()
            .replace(localHost, "")

        bindDnsLabel(viewBinding.tvCurrentUdp, udpResolver, defaultValue = false, false)

        viewBinding.tvChangeUdp.setOnClickListener {
            val dialogViewBinding = DialogDnsBinding.inflate(layoutInflater)
            val dialog = DialogHelper.create(this, dialogViewBinding.root, false)

            dialogViewBinding.value.setText(udpResolver)

            dialogViewBinding.cancel.setOnClickListener { dialog.dismiss() }

            // An empty field keeps the previous port but still closes the dialog; any non-empty
            // text is stored with the prefix added back and is not otherwise checked.
            dialogViewBinding.save.setOnClickListener {
                val port = dialogViewBinding.value.text.toString()
                if (port.isNotEmpty()) {
                    udpResolver = port
                    preferences.edit().putString("udpResolver", localHost + port).apply()
                    bindDnsLabel(viewBinding.tvCurrentUdp, port, defaultValue = false, false)
                }
                dialog.dismiss()
            }

            dialog.show()
        }

        viewBinding.tlsSpinner.adapter = StringArrayAdapter(this, resources.getStringArray(R.array.tls_version))
        // Only the spinner position is stored, so the meaning of each saved index depends on the
        // order of R.array.tls_version; reordering that array changes what saved values select.
        viewBinding.tlsSpinner.setSelection(mmkv.decodeInt("tlsVersion", 0), false)

        viewBinding.tlsSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mmkv.encode("tlsVersion", position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Runs after all listeners and initial states are set, disabling every control while a VPN
        // is active. Alpha is not changed here, so rows that were enabled keep full opacity.
        if (VpnStatus.isVpnActive()) {
            viewBinding.themeSpinner.isEnabled = false
            viewBinding.vibrateSwitch.isEnabled = false
            viewBinding.dnsSwitch.isEnabled = false
            viewBinding.tvChangePrimaryDns.isEnabled = false
            viewBinding.tvChangeSecondaryDns.isEnabled = false
            viewBinding.udpSwitch.isEnabled = false
            viewBinding.tvChangeUdp.isEnabled = false
            viewBinding.tlsSpinner.isEnabled = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow behaves like the system back action.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Chooses the string resource from two flags: defaultValue true selects a DNS label, with dns1
     * choosing primary or secondary, and false selects the UDP port label. The chosen resource is
     * formatted with value, so it needs one format placeholder.
     */
    private fun bindDnsLabel(view: MaterialTextView, value: String, defaultValue: Boolean, dns1: Boolean) {
        val text = if (defaultValue) {
            if (dns1) {
                getString(R.string.label_primary_dns)
            } else {
                getString(R.string.label_secondary_dns)
            }
        } else {
            getString(R.string.label_udp_port)
        }

        val formattedText = text
            .format(value)

        // The bold range starts at a fixed offset of 6 or 10 and runs to the end, so the offset
        // must not exceed the formatted text's length, or setSpan throws.
        val stylableText = SpannableString(formattedText)

        // The value part after the label prefix is shown in bold
        stylableText.setSpan(StyleSpan(Typeface.BOLD), if (defaultValue) {
            6
        } else {
            10
        }, formattedText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        view.text = stylableText
    }

    /**
     * Serves both DNS rows; dns1 selects which field, label and MMKV key are read and written.
     */
    private fun showDnsDialog(dns1: Boolean) {
        val dialogViewBinding = DialogDnsBinding.inflate(layoutInflater)
        val dialog = DialogHelper.create(this, dialogViewBinding.root, false)

        dialogViewBinding.title.text = getString(R.string.dns_server)

        dialogViewBinding.input.hint = getString(R.string.dns_fields_hint)

        dialogViewBinding.value.apply {
            // Fifteen characters is the longest dotted IPv4 address, e.g. 255.255.255.255.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
            setText(if (dns1) primaryDns else secondaryDns)
        }

        dialogViewBinding.cancel.setOnClickListener { dialog.dismiss() }

        dialogViewBinding.save.setOnClickListener {
            val dns = dialogViewBinding.value.text.toString()
            // Empty or invalid input shows a toast and returns early, leaving the dialog open for
            // correction.
            if (dns.isEmpty() || !CoreAppUtil.isIpv4Address(dns)) {
                Toast.makeText(this, R.string.dns_invalid_ip, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Updates memory, label and storage together so the three stay consistent.
            if (dns1) {
                primaryDns = dns
                bindDnsLabel(viewBinding.tvPrimaryDns, dns, defaultValue = true, true)
                mmkv.encode("primaryDns", dns)
            } else {
                secondaryDns = dns
                bindDnsLabel(viewBinding.tvSecondaryDns, dns, defaultValue = true, false)
                mmkv.encode("secondaryDns", dns)
            }
            dialog.dismiss()
        }

        dialog.show()
    }
}
