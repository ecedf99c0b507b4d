/*
 * Declares an empty singleton object that has no members.
 */
package com.welrovio.hysteria.constant

object AppConstants
