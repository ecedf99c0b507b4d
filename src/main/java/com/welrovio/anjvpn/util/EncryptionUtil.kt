/*
 * Reversibly encodes strings through Base64, character reversal and a fixed code-point shift, then
 * appends "==". decodeString undoes those steps in the opposite order and needs the same shift to
 * recover the text.
 */
package com.welrovio.anjvpn.util

import android.util.Base64

object EncryptionUtil {

    // Unpadded Base64, reversed, each char shifted by [shift], then "==" appended.
    fun encodeString(shift: Int, plainText: String): String {
        var base64Text = String(
            Base64.encode(
                plainText.toByteArray(Charsets.UTF_8),
                Base64.NO_PADDING
            )
        )
        base64Text = StringBuffer(base64Text).reverse().toString()
        val outputText = StringBuilder()
        for (i in base64Text.indices) {
            // Adding an Int to a Char moves its code point, so with shift 3 'a' becomes 'd';
            // decodeString subtracts the same amount.
            val encodedChar = base64Text[i] + shift
            outputText.append(encodedChar.toChar())
        }
        return "$outputText=="
    }

    fun decodeString(shift: Int, encodedText: String): String {
        // Every occurrence of "==" is removed, not only the trailing pair that encodeString adds.
        val encodedTextWithoutPadding = encodedText.replace("==", "")
        val decodedText = StringBuilder()
        for (i in encodedTextWithoutPadding.indices) {
            val decodedChar = encodedTextWithoutPadding[i] - shift
            decodedText.append(decodedChar.toChar())
        }
        val reversedDecodedText = StringBuffer(decodedText.toString()).reverse().toString()
        // Base64.decode throws IllegalArgumentException on malformed input, such as text unshifted
        // with the wrong amount; nothing here catches it.
        val decodedBytes = Base64.decode(reversedDecodedText, Base64.NO_PADDING)
        return String(decodedBytes, Charsets.UTF_8)
    }
}
