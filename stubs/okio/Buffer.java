// Stand-in for okio (not on the class path): a Buffer counting its bytes, skip(n) under the short name U.
package okio;

public class Buffer {
    public long size;

    public void U(long byteCount) {
        if (byteCount > size) throw new IllegalStateException("skip past the end: " + byteCount + " > " + size);
        size -= byteCount;
    }
}
