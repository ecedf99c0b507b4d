// Stand-in for jsoup's Document: only its output settings (g = pretty print, i = syntax).
package org.jsoup.nodes;

public class Document {
    public static class OutputSettings {
        public boolean g = true;
        public int i = 0;
    }
}
