package com.quavenia.ui;

/**
 * Build flags of the customer-service UI module. This project has one (development) build, so
 * DEBUG is on and LogUtils logs every level.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
