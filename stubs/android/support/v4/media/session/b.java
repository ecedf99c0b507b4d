// Stand-in for androidx.media (not on the class path): MediaSessionCompat.ensureClassLoader under the
// short names b.a.
package android.support.v4.media.session;

import android.os.Bundle;

public final class b {
    private b() {
    }

    public static void a(Bundle bundle) {
        if (bundle != null) bundle.setClassLoader(b.class.getClassLoader());
    }
}
