/*
 * Stand-in for PiracyChecker (com.github.javiersantos.piracychecker.PiracyChecker). The licence
 * check stays in force: whatever is enabled, start() refuses with INVALID_INSTALLER_ID, since no
 * store installed this copy. e, f, g, h are the obfuscated check switches the app turns on.
 */
package com.github.javiersantos.piracychecker;

import android.content.Context;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

public class PiracyChecker {
    public boolean e;
    public boolean f;
    public boolean g;
    public boolean h;
    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
    }

    /** The allowed installers; none of them installed this copy. */
    public PiracyChecker enableInstallerId(InstallerID... ids) {
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Always refuses: the installer of this copy is never a valid store. */
    public void start() {
        if (callback != null) {
            callback.doNotAllow(PiracyCheckerError.INVALID_INSTALLER_ID, null);
        }
    }
}
