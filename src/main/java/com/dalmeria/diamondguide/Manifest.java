/*
 * Declares the app's custom maps permission name as a string constant.
 */
package com.dalmeria.diamondguide;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.dalmeria.diamondguide.permission.MAPS_RECEIVE";
     }
}
