package com.renveto.our.kof.en.sgmy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
