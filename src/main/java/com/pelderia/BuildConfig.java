package com.pelderia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
