package com.briravex.gmailnotifier;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
