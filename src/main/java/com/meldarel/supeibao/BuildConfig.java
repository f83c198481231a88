package com.meldarel.supeibao;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
