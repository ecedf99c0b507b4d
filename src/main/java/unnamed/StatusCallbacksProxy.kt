/*
 * Forwards each status callback to a remote binder as a one-way transaction that never waits for a
 * reply.
 */
package unnamed

import android.content.Intent
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import com.welrovio.vpn_status.IStatusCallbacks
import com.welrovio.vpn_status.StatusUpdate

/** Client side of IStatusCallbacks: one-way transactions with the codes IStatusCallbacks.Stub reads. */
class StatusCallbacksProxy(private val remote: IBinder) : IStatusCallbacks {
    override fun asBinder() = remote

    private fun send(code: Int, write: Parcel.() -> Unit) {
        val data = Parcel.obtain()
        try {
            // This token must match the one the receiving Stub checks, or the call fails its
            // interface check.
            data.writeInterfaceToken("com.welrovio.vpn_status.IStatusCallbacks")
            data.write()
            // Because the call is one-way there is no reply parcel, and the finally block recycles
            // data even if transact throws.
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }

    private fun Parcel.writeOptional(value: Parcelable?) {
        // The leading 0 or 1 tells the reader whether a value follows; a null intent, for example,
        // writes only 0.
        writeInt(if (value == null) 0 else 1)
        value?.writeToParcel(this, 0)
    }

    override fun onStatusUpdate(update: StatusUpdate?) = send(1) { writeOptional(update) }

    override fun onStateChanged(state: String?, message: String?, resId: Int, level: ConnectionState?, intent: Intent?) =
        send(2) {
            // Fields are written in the order the Stub reads them: two strings, an int, then two
            // optional values.
            writeString(state)
            writeString(message)
            writeInt(resId)
            writeOptional(level)
            writeOptional(intent)
        }

    override fun onByteCount(inBytes: Long, outBytes: Long) = send(3) {
        writeLong(inBytes)
        writeLong(outBytes)
    }

    override fun onLogMessage(message: String?) = send(4) { writeString(message) }
}
