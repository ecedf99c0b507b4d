// Stand-in for Google Mobile Ads: what its full-screen ads (app-open, interstitial, rewarded) share.
// Showing reports showed, then whatever the ad adds (a reward), then dismissed, on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
    public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }

    protected static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    protected void present(Runnable whileShown) {
        post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) callback.onAdShowedFullScreenContent();
            whileShown.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
