package unnamed

import com.tencent.mmkv.MMKV

object InitializerConstants {
    @JvmField
    val DEFAULT_MMKV: () -> MMKV = { MMKV.defaultMMKV() }
}

/** Stores a points count under key (ContestCallback). */
fun MMKV.savePoints(points: Int, key: String?) {
    encode(key, points)
}
