/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.caldalin.caldalin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.caldalin.caldalin.permission.C2D_MESSAGE";
    }
}
