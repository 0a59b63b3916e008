package com.norlelin.biennale;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name generated from the app manifest; keep both identical.
         */
        public static final String MAPS_RECEIVE="com.norlelin.biennale.gmapv2.permission.MAPS_RECEIVE";
    }
}
