package com.xiaomi.boxshop;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
