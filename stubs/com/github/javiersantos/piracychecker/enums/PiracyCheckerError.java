/* Stand-in for PiracyChecker's PiracyCheckerError enum (com.github.javiersantos.piracychecker.enums). */
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    INVALID_INSTALLER_ID
}
