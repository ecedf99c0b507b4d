/* Stand-in for PiracyChecker's InstallerID enum (com.github.javiersantos.piracychecker.enums). */
package com.github.javiersantos.piracychecker.enums;

public enum InstallerID {
    GOOGLE_PLAY
}
