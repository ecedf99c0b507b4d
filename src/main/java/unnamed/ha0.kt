package unnamed

import androidx.emoji2.text.EmojiCompat
import java.util.concurrent.Executor

/** emoji2's font-request metadata loader, reached through its public interface. */
typealias ha0 = EmojiCompat.MetadataRepoLoader

/** Its lock (mLock) and loading executor (mExecutor). */
val ha0.f: Any get() = libraryField(this, "mLock")!!
var ha0.h: Executor?
    get() = libraryField(this, "mExecutor") as Executor?
    set(value) = setLibraryField(this, "mExecutor", value)

/** MetadataRepoLoader.load. */
fun ha0.b(callback: EmojiCompat.MetadataRepoLoaderCallback) = load(callback)

/** EmojiCompat.Config's metadata loader (protected getMetadataRepoLoader). */
val EmojiCompat.Config.a: ha0
    get() = EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader").apply { isAccessible = true }.invoke(this) as ha0
