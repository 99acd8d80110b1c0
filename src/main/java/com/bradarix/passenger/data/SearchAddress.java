/*
 * Holds a place name and its address line, set once in the constructor and read through two
 * getters.
 */
package com.bradarix.passenger.data;

/**
 * One search result row: a place name and its address line.
 */
public class SearchAddress {
	private String mName, mAddress;

	public SearchAddress(String name, String address) {
		mName = name;
		mAddress = address;
	}

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}
}
