/*
 * Carries one sample through a Parcel. writeToParcel and createFromParcel must keep the order
 * download, upload, timestamp, because values are read back by position.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

/** Running byte totals (download = in, upload = out) at a time in ms. */
class TrafficSample(@JvmField val download: Long, @JvmField val upload: Long, @JvmField val timestamp: Long) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(download)
        dest.writeLong(upload)
        dest.writeLong(timestamp)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrafficSample> {
            override fun createFromParcel(p: Parcel) = TrafficSample(p.readLong(), p.readLong(), p.readLong())
            override fun newArray(size: Int) = arrayOfNulls<TrafficSample>(size)
        }
    }
}
