/*
 * Holds permission name constants for this package, as nested static String fields under
 * Manifest.permission.
 */
package com.meldelix.citymobiletest;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="app.bundle.identifier.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.meldelix.cityvillemobile.permission.RECEIVE_ADM_MESSAGE";
    }
}
