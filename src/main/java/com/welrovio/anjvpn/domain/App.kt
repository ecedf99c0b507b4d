/*
 * Pairs a display name with an id, and equality compares both fields.
 */
package com.welrovio.anjvpn.domain

data class App(
    val name: String,
    val id: String
)
