package com.dalmeria.diamondguide;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
