/*
 * Holds a changelog, resources URL and lowest supported build, all non-null.
 */
package com.welrovio.anjvpn.domain

data class VersionControl(
    val changelog: String,
    val resourcesUrl: String,
    val minBuildSupported: Int)
