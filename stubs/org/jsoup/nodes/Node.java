// Stand-in for jsoup's Node, under the obfuscated member names HtmlElement overrides and calls:
// c parent, d sibling index, a() child count, f() child list, j() node name, k() outer HTML,
// h() indent, l()/m() outer HTML head and tail, b_4() shallow copy, c(Node) copy with parent.
package org.jsoup.nodes;

import java.io.IOException;
import java.util.List;

public abstract class Node implements Cloneable {
    public Node c;
    public int d;

    public abstract int a();

    public abstract List f();

    public abstract String j();

    public abstract void d(String baseUri);

    public abstract void l(Appendable out, int depth, Document.OutputSettings settings) throws IOException;

    public abstract void m(Appendable out, int depth, Document.OutputSettings settings) throws IOException;

    public void n(Node child) {
        f().remove(child);
        child.c = null;
    }

    public Node b_4() {
        return c(null);
    }

    public Node c(Node parent) {
        try {
            Node copy = (Node) super.clone();
            copy.c = parent;
            copy.d = parent == null ? 0 : d;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public void h(Appendable out, int depth, Document.OutputSettings settings) throws IOException {
        out.append('\n');
        for (int i = 0; i < depth; i++) out.append(' ');
    }

    public String k() {
        StringBuilder sb = new StringBuilder();
        try {
            write(sb, 0, new Document.OutputSettings());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private void write(Appendable out, int depth, Document.OutputSettings settings) throws IOException {
        l(out, depth, settings);
        for (Object child : f()) ((Node) child).write(out, depth + 1, settings);
        m(out, depth, settings);
    }
}
