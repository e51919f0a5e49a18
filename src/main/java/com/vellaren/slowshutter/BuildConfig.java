package com.vellaren.slowshutter;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
