/*
 * Forwards the platform browser service's load-children call to the compat service: it passes the
 * request options to a helper, then reaches the compat service through impl and calls b on it.
 */
package unnamed;

import android.os.Bundle;
import android.service.media.MediaBrowserService;

import androidx.media.MediaBrowserServiceCompat;

public final class ChildrenLoadCallback extends ChildrenLoadCallbackBase {
   public ChildrenLoadCallback(MediaBrowserServiceCompat service, BrowserServiceImpl impl) {
      super(service, impl);
   }

   @Override
   public final void onLoadChildren(String parentId, MediaBrowserService.Result result, Bundle options) {
      android.support.v4.media.session.b.a(options);
      // The cast holds when the base class keeps the BrowserServiceImpl given to this constructor.
      BrowserServiceImpl impl = (BrowserServiceImpl) this.impl;
      MediaBrowserServiceCompat service = impl.service;
      service.b();
   }
}
