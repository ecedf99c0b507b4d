/*
 * A singleton holding one constant, defaultValue, which is zero.
 */
package com.welrovio.common.util

object FileUtils {
    val defaultValue = 0
}
