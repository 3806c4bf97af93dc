package com.renveto.our.kof.test;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
