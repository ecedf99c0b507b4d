/*
 * Models an HTML element with a tag, a tag name, lazily created attributes and a lazily created
 * child list, and writes its start and end markup. Children start as the shared empty list, and f
 * swaps in a ChildList before appendChild adds to it. childElementsList caches the element-only
 * children behind a weak reference. l writes the start tag, choosing between '>' and ' />' for
 * childless empty or self-closing tags, and m writes the matching end tag. appendNormalisedText
 * uses preserveWhitespace to choose between copying text as is and collapsing its whitespace.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.helper.StringUtil;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

public abstract class HtmlElement extends Node {
    /**
     * Shared and immutable: adding to it throws UnsupportedOperationException, so f must replace
     * it before any child is added.
     */
    public static final List EMPTY_CHILDREN = Collections.emptyList();
    public String tagName;
    public final Tag tag;
    public List children;
    /**
     * Held weakly so the garbage collector can drop the cached list; childElementsList then
     * rebuilds it.
     */
    public WeakReference childCache;
    public Attributes attributes;

    static {
        Pattern.compile("\\s+");
    }

    public HtmlElement(Tag tag, String str, Attributes attributes) {
        Validate.c(tag);
        Validate.c(str);
        // Childless elements share the one empty list and allocate nothing until f runs.
        this.children = EMPTY_CHILDREN;
        this.tagName = str;
        this.attributes = attributes;
        this.tag = tag;
    }

    // Collapses whitespace runs and drops zero-width format characters unless whitespace is preserved.
    public static void appendNormalisedText(StringBuilder sb, TextNode textNode) {
        String str;
        String wholeText = textNode.text();
        // Text is copied as is when preserveWhitespace accepts the text node's c, or when the node
        // is CDATA.
        if (preserveWhitespace(textNode.c) || (textNode instanceof CDataNode)) {
            str = wholeText;
        }
        else {
            str = wholeText;
            // When this flag is true, whitespace before the first non-white character is dropped.
            // For example, with sb "a " and text "  b  c ", the leading spaces are skipped, the
            // run between b and c becomes one space and the trailing space is kept, giving "a b c
            // ".
            boolean lastCharIsWhitespace = TextNode.lastCharIsWhitespace(sb);
            String[] strArr = StringUtil.a;
            int length = str.length();
            boolean reachedNonWhite = false;
            boolean lastWasWhite = false;
            int codePoint;

            for (int offset = 0; offset < length; offset += Character.charCount(codePoint)) {
                codePoint = str.codePointAt(offset);
                // Space, tab, line feed, form feed, carriage return and no-break space all count
                // as whitespace, and each run of them becomes one ' '.
                if (codePoint == 32 || codePoint == 9 || codePoint == 10 || codePoint == 12 || codePoint == 13 || codePoint == 160) {
                    if ((!lastCharIsWhitespace || reachedNonWhite) && !lastWasWhite) {
                        sb.append(' ');
                        lastWasWhite = true;
                    }
                }
                else if (!(Character.getType(codePoint) == 16 && (codePoint == 8203 || codePoint == 8204 || codePoint == 8205 || codePoint == 173))) {
                    sb.appendCodePoint(codePoint);
                    lastWasWhite = false;
                    reachedNonWhite = true;
                }
            }
            // The collapsed text has already been written, so returning here avoids appending str
            // a second time.
            return;
        }
        sb.append(str);
    }

    public final void appendChild(Node node) {
        Validate.c(node);
        Node node2 = node.c;
        // A node that already has a c is passed to that c's n before c is re-pointed to this
        // element.
        if (node2 != null) {
            node2.n(node);
        }
        node.c = this;
        // Guarantees that children is a mutable ChildList, not the shared empty list.
        f();
        this.children.add(node);
        // d becomes the new last index; for example, the third child gets 2.
        node.d = this.children.size() - 1;
    }


    @Override
    public final int a() {
        return this.children.size();
    }

    @Override
    public Node b_4() {
        return copyShallowElement();
    }

    @Override
    public Object clone() {
        return copyShallowElement();
    }

    public final List childElementsList() {
        List list;
        WeakReference weakReference = this.childCache;
        // The cached list is returned as the same object while it is still reachable.
        if (weakReference != null && (list = (List)weakReference.get()) != null) {
            return list;
        }
        int size = this.children.size();
        List arrayList = new ArrayList(size);
        // Only HtmlElement children are kept; for example, [text, b, text, i] gives [b, i].
        for (int i = 0; i < size; i++) {
            Node next = (Node) this.children.get(i);
            if (next instanceof HtmlElement) {
                arrayList.add((HtmlElement)next);
            }
        }
        this.childCache = new WeakReference(arrayList);
        return arrayList;
    }


    @Override
    public final Node c(Node node) {
        HtmlElement _copy = (HtmlElement)super.c(node);
        Attributes _attributes = this.attributes;
        // Attributes are cloned so that edits to the copy leave the source unchanged, and null
        // stays null.
        _copy.attributes = _attributes != null ? _attributes.clone() : null;
        _copy.tagName = this.tagName;
        // The copy gets its own ChildList, sized to the source, holding the same child entries.
        ChildList nodeList = new ChildList(_copy, this.children.size());
        _copy.children = nodeList;
        nodeList.addAll(this.children);
        return _copy;
    }

    public HtmlElement copyShallowElement() {
        // Both b_4 and clone route here, and the result is cast to HtmlElement.
        return (HtmlElement)super.b_4();
    }

    @Override
    public final List f() {
        // An identity check against the shared empty list; after the first call, children is
        // reused as it is.
        if (this.children == EMPTY_CHILDREN) {
            this.children = new ChildList(this, 4);
        }
        return this.children;
    }

    public final Attributes getAttributes() {
        // The first call creates an empty Attributes object; hasAttributes reports the state
        // without creating one.
        if (!hasAttributes()) {
            this.attributes = new Attributes();
        }
        return this.attributes;
    }

    public final boolean hasAttributes() {
        return this.attributes != null;
    }

    @Override
    public String j() {
        return this.tag.name;
    }

    @Override
    public void l(Appendable appendable, int i, Document.OutputSettings outputSettings) throws IOException {
        Tag tag = this.tag;
        // h is called only when outputSettings.g is set and this tag, or the tag of the c element,
        // formats as a block. h is also skipped while a StringBuilder target is still empty.
        if (outputSettings.g && (tag.formatAsBlock || (this.c != null && ((HtmlElement)this.c).tag.formatAsBlock))) {
            if (!(appendable instanceof StringBuilder)) {
                h(appendable, i, outputSettings);
            }
            else if (((StringBuilder)appendable).length() > 0) {
                h(appendable, i, outputSettings);
            }
        }
        appendable.append('<').append(tag.name);
        Attributes attributes = this.attributes;
        if (attributes != null) {
            attributes.q(appendable, outputSettings);
        }
        // A childless empty or self-closing tag closes at once: '>' when outputSettings.i is 1 and
        // the tag is empty, otherwise " />", as in <br> versus <br />.
        if (this.children.isEmpty() && (tag.empty || tag.selfClosing)) {
            if (outputSettings.i == 1 && tag.empty) {
                appendable.append('>');
            }
            else {
                appendable.append(" />");
            }
        }
        else {
            appendable.append('>');
        }
    }

    @Override
    public void m(Appendable appendable, int i, Document.OutputSettings outputSettings) throws IOException {
        Tag tag = this.tag;
        // The end tag is skipped in exactly the case where l already closed the tag itself.
        if (!this.children.isEmpty() || !tag.empty && !tag.selfClosing) {
            if (outputSettings.g && !this.children.isEmpty() && tag.formatAsBlock) {
                h(appendable, i, outputSettings);
            }
            appendable.append("</").append(tag.name).append('>');
        }
    }

    // Looks at most six element levels up for a whitespace-preserving tag.
    public static boolean preserveWhitespace(Node node) {
        if (node != null && node instanceof HtmlElement) {
            HtmlElement element = (HtmlElement) node;
            int i = 0;
            do {
                // The given element counts as the first of the six checked, so five levels above
                // it are examined.
                if (element.tag.preserveWhitespace) {
                    return true;
                }
                // The cast assumes that c is an HtmlElement or null; null ends the walk.
                element = (HtmlElement) element.c;
            } while (++i < 6 && element != null);
            return false;
        }
        return false;
    }

    @Override
    public final void d(String str) {
        this.tagName = str;
    }

    @Override
    public final String toString() {
        return k();
    }
    public final int siblingIndex() {
        HtmlElement node = (HtmlElement)this.c;
        int i = 0;

        // The index counts only element children. It is 0 both when there is no c element and when
        // this element is not found, so 0 alone does not mean first.
        if (node == null) {
            i = 0;
        } else {
            List childElementsList = node.childElementsList();
            for (int i2 = 0; i2 < childElementsList.size(); i2++) {
                if (childElementsList.get(i2) == this) {
                    i = i2;
                    break;
                }
            }
        }
        return i;
    }
}
