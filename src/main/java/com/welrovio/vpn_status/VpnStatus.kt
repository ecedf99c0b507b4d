package com.welrovio.vpn_status

import android.content.Context
import android.content.Intent
import com.tencent.mmkv.MMKV
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.util.LinkedList
import java.util.Vector
import unnamed.ConnectionState
import unnamed.TetherStatusListener
import unnamed.VpnStateListener

/**
 * The app's status hub, called from Java and Kotlin: the log (bounded, mirrored to a file in the
 * cache dir so it survives a restart), the connection state and the byte counts, each with its
 * listeners. Log, state and listener lists are guarded by the VpnStatus class lock.
 */
object VpnStatus {
    /** Told of every new log item; null means the log was cleared. */
    fun interface LogListener {
        fun newLog(item: StatusUpdate?)
    }

    private const val MAX_LOG = 1000
    private val log = LinkedList<StatusUpdate>()
    private val stateListeners = Vector<VpnStateListener>()
    private val byteListeners = Vector<TetherStatusListener>()
    private var logFile: File? = null
    private var lastState = ""
    private var lastResId = 0
    private var lastLevel = ConnectionState.NOT_CONNECTED

    /** The log listeners (LogAdapter); change them under the class lock. */
    @JvmField
    val logListeners = Vector<LogListener>()

    @JvmField
    var lastStatusMessage = ""

    @JvmField
    val trafficHistory = TrafficHistory()

    private inline fun <T> locked(block: () -> T): T = synchronized(VpnStatus::class.java, block)

    /** Restores the log kept in [dir] by the last run and keeps appending to it. */
    @JvmStatic
    fun initCacheDir(dir: File) = locked {
        val file = File(dir, "logcache.dat")
        log.clear()
        if (file.exists()) DataInputStream(file.inputStream().buffered()).use {
            try {
                while (true) log.add(StatusUpdate(it.readInt(), it.readLong(), it.readUTF()))
            } catch (_: EOFException) {
            }
        }
        while (log.size > MAX_LOG) log.removeFirst()
        file.delete()
        logFile = file
        log.forEach { write(it) }
    }

    private fun write(item: StatusUpdate) {
        val file = logFile ?: return
        DataOutputStream(java.io.FileOutputStream(file, true)).use {
            it.writeInt(item.level)
            it.writeLong(item.time)
            it.writeUTF(item.message.take(16000))
        }
    }

    /** A copy of the log, oldest first. */
    @JvmStatic
    fun logItems(): List<StatusUpdate> = locked { ArrayList(log) }

    /** Adds a log item (from the status callbacks) and tells the log listeners. */
    @JvmStatic
    fun updateStatus(item: StatusUpdate?) = locked {
        if (item != null) {
            log.add(item)
            if (log.size > MAX_LOG) log.removeFirst()
            write(item)
            logListeners.forEach { it.newLog(item) }
        }
    }

    // Levels: 1 error, 2 info (the verbosity slider shows levels up to its value, 1..4).
    @JvmStatic
    fun logInfo(message: String?) = updateStatus(StatusUpdate(2, System.currentTimeMillis(), message ?: ""))

    @JvmStatic
    fun logError(message: String?) = updateStatus(StatusUpdate(1, System.currentTimeMillis(), message ?: ""))

    @JvmStatic
    fun logException(e: Exception) = logError(e.toString())

    /** Clears the log. */
    @JvmStatic
    fun clearLog() = locked {
        log.clear()
        logFile?.delete()
        logListeners.forEach { it.newLog(null) }
    }

    /** The state text for display: the state's string resource, else the raw state name. */
    @JvmStatic
    fun stateText(ctx: Context): String = locked { if (lastResId != 0) ctx.getString(lastResId) else lastState }

    @JvmStatic
    fun isVpnActive(): Boolean =
        locked { lastLevel != ConnectionState.NOT_CONNECTED && lastLevel != ConnectionState.AUTH_FAILED }

    /**
     * A new connection state; listeners are told at once. A connect attempt that starts from the
     * disconnected state clears the log when the log screen's "clear log on connect" box is set.
     */
    @JvmStatic
    fun updateState(state: String?, message: String?, resId: Int, level: ConnectionState?, intent: Intent?) {
        val listeners = locked {
            if (level == ConnectionState.CONNECTING && !isVpnActive() &&
                MMKV.defaultMMKV().decodeBool("clearlogconnect", true)) clearLog()
            lastState = state ?: ""
            lastStatusMessage = message ?: ""
            lastResId = resId
            lastLevel = level ?: ConnectionState.NOT_CONNECTED
            stateListeners.toTypedArray()
        }
        listeners.forEach { it.onStatusUpdate(state, message, resId, level, intent) }
    }

    /** Adds a state listener and tells it the current state. */
    @JvmStatic
    fun addListener(listener: VpnStateListener) {
        locked { stateListeners.add(listener) }
        listener.onStatusUpdate(lastState, lastStatusMessage, lastResId, lastLevel, null)
    }

    @JvmStatic
    fun removeListener(listener: VpnStateListener) = locked { stateListeners.remove(listener) }

    @JvmStatic
    fun addTetherStatusListener(listener: TetherStatusListener) = locked { byteListeners.add(listener) }

    @JvmStatic
    fun removeTetherStatusListener(listener: TetherStatusListener) = locked { byteListeners.remove(listener) }

    /** New running byte totals: kept in the traffic history, passed on with the change since the last count. */
    @JvmStatic
    fun updateByteCount(inBytes: Long, outBytes: Long) {
        val delta = trafficHistory.addSample(inBytes, outBytes)
        locked { byteListeners.toTypedArray() }.forEach {
            it.updateTetherStatus(inBytes, outBytes, delta.download, delta.upload)
        }
    }
}
