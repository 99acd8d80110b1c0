/*
 * Holds the app's two custom permission name strings as constants in a nested permission class.
 */
package com.bradarix.passenger;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.bradarix.passenger.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.bradarix.passenger.MAPS_RECEIVE";
    }
}
