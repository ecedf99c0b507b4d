package unnamed

/** androidx.core's ContentInfoCompat.Builder. */
typealias ContentInfoBuilder = androidx.core.view.ContentInfoCompat.Builder
