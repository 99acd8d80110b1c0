/*
 * Holds one nearby place's title, vicinity, rating, position and image, with getters for all of
 * them except the position. Results are gathered in a static list. A no-argument instance resets
 * it, setNearestLocationList appends each item, and getNearestLocationList returns that same list
 * object to every reader.
 */
package com.bradarix.passenger.adapter;

import java.util.ArrayList;

/**
 * One nearby place from a Places search reply, plus one static list shared by all instances.
 */
public class NearestLocationItem {
	private String mTitle, mVicinity, mImage;
	private float mRating;
	private double mLatitude, mLongitude;

	private static ArrayList<NearestLocationItem> mNearestLocationList = new ArrayList<NearestLocationItem>();

	/**
	 * The no-argument constructor replaces the shared list, dropping every entry added so far.
	 */
	public NearestLocationItem() {
		// A new list is assigned rather than the old one cleared, so a caller still holding the
		// old list keeps seeing its entries.
		mNearestLocationList = new ArrayList<NearestLocationItem>();
	}

	public NearestLocationItem(String title, String vicinity, float rating, double latitude, double longitude, String image) {
		mTitle = title;
		mVicinity = vicinity;
		mRating = rating;
		mLatitude = latitude;
		mLongitude = longitude;
		mImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getVicinity() {
		return mVicinity;
	}

	public float getRating() {
		return mRating;
	}

	public String getmImage() {
		return mImage;
	}

	public static ArrayList<NearestLocationItem> getNearestLocationList() {
		return mNearestLocationList;
	}

	/**
	 * Appends to the shared static list, not to this object.
	 */
	public void setNearestLocationList(NearestLocationItem item) {
		mNearestLocationList.add(item);
	}
}
