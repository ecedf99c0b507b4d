package com.welrovio.anjvpn.presentation

import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.welrovio.anjvpn.R
import unnamed.DialogHelper
import unnamed.MessageDialogUtil
import unnamed.getConnectMethod

/**
 * Home's dialog for the selected own-tweak entry. It writes the default MMKV store under the keys
 * ConfigUtil.buildConnectBundle reads: entry 0 takes its method and every detail, the other
 * entries share one custom value per field their method uses.
 */
object OwnTweakDialog {

    fun show(activity: HomeActivity) {
        val entry = activity.spnNetwork.selectedItemPosition
        val network = activity.configUtil.networkList.orEmpty()[entry]
        val own = entry == 0
        val kv = activity.kvStore
        val view = activity.layoutInflater.inflate(R.layout.dialog_own_tweak, null)
        val dialog = DialogHelper.create(activity, view, false)
        fun <T : View> find(id: Int): T = view.findViewById<T>(id)!!
        find<TextView>(R.id.tvTweakTitle).text = network.name

        val methods = activity.resources.getStringArray(R.array.method_all)
        val spnMethod = find<Spinner>(R.id.spnTweakMethod)
        spnMethod.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, methods)
        spnMethod.setSelection(methods.indexOf(kv.g("method", getConnectMethod(1))).coerceAtLeast(0))
        spnMethod.visibility = if (own) View.VISIBLE else View.GONE

        // Field, key, and whether the entry uses it (tested on the entry's method as ConfigUtil does).
        val fields = listOf(
            Triple(R.id.etTweakPayload, if (own) "payload" else "customPayload", network.method.contains(getConnectMethod(4))),
            Triple(R.id.etTweakProxy, if (own) "proxy" else "customProxy", network.method.contains(getConnectMethod(3))),
            Triple(R.id.etTweakSni, if (own) "sni" else "customSNI", network.method.contains("SSL")),
            Triple(R.id.etTweakRequestHost, "requestHost", false),
            Triple(R.id.etTweakDns, if (own) "dnstt" else "customDnsttDns", network.method.contains("DNSTT"))
        ).map { (id, key, used) -> Triple(find<EditText>(id), key, own || used) }
        fields.forEach { (field, key, used) ->
            field.visibility = if (used) View.VISIBLE else View.GONE
            field.setText(kv.g(key, ""))
        }

        find<View>(R.id.btnTweakCancel).setOnClickListener { dialog.dismiss() }
        find<View>(R.id.btnTweakSave).setOnClickListener {
            // ConfigUtil splits the proxy at ':' and reads the port as a number.
            val proxy = fields[1].first.text.toString()
            if (fields[1].third && proxy.isNotEmpty() && !proxy.matches("[^:]+:[0-9]{1,5}".toRegex())) {
                MessageDialogUtil.showMessage(activity, false, activity.getString(R.string.error_tweak_proxy))
                return@setOnClickListener
            }
            if (own) kv.encode("method", methods[spnMethod.selectedItemPosition])
            fields.filter { it.third }.forEach { (field, key) -> kv.encode(key, field.text.toString()) }
            dialog.dismiss()
        }
        dialog.show()
    }
}
