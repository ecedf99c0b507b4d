package unnamed

/** ContentInfoCompat.Builder, which uses the platform ContentInfo from API 31. */
typealias PlatformContentInfoBuilder = androidx.core.view.ContentInfoCompat.Builder
