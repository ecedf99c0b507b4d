// Stand-in for androidx.media (not on the class path): MediaBrowserCompat's SubscriptionCallback.
package android.support.v4.media;

public final class MediaBrowserCompat {
    private MediaBrowserCompat() {
    }

    public abstract static class SubscriptionCallback {
    }
}
