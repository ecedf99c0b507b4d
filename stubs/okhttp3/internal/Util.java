// Stand-in for okhttp 3 (not on the class path): Util.format under the short name j.
package okhttp3.internal;

import java.util.Locale;

public final class Util {
    private Util() {
    }

    public static String j(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
