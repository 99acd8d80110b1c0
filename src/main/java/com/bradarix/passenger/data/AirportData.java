/*
 * Holds an airport's name, address, city, state and zip code, set once in the constructor; only
 * name and address have getters.
 */
package com.bradarix.passenger.data;

/**
 * One airport from the getAirports.do reply.
 */
public class AirportData {
	private String mName, mAddress, mCity, mState, mZipcode;

	public AirportData(String name, String address, String city, String state, String zipcode) {
		mName = name;
		mAddress = address;
		mCity = city;
		mState = state;
		mZipcode = zipcode;
	}

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}
}
