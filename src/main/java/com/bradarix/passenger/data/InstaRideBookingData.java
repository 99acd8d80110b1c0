/*
 * Keeps the address, location, vehicle, pricing and reference id of an instant ride booking in
 * static fields. Instances carry no state: each constructor writes the shared fields through
 * instance setters. The getters are static, so code reads values without holding an instance.
 */
package com.bradarix.passenger.data;

import android.location.Location;

public class InstaRideBookingData {
	
	private static String adddress;
	private static String city;
	private static String state;
	private static String zipcode;
	
	private static Location location;
	
	/**
	 * Unlike the other fields this one is public, so it can be written directly as well as through
	 * setBookingRefId.
	 */
	public static String bookingRefId;
	
	private static String vehicleType;
	private static String pricingName;
	private static String pricingValue;
	
	/**
	 * Sets the four address fields only; location, vehicle and pricing keep whatever earlier calls
	 * stored.
	 */
	public InstaRideBookingData(String address,String city,String state,String zipcode){
		setAdddress(address); setCity(city); setState(state); setZipcode(zipcode); 
	}
	
	/**
	 * Replaces only the location; the address, pricing and vehicle values stored earlier stay in
	 * place.
	 */
	public InstaRideBookingData(Location location){
		setLocation(location);
	}

	/**
	 * Resets every field to empty or null except bookingRefId, which keeps its last value.
	 */
	public InstaRideBookingData(){
		setAdddress(""); setCity(""); setState(""); setZipcode(""); 
		setPricingName(""); setPricingValue(""); setZipcode("");
		setVehicleType(""); setLocation(null);
	}
	
	public static String getCity() {
		return city;
	}

	public  void setCity(String city) {
		InstaRideBookingData.city = city;
	}

	public static String getState() {
		return state;
	}

	public  void setState(String state) {
		InstaRideBookingData.state = state;
	}

	public static String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		InstaRideBookingData.zipcode = zipcode;
	}

	public static String getAdddress() {
		return adddress;
	}

	public  void setAdddress(String adddress) {
		InstaRideBookingData.adddress = adddress;
	}

	public static Location getLocation() {
		return location;
	}

	public  void setLocation(Location location) {
		InstaRideBookingData.location = location;
	}

	public static String getBookingRefId() {
		return bookingRefId;
	}

	public static void setBookingRefId(String bookingRefId) {
		InstaRideBookingData.bookingRefId = bookingRefId;
	}

	public static String getVehicleType() {
		return vehicleType;
	}

	public static void setVehicleType(String vehicleType) {
		InstaRideBookingData.vehicleType = vehicleType;
	}

	public static String getPricingName() {
		return pricingName;
	}

	public static void setPricingName(String pricingName) {
		InstaRideBookingData.pricingName = pricingName;
	}

	public static String getPricingValue() {
		return pricingValue;
	}

	public static void setPricingValue(String pricingValue) {
		InstaRideBookingData.pricingValue = pricingValue;
	}

}
