package unnamed

/** ContentInfoCompat.Builder, which keeps the content itself below API 31. */
typealias CompatContentInfoBuilder = androidx.core.view.ContentInfoCompat.Builder
