package com.welrovio.anjvpn.presentation

/** Kind of a server in CustomActivity; code is the Int server type that ConfigUtil.getDefaultPort takes. */
enum class Method(val code: Int) { OPENVPN(2), SSH(3), HYSTERIA(4), V2RAY(5), CUSTOM(1) }
