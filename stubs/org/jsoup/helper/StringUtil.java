// Stand-in for jsoup's StringUtil: the padding table, under the obfuscated name HtmlElement reads.
package org.jsoup.helper;

public final class StringUtil {
    public static final String[] a = {"", " ", "  ", "   ", "    ", "     ", "      ", "       ", "        ",
            "         ", "          "};
}
