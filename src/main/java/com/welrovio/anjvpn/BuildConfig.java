package com.welrovio.anjvpn;

/** What the Android build would generate for the app; the Maven build has no such step. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.welrovio.anjvpn";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 212;
    public static final String VERSION_NAME = "1.8";
}
