/*
 * Defines one shared array of line-start prefixes, including the comment markers "#" and ";".
 */
package com.welrovio.anjvpn.constant

object AppConstants {
    /**
     * Java callers read it as a plain static field with no getter.
     */
    @JvmField
    val configDirectivePrefixes = arrayOf(
        "setenv", "client", "dev ", "proto ", "resolv-retry",
        "persist-key", "persist-tun", "nobind", "auth-user-pass",
        "verb", "mute", "connect-retry", "connect-timeout",
        "http-proxy", "ignore-", "block-", "#", ";",
    )
}
