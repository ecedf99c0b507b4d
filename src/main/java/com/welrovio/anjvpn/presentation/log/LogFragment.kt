/*
 * Shows the VPN log as a list, with an options panel for timestamp style, verbosity and
 * clear-log-on-connect, and an optional status bar with traffic figures. onCreateView builds the
 * adapter from the activity's preferences and wires the controls. onResume registers the fragment
 * with VpnStatus for state and traffic callbacks, and onPause removes it and writes the time
 * format and verbosity back to the same preferences. Those callbacks change the UI only by posting
 * runnables through runOnUiThread. A control change sets a field on the adapter and then sends a
 * message code to the adapter's handler.
 */
package com.welrovio.anjvpn.presentation.log

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.ListFragment
import com.welrovio.anjvpn.R
import com.welrovio.anjvpn.view.SeekBarTicks
import com.welrovio.common.util.CoreAppUtil
import com.welrovio.vpn_status.VpnStatus
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import unnamed.ActionRunnable
import unnamed.ConnectionState
import unnamed.DispatchRunnable
import unnamed.LogAdapter
import unnamed.LogItemLongClickListener
import unnamed.OptionsAnimatorListener
import unnamed.ProfileAddClickListener
import unnamed.SwitchCheckedListener
import unnamed.TetherStatusListener
import unnamed.VpnStateListener

class LogFragment : ListFragment(), VpnStateListener, TetherStatusListener, SeekBar.OnSeekBarChangeListener,
    RadioGroup.OnCheckedChangeListener {

    // 日志适配器
    private lateinit var logAdapter: LogAdapter

    // 布局元素
    lateinit var mOptionsLayout: LinearLayout
    /**
     * This is stored straight from findViewById without a check, so it stays null if the layout
     * has no log_header_text.
     */
    var headerText: TextView? = null
    /**
     * The three traffic labels are non-null only when the layout contains the log_status bar.
     */
    var uploadLabel: TextView? = null
    var downloadLabel: TextView? = null
    var totalLabel: TextView? = null
    /**
     * This is set in onAttach, which runs before the view exists; onCreateView reads it to show
     * the panel once the panel has been inflated.
     */
    var optionsVisible = false

    // 动画监听器
    private val animatorListener = OptionsAnimatorListener(this, 3)


    /**
     * The default MMKV instance is created on first use; here it is read only for the
     * clearlogconnect key.
     */
    private val mmkvStore by lazy { MMKV.defaultMMKV() }

    // 生命周期方法
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // listView exists only after the view is created, so the long-click listener is attached
        // here and not in onCreateView.
        listView.setOnItemLongClickListener(LogItemLongClickListener(this))
    }

    // 导入配置文件后的返回结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 0 with RESULT_OK is handled. The profile UUID comes from the result
        // extra, or from an empty string when the data or the extra is missing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val profile = ProfileManager.c(
                0,
                10,
                requireContext(),
                data?.getStringExtra("de.blinkt.openvpn.profileUUID") ?: ""
            )
            // The profile returned by ProfileManager.c goes to ProfileManager.h before the dialog
            // appears, and the same object is handed to the OK button's listener.
            ProfileManager.h(requireContext(), profile)
            AlertDialog.Builder(requireActivity())
                .setTitle(requireContext().getText(R.string.add_profile_title_auto))
                .setMessage(requireContext().getText(R.string.add_profile_name_message))
                .setPositiveButton(
                    R.string.add_profile_ok,
                    ProfileAddClickListener(this, profile, 2)
                )
                .setNegativeButton(R.string.cancel, null)
                .show()
        }
        // The superclass receives every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The interface requires this callback; this fragment ignores the UUID.
     */
    override fun onProfileUuidChanged(uuid: String) {
    }

    // VPN 状态回调
    override fun onStatusUpdate(
        state: String?,
        message: String?,
        resid: Int,
        level: ConnectionState?,
        intent: Intent?
    ) {
        // Without this guard, requireContext below would throw while the fragment is not attached.
        if (!isAdded) return
        // The callback's own arguments are not used; the text is read again from VpnStatus.
        val msg = VpnStatus.stateText(requireContext())
        requireActivity().runOnUiThread(ActionRunnable(msg, 10, this))
    }

    // 流量统计回调
    override fun updateTetherStatus(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        val resources = requireActivity().resources
        // Total and speed are swapped by the positional format, so the speed comes first. The
        // change since the last count is halved before formatting: a change of 2048 is shown as
        // the speed of 1024.
        val down = String.format("%2\$s %1\$s", CoreAppUtil.formatSize(bytesIn, false, resources), CoreAppUtil.formatSize(diffIn / 2, true, resources))
        val up = String.format("%2\$s %1\$s", CoreAppUtil.formatSize(bytesOut, false, resources), CoreAppUtil.formatSize(diffOut / 2, true, resources))
        // Both strings are built even when the labels are missing; only the posting is skipped.
        if (downloadLabel != null && uploadLabel != null) {
            // The runnable takes the upload text before the download text.
            requireActivity().runOnUiThread(DispatchRunnable(20, this, up, down))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (resources.getBoolean(R.bool.preferences_fullscreen)) {
            optionsVisible = true
            // 视图可能尚未创建，onCreateView 会根据 optionsVisible 再显示
            if (::mOptionsLayout.isInitialized) {
                mOptionsLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.log_menu, menu)
        // In fullscreen onCreateView always shows the panel, so the menu item that toggles it is
        // removed.
        if (resources.getBoolean(R.bool.preferences_fullscreen)) {
            menu.removeItem(R.id.menu_options)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true)

        logAdapter = LogAdapter(this)
        // The default of 1 selects btn_time_none in the switch further down.
        logAdapter.timeFormat = requireActivity().getPreferences(Activity.MODE_PRIVATE).getInt("logtimeformat", 1)
        // The default of 4 puts the slider at position 3, its maximum.
        val verbosityLevel = requireActivity().getPreferences(Activity.MODE_PRIVATE).getInt("verbositylevel", 4)
        logAdapter.verbosity = verbosityLevel
        // The handler may be null. Message 3 is the same code that onProgressChanged sends.
        logAdapter.handler?.sendEmptyMessage(3)
        setListAdapter(logAdapter)

        val logLayout = inflater.inflate(R.layout.log_layout, container, false)
        // The options box becomes mOptionsLayout. The slider and the checkbox are searched for
        // inside it, so they must be descendants of options_box.
        val defaultLogLevel = logLayout.findViewById<LinearLayout>(R.id.options_box)
            ?: throw NullPointerException("Missing required view with ID: " + logLayout.resources.getResourceName(R.id.options_box))
        val sliderFilter = defaultLogLevel.findViewById<SeekBarTicks>(R.id.slider)
            ?: throw NullPointerException("Missing required view with ID: " + defaultLogLevel.resources.getResourceName(R.id.slider))
        val clearLogOnConnect = defaultLogLevel.findViewById<CheckBox>(R.id.checkbox_clearlog_onconnect)
            ?: throw NullPointerException("Missing required view with ID: " + defaultLogLevel.resources.getResourceName(R.id.checkbox_clearlog_onconnect))
        mOptionsLayout = defaultLogLevel

        // The three radio buttons are looked up only so that a missing one fails at once;
        // onCheckedChanged identifies them by id.
        defaultLogLevel.findViewById<RadioButton>(R.id.btn_date_time)
            ?: throw NullPointerException("Missing required view with ID: " + defaultLogLevel.resources.getResourceName(R.id.btn_date_time))
        defaultLogLevel.findViewById<RadioButton>(R.id.btn_time_incremental)
            ?: throw NullPointerException("Missing required view with ID: " + defaultLogLevel.resources.getResourceName(R.id.btn_time_incremental))
        defaultLogLevel.findViewById<RadioButton>(R.id.btn_time_none)
            ?: throw NullPointerException("Missing required view with ID: " + defaultLogLevel.resources.getResourceName(R.id.btn_time_none))
        val timeFormat = defaultLogLevel.findViewById<RadioGroup>(R.id.time_radiogroup)
            ?: throw NullPointerException("Missing required view with ID: " + defaultLogLevel.resources.getResourceName(R.id.time_radiogroup))

        // 状态栏是可选的，存在时其中的三个文本都必须存在
        val prefs = logLayout.findViewById<View>(R.id.log_status)
        // When the status bar is missing, all three labels are cleared together, so updateTetherStatus
        // skips updates.
        if (prefs != null) {
            downloadLabel = prefs.findViewById<TextView>(R.id.downspeed)
                ?: throw NullPointerException("Missing required view with ID: " + prefs.resources.getResourceName(R.id.downspeed))
            totalLabel = prefs.findViewById<TextView>(R.id.totalspeed)
                ?: throw NullPointerException("Missing required view with ID: " + prefs.resources.getResourceName(R.id.totalspeed))
            uploadLabel = prefs.findViewById<TextView>(R.id.upspeed)
                ?: throw NullPointerException("Missing required view with ID: " + prefs.resources.getResourceName(R.id.upspeed))
        } else {
            uploadLabel = null
            downloadLabel = null
            totalLabel = null
        }
        // The list is checked because ListFragment locates its list in a custom layout through
        // android.R.id.list.
        logLayout.findViewById<ListView>(android.R.id.list)
            ?: throw NullPointerException("Missing required view with ID: " + logLayout.resources.getResourceName(android.R.id.list))
        headerText = logLayout.findViewById(R.id.log_header_text)

        // The panel is shown when either the fullscreen flag or the flag set in onAttach is true;
        // otherwise it keeps the visibility the layout gives it.
        if (resources.getBoolean(R.bool.preferences_fullscreen)) {
            mOptionsLayout.visibility = View.VISIBLE
        }
        if (optionsVisible) {
            mOptionsLayout.visibility = View.VISIBLE
        }
        // The listener is attached before check(), so the check fires onCheckedChanged. That call
        // writes the same timeFormat back and sends message 2. For example, a stored 2 checks
        // btn_date_time, which sets 2 again. A value outside 0 to 2 checks nothing.
        timeFormat.setOnCheckedChangeListener(this)
        when (logAdapter.timeFormat) {
            2 -> timeFormat.check(R.id.btn_date_time)
            0 -> timeFormat.check(R.id.btn_time_incremental)
            1 -> timeFormat.check(R.id.btn_time_none)
        }

        // The state is set before the listener is attached, so restoring it does not trigger
        // SwitchCheckedListener.
        clearLogOnConnect.isChecked = mmkvStore.b("clearlogconnect", true)
        clearLogOnConnect.setOnCheckedChangeListener(SwitchCheckedListener(this, 4))
        // A maximum of 3 gives positions 0 to 3, which onProgressChanged maps to verbosity 1 to 4.
        // A saved verbosity of 4 therefore gives progress 3. Progress is set before the listener
        // is attached, so restoring it sends no message.
        sliderFilter.max = 3
        sliderFilter.progress = verbosityLevel - 1
        sliderFilter.setOnSeekBarChangeListener(this)

        return logLayout
    }

    // 移除日志监听
    override fun onDestroyView() {
        // The removal is made while holding the monitor of the VpnStatus class object, so it is
        // serialized with any other code that locks on that class.
        synchronized(VpnStatus::class.java) {
            VpnStatus.logListeners.remove(logAdapter)
        }
        super.onDestroyView()
    }

    // 菜单分享日志
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.clear_log -> {
                VpnStatus.clearLog()
                return true
            }
            // Unlike clear_log, this branch does not return early and falls through to the
            // superclass after the chooser starts.
            R.id.send_log -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                val msg = StringBuilder()
                val fragment = logAdapter.fragment
                val items = logAdapter.items
                // Each line is the adapter's formatted prefix in mode 2 followed by the item's
                // text. For a null item the text part appends the word null.
                for (logItem in items) {
                    msg.append(logAdapter.formatLogLine(logItem, 2))
                    val message = logItem?.getString(fragment.requireContext())
                    msg.append(message).append('\n')
                }
                val logmessage = msg.toString()
                shareIntent.putExtra(Intent.EXTRA_TEXT, logmessage)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.logfile))
                shareIntent.type = "text/plain"
                fragment.startActivity(Intent.createChooser(shareIntent, "Send Logfile"))
            }
            R.id.menu_options -> {
                // A panel that is visible or invisible fades from opaque to transparent, with
                // animatorListener attached to the animation. A panel that is gone is made visible
                // first and then fades in from transparent.
                val anim = if (mOptionsLayout.visibility != View.GONE) {
                    ObjectAnimator.ofFloat(mOptionsLayout, "alpha", 1f, 0f).apply {
                        addListener(animatorListener)
                    }
                } else {
                    mOptionsLayout.visibility = View.VISIBLE
                    ObjectAnimator.ofFloat(mOptionsLayout, "alpha", 0f, 1f)
                }
                anim.start()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // 只创建服务 Intent，并未使用
    override fun onStart() {
        super.onStart()
        Intent(requireContext(), OpenVPNService::class.java).apply {
            action = "de.blinkt.openvpn.START_SERVICE"
        }
    }

    // 注册监听
    override fun onResume() {
        super.onResume()
        // The listeners are registered here and removed in onPause, so callbacks arrive only
        // between resume and pause.
        VpnStatus.addListener(this)
        VpnStatus.addTetherStatusListener(this)
    }

    // 移除监听并保存日志设置
    override fun onPause() {
        super.onPause()
        VpnStatus.removeListener(this)
        VpnStatus.removeTetherStatusListener(this)
        // These are the same activity preferences and keys that onCreateView reads, so the choices
        // survive until the next view is created.
        val prefsedit = requireActivity().getPreferences(Activity.MODE_PRIVATE).edit()
        prefsedit.putInt("logtimeformat", logAdapter.timeFormat)
        prefsedit.putInt("verbositylevel", logAdapter.verbosity)
        prefsedit.apply()
    }

    // 时间模式切换 RadioButton
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The ids map to time formats as follows: date_time is 2, incremental is 0 and none is 1.
        // This matches the reverse mapping in onCreateView.
        when (checkedId) {
            R.id.btn_date_time -> {
                logAdapter.timeFormat = 2
                logAdapter.handler?.sendEmptyMessage(2)
            }
            R.id.btn_time_incremental -> {
                logAdapter.timeFormat = 0
                logAdapter.handler?.sendEmptyMessage(2)
            }
            R.id.btn_time_none -> {
                logAdapter.timeFormat = 1
                logAdapter.handler?.sendEmptyMessage(2)
            }
        }
    }

    // 记录进度条更新
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress 0 to 3 becomes verbosity 1 to 4, so progress 2 gives 3. Message 3 is sent on
        // every change, including changes that do not come from the user.
        logAdapter.verbosity = progress + 1
        logAdapter.handler?.sendEmptyMessage(3)
    }

    // SeekBar 开始与停止追踪
    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Both tracking callbacks do nothing; only progress changes update the adapter.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
