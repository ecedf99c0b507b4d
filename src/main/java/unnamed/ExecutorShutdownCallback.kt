package unnamed

import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import java.util.concurrent.ThreadPoolExecutor

/** Passes the font metadata load result on and then shuts the loading executor down (emoji2). */
class ExecutorShutdownCallback(private val callback: EmojiCompat.MetadataRepoLoaderCallback, private val executor: ThreadPoolExecutor) :
    EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        try {
            callback.onLoaded(metadataRepo)
        } finally {
            executor.shutdown()
        }
    }

    override fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
