package com.welrovio.common.util

import android.content.res.Resources
import com.welrovio.common.R
import java.util.regex.Pattern

object CoreAppUtil {

    /**
     * With inBits set, bytes become bits scaled by 1000. Otherwise bytes are scaled by 1024. For
     * example, 1536 bytes without inBits gives pos 1 and 1.5, while with inBits it gives 12288
     * bits, pos 1 and 12.288.
     */
    @JvmStatic
    fun formatSize(bytes: Long, inBits: Boolean, resources: Resources): String {
        val base = if (inBits) 1000L else 1024L
        val sizeBits = if (inBits) bytes * 8 else bytes
        var size = sizeBits.toDouble()
        // Unit exponent, limited to the range 0..3
        var pos = (Math.log(size) / Math.log(base.toDouble())).toInt()
        if (pos > 3) pos = 3
        // For 0 bytes the log is -Infinity and toInt gives Int.MIN_VALUE. Negative input gives
        // NaN, which toInt turns into 0. Both end at pos 0.
        if (pos <= 0) pos = 0
        size /= Math.pow(base.toDouble(), pos.toDouble())
        return when (pos) {
            1 -> if (inBits) resources.getString(R.string.kb_plain, size.toFloat()) else resources.getString(R.string.kb_and_kib_base_2, size.toFloat())
            2 -> if (inBits) resources.getString(R.string.mb_plain, size.toFloat()) else resources.getString(R.string.mb_base_2, size.toFloat())
            3 -> if (inBits) resources.getString(R.string.gb_plain, size.toFloat()) else resources.getString(R.string.gb_base_2, size.toFloat())
            else -> if (inBits) resources.getString(R.string.bytes_plain, size.toFloat()) else resources.getString(R.string.bytes_base_2, size.toFloat())
        }
    }

    @JvmStatic
    fun isIpv4Address(input: String): Boolean {
        if (input.isEmpty() || input.length < 7) return false
        // Four dot-separated octets, each 0..255
        val pattern = "^((25[0-5]|(2[0-4]|1[0-9]|[1-9]|)[0-9])(\\.(?!$)|$)){4}$"
        return Pattern.compile(pattern).matcher(input).matches()
    }

    @JvmStatic
    fun checkItemAndTag(item: String, tag: String) {}
}
