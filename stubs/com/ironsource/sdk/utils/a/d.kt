// Stand-in for the IronSource SDK (obfuscated): loads a drawable from a URL or file path.
package com.ironsource.sdk.utils.a

import android.graphics.drawable.Drawable

interface d {
    fun a(url: String): Result<Drawable>
}
