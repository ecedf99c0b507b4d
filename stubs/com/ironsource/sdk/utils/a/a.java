// Stand-in for the IronSource SDK (obfuscated): opens the stream of a drawable URL.
package com.ironsource.sdk.utils.a;

import java.io.IOException;
import java.io.InputStream;

public interface a {
    InputStream a(String url) throws IOException;
}
