package com.alvatia.winmoney;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
