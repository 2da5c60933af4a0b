package com.calmeria.medical;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
