package com.fenraro.player;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenraro.player";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "direct";
    public static final int VERSION_CODE = 31;
    public static final String VERSION_NAME = "3.1";

    public static final String STORE = "direct";
    public static final boolean SELF_UPDATE = true;
}
