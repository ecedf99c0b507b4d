/*
 * When the popup is dismissed, removes the global layout listener from the anchor view's tree
 * observer, so the listener gets no further layout callbacks. The observer is fetched from the
 * anchor view at dismissal.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final Popup owner;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public PopupDismissListener(Popup popup, LayoutListener listener) {
        this.owner = popup;
        this.layoutListener = listener;
    }

    @Override
    public final void onDismiss() {
        Popup popup = this.owner;
        ViewTreeObserver observer = popup.anchorView.getViewTreeObserver();
        if (observer != null) {
            observer.removeGlobalOnLayoutListener(this.layoutListener);
        }

    }
}
