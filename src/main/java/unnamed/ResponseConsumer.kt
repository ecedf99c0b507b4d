package unnamed

/** androidx.core's Consumer of any value. */
typealias ResponseConsumer = androidx.core.util.Consumer<Any?>
