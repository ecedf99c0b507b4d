/*
 * Keeps a media browser subscription callback, passing it with the constant 2 to SubscriptionBase
 * and also holding it in its own field.
 */
package unnamed;

import android.support.v4.media.MediaBrowserCompat;

public final class SubscriptionWrapper extends SubscriptionBase {
    public final MediaBrowserCompat.SubscriptionCallback callback;

    public SubscriptionWrapper(MediaBrowserCompat.SubscriptionCallback callback) {
        super(callback, 2);
        this.callback = callback;
    }
}
