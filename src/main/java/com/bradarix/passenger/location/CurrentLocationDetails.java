/*
 * Holds the last known location and its reverse-geocoded address parts in static fields, written
 * by ALTLocationClient.getAddress and readable anywhere in the process. The location starts as
 * null and the strings start empty. Setters store the given reference as is, so a null from the
 * geocoder's address fields replaces the empty default.
 */
package com.bradarix.passenger.location;

import android.location.Location;

public class CurrentLocationDetails {

	public static Location getCurrentLocation() {
		return currentLocation;
	}

	public static void setCurrentLocation(Location currentLocation) {
		CurrentLocationDetails.currentLocation = currentLocation;
	}

	/**
	 * Stays null until getAddress obtains a fix.
	 */
	private static Location currentLocation = null;

	/**
	 * The empty default means readers get an empty string, not null, before the first successful
	 * geocode.
	 */
	private static String currentCity = "";

	private static String currentState = "";

	private static String CurrentAddress = "";

	private static String CurrentZipCode = "";

	public static String getCurrentCity() {
		return currentCity;
	}

	public static void setCurrentCity(String currentCity) {
		CurrentLocationDetails.currentCity = currentCity;
	}

	public static String getCurrentState() {
		return currentState;
	}

	public static void setCurrentState(String currentState) {
		CurrentLocationDetails.currentState = currentState;
	}

	public static String getCurrentAddress() {
		return CurrentAddress;
	}

	public static void setCurrentAddress(String currentAddress) {
		CurrentAddress = currentAddress;
	}

	public static String getCurrentZipCode() {
		return CurrentZipCode;
	}

	public static void setCurrentZipCode(String currentZipCode) {

		CurrentZipCode = currentZipCode;
	}

}
