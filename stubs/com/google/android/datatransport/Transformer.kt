// Stand-in for Google datatransport: turns an event payload into another form.
package com.google.android.datatransport

fun interface Transformer<T, U> {
    fun apply(value: T): U
}
