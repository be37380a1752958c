package com.ixtarel.clubfour;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    /**
     * Generated file: change the permission in the manifest, not here.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixtarel.clubfour.permission.C2D_MESSAGE";
    }
}
