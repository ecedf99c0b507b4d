// Stand-in for androidx.window (not on the class path): SidecarCompat under its short name a; e is its
// layout callback, e(activity) reads the activity's window layout info.
package androidx.window.layout;

import android.app.Activity;

public abstract class a {
    public Callback e;

    public abstract Object e(Activity activity);

    public interface Callback {
        void onLayoutInfoChanged(Activity activity, Object info);
    }
}
