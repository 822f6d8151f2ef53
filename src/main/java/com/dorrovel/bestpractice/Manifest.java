/*
 * Derives the C2D_MESSAGE permission name by suffixing the application id.
 */
package com.dorrovel.bestpractice;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = BuildConfig.APPLICATION_ID + ".permission.C2D_MESSAGE";
    }

}
