/*
 * Wraps one ride JSON object per instance and collects instances in a static list shared by all of
 * them.
 */
package com.bradarix.passenger.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookingHistoryData {

	private JSONObject mRideObj;

	private static ArrayList<BookingHistoryData> mBookingHistoryList = new ArrayList<BookingHistoryData>();

	/**
	 * The no-argument constructor replaces the shared list with an empty one, dropping every entry
	 * added before.
	 */
	public BookingHistoryData(){
		mBookingHistoryList = new ArrayList<BookingHistoryData>();
	}
	public BookingHistoryData(JSONObject rideObj){
		setRideObj(rideObj);
	}

	public JSONObject getRideObj() {
		return mRideObj;
	}

	public void setRideObj(JSONObject mRideObj) {
		this.mRideObj = mRideObj;
	}
	
	public ArrayList<BookingHistoryData>  getBookingHistoryList() {
		return mBookingHistoryList;
	}

	/**
	 * Appends to the shared list rather than replacing it; duplicates are kept.
	 */
	public void setBookingHistoryList(BookingHistoryData mBookingHistoryData) {
		mBookingHistoryList.add(mBookingHistoryData);
	}


}
