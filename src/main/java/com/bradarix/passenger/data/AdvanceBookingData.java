/*
 * Holds the state of one ride being booked in static fields, so every screen in the process reads
 * and writes the same single booking without passing objects around. The trip fields (places,
 * locations, time, vehicle, fare estimates and reference id) are reset as a group by clearData.
 * The airline and flight fields are reset by clearAirlineData, and the fare amount and message by
 * clearFareDeatils. Each reset touches only its own group, so starting a fresh booking needs all
 * three to clear everything.
 */
package com.bradarix.passenger.data;

import android.location.Location;

public class AdvanceBookingData {

	private static String pickuptime  = "";
	/**
	 * Booking-time type starts as "now", and clearData restores that same value rather than an
	 * empty string.
	 */
	private static String boookingTimeType = "now";

	private static String pickuptimeServer  = "";
	private static String pickupPlace  = "";
	private static String pickupCity  = "";
	private static String pickupState  = "";
	private static String pickUpZipcode 	= "";

	private static String destinationPlace = "";
	private static String destinationCity = "";
	private static String destinationState = "";
	private static String destinationZipcode = "";

	private static String vehicleType = "";

	/**
	 * Defaults to true and clearData restores true, so code reading it after a reset sees the same
	 * value as on first use.
	 */
	private static boolean checkVehicle = true;

	private static String baseFare = "";
	private static String estimatedFare = "";
	private static String estimatedDistance = "";

	private static String bookingRefId = "";

	/**
	 * Pickup and destination locations start null and clearData sets them back to null, so readers
	 * must check for null before using coordinates.
	 */
	private static Location pickUplocation;
	private static Location destinationLocation;

	private static String airlineName = "";
	private static String flightNumber = "";
	private static boolean checkedBox;
	private static boolean airport;

	/**
	 * These three have no initializer, so getFareAmount and getFareMessage return null and
	 * isfareMessage returns false until clearFareDeatils or a setter runs.
	 */
	private static String fareAmount;
	private static String fareMessage;
	private static boolean isFareMessage;

	/**
	 * Resets the trip group to its initial values with one difference: pickup time becomes null,
	 * not the empty string it starts as, so code comparing it with "" must also handle null.
	 * Airline, flight, checkbox and fare amount or message fields are left as they are.
	 */
	public static void clearData() {
		setPickupPlace("");
		setPickupCity("");
		setPickupState("");
		setPickUpZipcode("");
		setPickUplocation(null);

		setDestinationPlace("");
		setDestinationCity("");
		setDestinationState("");
		setDestinationZipcode("");
		setDestinationLocation(null);

		setCheckVehicle(true);
		setBoookingTimeType("now");
		setPickuptime(null);
		setPickuptimeServer("");
		setVehicleType("");

		setBaseFare("");
		setEstimatedFare("");
		setEstimatedDistance("");
		setBookingRefId("");
	}

	public static String getPickuptime() {
		return pickuptime;
	}

	public static void setPickuptime(String pickuptime) {
		AdvanceBookingData.pickuptime = pickuptime;
	}

	public static String getBoookingTimeType() {
		return boookingTimeType;
	}

	public static void setBoookingTimeType(String boookingTimeType) {
		AdvanceBookingData.boookingTimeType = boookingTimeType;
	}

	public static String getPickupPlace() {
		return pickupPlace;
	}

	public static void setPickupPlace(String pickupPlace) {
		AdvanceBookingData.pickupPlace = pickupPlace;
	}

	public static String getPickupCity() {
		return pickupCity;
	}

	public static void setPickupCity(String pickupCity) {
		AdvanceBookingData.pickupCity = pickupCity;
	}

	public static String getPickUpZipcode() {
		return pickUpZipcode;
	}

	public static void setPickUpZipcode(String pickUpZipcode) {
		AdvanceBookingData.pickUpZipcode = pickUpZipcode;
	}

	public static String getDestinationPlace() {
		return destinationPlace;
	}

	public static void setDestinationPlace(String destinationPlace) {
		AdvanceBookingData.destinationPlace = destinationPlace;
	}

	public static String getDestinationCity() {
		return destinationCity;
	}

	public static void setDestinationCity(String destinationCity) {
		AdvanceBookingData.destinationCity = destinationCity;
	}

	public static String getDestinationZipcode() {
		return destinationZipcode;
	}

	public static void setDestinationZipcode(String destinationZipcode) {
		AdvanceBookingData.destinationZipcode = destinationZipcode;
	}

	public static String getVehicleType() {
		return vehicleType;
	}

	public static void setVehicleType(String vehicleType) {
		AdvanceBookingData.vehicleType = vehicleType;
	}

	public static String getBaseFare() {
		return baseFare;
	}

	public static void setBaseFare(String baseFare) {
		AdvanceBookingData.baseFare = baseFare;
	}

	public static String getEstimatedFare() {
		return estimatedFare;
	}

	public static void setEstimatedFare(String estimatedFare) {
		AdvanceBookingData.estimatedFare = estimatedFare;
	}

	public static String getEstimatedDistance() {
		return estimatedDistance;
	}

	public static void setEstimatedDistance(String estimatedDistance) {
		AdvanceBookingData.estimatedDistance = estimatedDistance;
	}

	public static String getBookingRefId() {
		return bookingRefId;
	}

	public static void setBookingRefId(String bookingRefId) {
		AdvanceBookingData.bookingRefId = bookingRefId;
	}

	public static Location getPickUplocation() {
		return pickUplocation;
	}

	public static void setPickUplocation(Location pickUplocation) {
		AdvanceBookingData.pickUplocation = pickUplocation;
	}

	public static String getPickuptimeServer() {
		return pickuptimeServer;
	}

	public static void setPickuptimeServer(String pickuptimeServer) {
		AdvanceBookingData.pickuptimeServer = pickuptimeServer;
	}

	public static Location getDestinationLocation() {
		return destinationLocation;
	}

	public static void setDestinationLocation(Location destinationLocation) {
		AdvanceBookingData.destinationLocation = destinationLocation;
	}	

	public static String getPickupState() {
		return pickupState;
	}

	public static void setPickupState(String pickupState) {
		AdvanceBookingData.pickupState = pickupState;
	}

	public static String getDestinationState() {
		return destinationState;
	}

	public static void setDestinationState(String destinationState) {
		AdvanceBookingData.destinationState = destinationState;
	}

	public static boolean isCheckVehicle() {
		return checkVehicle;
	}

	public static void setCheckVehicle(boolean checkVehicle) {
		AdvanceBookingData.checkVehicle = checkVehicle;
	}


	/**
	 * Clears only the airline group: both flags go to false and the name and flight number to
	 * empty strings.
	 */
	public static void clearAirlineData() {
		setCheckedBox(false);
		setCheckAirport(false);
		setAirlineName("");
		setFlightNumber("");
	}

	public static boolean isCheckedBox() {
		return checkedBox;
	}

	/**
	 * The parameter is named airport but the value is stored in checkedBox; the airport flag has
	 * its own setter below.
	 */
	public static void setCheckedBox(boolean airport) {
		AdvanceBookingData.checkedBox = airport;
	}

	public static boolean isCheckAirport() {
		return airport;
	}

	public static void setCheckAirport(boolean airport) {
		AdvanceBookingData.airport = airport;
	}

	public static String getAirlineName() {
		return airlineName;
	}

	public static void setAirlineName(String airlineName) {
		AdvanceBookingData.airlineName = airlineName;
	}

	public static String getFlightNumber() {
		return flightNumber;
	}

	public static void setFlightNumber(String flightNumber) {
		AdvanceBookingData.flightNumber = flightNumber;
	}

	/**
	 * Sets the fare amount to the display string "$0.00" rather than empty, so a view bound to
	 * getFareAmount shows a zero fare after a reset.
	 */
	public static void clearFareDeatils() {
		setFareAmount("$0.00");
		setFareMessage("");
		isFareMessageHave(false);
	}

	/**
	 * Despite its name this is the setter for the fare-message flag; isfareMessage is its getter.
	 */
	public static void isFareMessageHave(boolean fareMessage) {
		isFareMessage = fareMessage;
	}

	public static boolean isfareMessage() {
		return isFareMessage;
	}

	/**
	 * Stores the fare as a string exactly as given; no parsing or formatting happens here.
	 */
	public static void setFareAmount(String fareValue) {
		fareAmount = fareValue;
	}

	public static String getFareAmount() {
		return fareAmount;
	}

	public static void setFareMessage(String messageValue) {
		fareMessage = messageValue;
	}

	public static String getFareMessage() {
		return fareMessage;
	}

}
