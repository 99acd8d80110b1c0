/*
 * Caches one estimated ride's JSON and destination text in static fields; clearEstimateData sets
 * them to null and an empty string.
 */
package com.bradarix.passenger.data;

import org.json.JSONObject;

public class EstimatedRideDetailsData {

    private static JSONObject mRideObj;
    private static String mDestination;

    /**
     * After this runs, getRideObj returns null, so readers must check it.
     */
    public static void clearEstimateData() {
        setRideObj(null);
        setDestination("");
    }

    public static JSONObject getRideObj() {
        return mRideObj;
    }

    public static void setRideObj(JSONObject rideObj) {
        mRideObj = rideObj;
    }

    public static String getDestination() {
        return mDestination;
    }

    public static void setDestination(String destination) {
        mDestination = destination;
    }

}
