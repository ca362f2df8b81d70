/*
 * Exposes one custom permission name as Manifest.permission.MAPS_RECEIVE.
 */
package com.brirenex.android;

public final class Manifest {

    public final static class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.brirenex.android.permission.MAPS_RECEIVE";
    }
}
