/*
 * Wraps one ride's JSON object and keeps a booking history list shared by every instance.
 * setBookingHistoryList appends an item and getBookingHistoryList returns that same list object.
 * Calling the no-argument constructor replaces the list with an empty one, dropping every entry
 * added so far.
 */
package com.bradarix.passenger.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class TrackRideData {

    private JSONObject mRideObj;

    private static ArrayList<TrackRideData> mBookingHistoryList = new ArrayList<TrackRideData>();


    public TrackRideData() {
        mBookingHistoryList = new ArrayList<TrackRideData>();
    }

    public TrackRideData(JSONObject rideObj)
    {
        setRideObj(rideObj);

    }

    public JSONObject getRideObj() {
        return mRideObj;
    }

    public void setRideObj(JSONObject mRideObj) {
        this.mRideObj = mRideObj;
    }

    public static ArrayList<TrackRideData> getBookingHistoryList() {
        return mBookingHistoryList;
    }

    public void setBookingHistoryList(TrackRideData mBookingHistoryData) {
        mBookingHistoryList.add(mBookingHistoryData);
    }








}
