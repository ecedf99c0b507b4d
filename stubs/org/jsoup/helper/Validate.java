// Stand-in for jsoup's Validate, under the obfuscated name the fragments of unnamed/ call.
package org.jsoup.helper;

public final class Validate {
    public static void c(Object obj) {
        if (obj == null) throw new IllegalArgumentException("Object must not be null");
    }
}
