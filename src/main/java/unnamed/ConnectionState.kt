/*
 * Writes a connection level to a Parcel as its ordinal, and CREATOR reads it back by indexing
 * entries.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/** Level of the VPN connection. */
enum class ConnectionState : Parcelable {
    /**
     * Parcels carry ordinals, so reordering these constants changes the meaning of written values.
     */
    CONNECTING, CONNECTED, PAUSED, AUTH_FAILED, NOT_CONNECTED;

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ConnectionState> {
            // An int outside 0..4 throws.
            override fun createFromParcel(p: Parcel) = entries[p.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<ConnectionState>(size)
        }
    }
}
