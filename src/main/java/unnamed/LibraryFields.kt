package unnamed

import android.widget.PopupWindow
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.skydoves.powermenu.AbstractPowerMenu

/** Reads a library object's non-public field, looked up along its class chain. */
fun libraryField(target: Any, name: String): Any? = fieldOf(target.javaClass, name).get(target)

fun setLibraryField(target: Any, name: String, value: Any?) = fieldOf(target.javaClass, name).set(target, value)

private fun fieldOf(type: Class<*>, name: String): java.lang.reflect.Field =
    generateSequence(type) { it.superclass }.firstNotNullOf { c -> c.declaredFields.firstOrNull { it.name == name } }.apply { isAccessible = true }

/** BottomSheetDragHandleView's interactable, bottomSheetBehavior and clickToExpand. */
val BottomSheetDragHandleView.h: Boolean get() = libraryField(this, "interactable") as Boolean
val BottomSheetDragHandleView.f: BottomSheetBehavior<*> get() = libraryField(this, "bottomSheetBehavior") as BottomSheetBehavior<*>
val BottomSheetDragHandleView.i: Boolean get() = libraryField(this, "clickToExpand") as Boolean

/** AbstractPowerMenu's showBackground and backgroundWindow. */
val AbstractPowerMenu<*, *>.k: Boolean get() = libraryField(this, "showBackground") as Boolean
val AbstractPowerMenu<*, *>.f: PopupWindow get() = libraryField(this, "backgroundWindow") as PopupWindow
