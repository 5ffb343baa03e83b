package com.obsalio.ring_photo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
