/*
 * Holds the application's C2D_MESSAGE permission name as a string constant.
 */
package com.mopub.mobileads;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.taltatia.ageofzombies.permission.C2D_MESSAGE";
    }
}
