// Stand-in for the IronSource SDK model (obfuscated): i = placements of an ad unit (a(name),
// b() default; none are configured here), j = placement config, Placement(j).
package com.ironsource.mediationsdk.model

class j

class i {
    fun a(name: String?): j? = null
    fun b(): j? = null
}

class Placement(val config: j)
