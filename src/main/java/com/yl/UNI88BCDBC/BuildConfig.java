package com.yl.UNI88BCDBC;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.yl.UNI88BCDBC";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String OAK = "YOUR_OAK_PLACEHOLDER";
    public static final int VERSION_CODE = 375;
    public static final String VERSION_NAME = "3.7.5";
}
