/*
 * Carries one log item across Binder and into the VpnStatus log: level, time and message are
 * written to a Parcel in that order and read back in the same order.
 */
package com.welrovio.vpn_status

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/** One log item: level (1 error, 2 info), time in ms and message. */
class StatusUpdate(@JvmField val level: Int, @JvmField val time: Long, @JvmField val message: String) : Parcelable {
    /** The text to show. */
    fun getString(ctx: Context): String = message

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(level)
        dest.writeLong(time)
        dest.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StatusUpdate> {
            // A null message string is read back as empty, so message is never null after the
            // round trip.
            override fun createFromParcel(p: Parcel) = StatusUpdate(p.readInt(), p.readLong(), p.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<StatusUpdate>(size)
        }
    }
}
