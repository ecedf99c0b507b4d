package unnamed

/** androidx.core's InputContentInfoCompat (content URI, description, link, permission). */
typealias InputContentImpl = androidx.core.view.inputmethod.InputContentInfoCompat
