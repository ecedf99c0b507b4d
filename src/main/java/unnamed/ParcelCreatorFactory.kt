/*
 * Parcel creator for TrafficHistory: only mode 2 rebuilds one from a Parcel, any other mode
 * throws, and newArray works in every mode.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.welrovio.vpn_status.TrafficHistory

/** Parcel creator; mode 2 = TrafficHistory.CREATOR. */
class ParcelCreatorFactory(private val mode: Int) : Parcelable.Creator<TrafficHistory> {
    override fun createFromParcel(p: Parcel): TrafficHistory = when (mode) {
        2 -> TrafficHistory(p)
        else -> throw IllegalArgumentException("mode $mode")
    }

    override fun newArray(size: Int) = arrayOfNulls<TrafficHistory>(size)
}
