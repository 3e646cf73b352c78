package com.dalrofen.deviceutilities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
