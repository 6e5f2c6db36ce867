/*
 * Holds the C2D_MESSAGE permission name as a compile-time constant.
 */
package com.bravefen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.bravefen.permission.C2D_MESSAGE";
    }
}
