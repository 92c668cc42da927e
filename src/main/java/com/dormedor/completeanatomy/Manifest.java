/*
 * Holds a custom broadcast permission name as a compile-time string constant.
 */
package com.dormedor.completeanatomy;

public final class Manifest {
    public static final class permission {
        public static final String BROADCAST_PERMISSION = "com.dormedor.completeanatomy.CountlyPush.BROADCAST_PERMISSION";
    }
}
