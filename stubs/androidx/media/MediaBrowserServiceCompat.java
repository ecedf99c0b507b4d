// Stand-in for androidx.media (not on the class path): the compat media browser service; b() is the
// member the API-26 bridge forwards to.
package androidx.media;

public abstract class MediaBrowserServiceCompat extends android.app.Service {
    public abstract void b();
}
