package com.cynelin.hry;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
