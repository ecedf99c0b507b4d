/*
 * Reaches private fields of library classes by reflection. libraryField and setLibraryField find a
 * field by name through fieldOf and then read or write it, and the extension properties below cast
 * the result to the expected type. metadataRepoLoader instead calls a non-public getter
 * reflectively.
 */
package unnamed

import android.widget.PopupWindow
import androidx.emoji2.text.EmojiCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.skydoves.powermenu.AbstractPowerMenu
import java.util.concurrent.Executor

/** Reads a library object's non-public field, looked up along its class chain. */
fun libraryField(target: Any, name: String): Any? = fieldOf(target.javaClass, name).get(target)

/**
 * Writes through the same lookup; a value of the wrong type makes Field.set throw
 * IllegalArgumentException.
 */
fun setLibraryField(target: Any, name: String, value: Any?) = fieldOf(target.javaClass, name).set(target, value)

/**
 * Walks from the object's class up through its superclasses and takes the first declared field
 * with the name, so a field lower in the chain hides one higher up. If no class matches,
 * firstNotNullOf throws NoSuchElementException.
 */
private fun fieldOf(type: Class<*>, name: String): java.lang.reflect.Field =
    generateSequence(type) { it.superclass }.firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }

/** BottomSheetDragHandleView's interactable, bottomSheetBehavior and clickToExpand. */
val BottomSheetDragHandleView.interactable: Boolean get() = libraryField(this, "interactable") as Boolean
/**
 * A missing name or a value of another type fails only when the property is read, not at compile
 * time.
 */
val BottomSheetDragHandleView.bottomSheetBehavior: BottomSheetBehavior<*> get() = libraryField(this, "bottomSheetBehavior") as BottomSheetBehavior<*>
val BottomSheetDragHandleView.clickToExpand: Boolean get() = libraryField(this, "clickToExpand") as Boolean

/** AbstractPowerMenu's showBackground and backgroundWindow. */
val AbstractPowerMenu<*, *>.showBackground: Boolean get() = libraryField(this, "showBackground") as Boolean
val AbstractPowerMenu<*, *>.backgroundWindow: PopupWindow get() = libraryField(this, "backgroundWindow") as PopupWindow

/** emoji2's font-request metadata loader: its lock (mLock) and loading executor (mExecutor). */
val EmojiCompat.MetadataRepoLoader.lock: Any get() = libraryField(this, "mLock")!!
/**
 * The setter replaces the loader's executor in place.
 */
var EmojiCompat.MetadataRepoLoader.executor: Executor?
    get() = libraryField(this, "mExecutor") as Executor?
    set(value) = setLibraryField(this, "mExecutor", value)

/** EmojiCompat.Config's metadata loader (protected getMetadataRepoLoader). */
val EmojiCompat.Config.metadataRepoLoader: EmojiCompat.MetadataRepoLoader
    get() = EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader").apply { isAccessible = true }.invoke(this) as EmojiCompat.MetadataRepoLoader
