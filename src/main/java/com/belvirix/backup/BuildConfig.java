package com.belvirix.backup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
