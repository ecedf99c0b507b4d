// Stand-in for jsoup's Attributes: key/value pairs written as HTML attributes (obfuscated q = html).
package org.jsoup.nodes;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Attributes implements Cloneable {
    private LinkedHashMap<String, String> values = new LinkedHashMap<>();

    /**
     * Writes values unescaped and ignores settings, unlike jsoup, which escapes attribute values.
     */
    public void q(Appendable out, Document.OutputSettings settings) throws IOException {
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
        }
    }

    @Override
    public Attributes clone() {
        Attributes copy = new Attributes();
        copy.values = new LinkedHashMap<>(values);
        return copy;
    }
}
