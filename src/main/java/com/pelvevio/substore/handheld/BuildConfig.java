package com.pelvevio.substore.handheld;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("true");

    public static final String DEFAULT_ADDRESS = "";

    public static final String APPLICATION_ID = "com.pelvevio.substore.handheld";

    public static final int VERSION_CODE = 4;

    public static final String VERSION_NAME = "1.0.3";

    public static final String BUILD_TYPE = "debug";

    public BuildConfig() {}
}
