package unnamed

import android.content.Context

/** emoji2's background loader of the default EmojiCompat config (EmojiCompatInitializer): its context. */
class BackgroundDefaultLoader(@JvmField val context: Context)
