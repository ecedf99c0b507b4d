package unnamed

object StringUtil2 {

    @JvmStatic
    fun replace(text: String, target: String, replacement: String): String = text.replace(target, replacement)
}
