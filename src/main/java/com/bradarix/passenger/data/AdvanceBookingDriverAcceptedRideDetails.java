/*
 * Keeps the reference id and ride JSON of a driver-accepted advance booking in static fields
 * shared across the process; clearData empties them to "" and null.
 */
package com.bradarix.passenger.data;

import org.json.JSONObject;

public class AdvanceBookingDriverAcceptedRideDetails {

	private static String mBookingRefId;
	private static JSONObject mRideObj;
	
	public static void clearData() {
		setBookingRefId("");
		setRideObj(null);
	}
	
	/**
	 * The constructor only writes the static fields, so creating any instance replaces the values
	 * every other caller reads.
	 */
	public  AdvanceBookingDriverAcceptedRideDetails(String bookingRefrenceId , JSONObject rideObj){
		setBookingRefId(bookingRefrenceId);
		setRideObj(rideObj);
	}

	public static String getBookingRefId() {
		return mBookingRefId;
	}

	public static void setBookingRefId(String mBookingRefId) {
		AdvanceBookingDriverAcceptedRideDetails.mBookingRefId = mBookingRefId;
	}

	public static JSONObject getRideObj() {
		return mRideObj;
	}

	public static void setRideObj(JSONObject mRideObj) {
		AdvanceBookingDriverAcceptedRideDetails.mRideObj = mRideObj;
	}
	
}
