/*
 * Runs ContentFetcher inside runBlocking, blocking the caller until it finishes, then returns
 * responseInfo's element, which is null if never set.
 */
package com.welrovio.anjvpn.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import unnamed.ContentFetcher

object NetworkUtil {

    fun fetchContent(url: String?): String? {
        val responseInfo = Ref.ObjectRef<String>()
        runBlocking(block = ContentFetcher(url, responseInfo, null))
        return responseInfo.element
    }
}
