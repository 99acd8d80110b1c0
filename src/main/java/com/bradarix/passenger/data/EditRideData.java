/*
 * Holds the state of a ride being edited in static fields shared across the process. It covers
 * pickup and destination details, vehicle, fare estimates, airline data, fare message and
 * promo-code fields. Three resets cover separate groups: clearData for trip, vehicle type, promo
 * and estimate fields, clearAirlineData for airline and flight fields, and clearFareDeatils for
 * fare amount and message. Values are plain strings and flags stored exactly as given, with no
 * validation, so the calling screens decide the formats.
 */
package com.bradarix.passenger.data;

import android.location.Location;

public class EditRideData {

    /**
     * Both pickup time fields start as empty strings; clearData resets them to different values.
     */
    private static String pickuptime  = "";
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
     * vehicleName is not touched by clearData, so after a reset it still holds the name from the
     * previous edit while vehicleType is empty.
     */
    private static String vehicleName = "";

    private static boolean checkVehicle = true;

    private static String baseFare = "";
    private static String estimatedFare = "";
    private static String estimatedDistance = "";

    private static String bookingRefId = "";

    /**
     * Locations start null and clearData returns them to null, so callers must check before
     * reading coordinates.
     */
    private static Location pickUplocation;
    private static Location destinationLocation;

    private static String airlineName = "";
    private static String flightNumber = "";
    private static boolean checkedBox;
    private static boolean airport;

    /**
     * Fare and promo fields here have no initializer: the strings start null and the flags false
     * until a setter or reset runs.
     */
    private static String fareAmount;
    private static String fareMessage;
    private static boolean isFareMessage;

    /**
     * promocodeBoolean starts false, but clearData sets it to true, so its value before the first
     * reset differs from its value after one.
     */
    private static boolean promocodeBoolean;
    private static String promoCodeValue;
    private static String promocodeMessage;
    private static boolean buttonEnable;

    /**
     * Resets the trip, vehicle type, promo and estimate fields. Pickup time becomes null though it
     * starts as "", and the estimated fare becomes "$0.00" though it starts as "", so readers
     * should handle both null and the zero-fare string. Airline, fare amount and message, and
     * vehicle name fields keep their values.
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

        // The vehicle check flag and booking time type return to true and "now", the same defaults
        // the fields start with.
        setCheckVehicle(true);
        setBoookingTimeType("now");
        setPickuptime(null);
        setPickuptimeServer("");
        setVehicleType("");

        setPromocodeBoolean(true);
        setPromoCodeValue("");
        setPromocodeMessage("");

        setBaseFare("");
        setEstimatedFare("$0.00");
        setEstimatedDistance("");
        // Each step here is a plain static assignment with no network or UI work, so the order of
        // these calls does not change the result.
        setBookingRefId("");
    }

    public static String getPickuptime() {
        return pickuptime;
    }

    public static void setPickuptime(String pickuptime) {
        EditRideData.pickuptime = pickuptime;
    }

    public static String getBoookingTimeType() {
        return boookingTimeType;
    }

    public static void setBoookingTimeType(String boookingTimeType) {
        EditRideData.boookingTimeType = boookingTimeType;
    }

    public static String getPickupPlace() {
        return pickupPlace;
    }

    public static void setPickupPlace(String pickupPlace) {
        EditRideData.pickupPlace = pickupPlace;
    }

    public static String getPickupCity() {
        return pickupCity;
    }

    public static void setPickupCity(String pickupCity) {
        EditRideData.pickupCity = pickupCity;
    }

    public static String getPickUpZipcode() {
        return pickUpZipcode;
    }

    public static void setPickUpZipcode(String pickUpZipcode) {
        EditRideData.pickUpZipcode = pickUpZipcode;
    }

    public static String getDestinationPlace() {
        return destinationPlace;
    }

    public static void setDestinationPlace(String destinationPlace) {
        EditRideData.destinationPlace = destinationPlace;
    }

    public static String getDestinationCity() {
        return destinationCity;
    }

    public static void setDestinationCity(String destinationCity) {
        EditRideData.destinationCity = destinationCity;
    }

    public static String getDestinationZipcode() {
        return destinationZipcode;
    }

    public static void setDestinationZipcode(String destinationZipcode) {
        EditRideData.destinationZipcode = destinationZipcode;
    }

    public static String getVehicleType() {
        return vehicleType;
    }

    public static void setVehicleType(String vehicleType) {
        EditRideData.vehicleType = vehicleType;
    }

    public static String getVehicleName() {
        return vehicleName;
    }

    public static void setVehicleName(String vehicleName) {
        EditRideData.vehicleName = vehicleName;
    }

    public static String getBaseFare() {
        return baseFare;
    }

    public static void setBaseFare(String baseFare) {
        EditRideData.baseFare = baseFare;
    }

    public static String getEstimatedFare() {
        return estimatedFare;
    }

    public static void setEstimatedFare(String estimatedFare) {
        EditRideData.estimatedFare = estimatedFare;
    }

    public static String getEstimatedDistance() {
        return estimatedDistance;
    }

    public static void setEstimatedDistance(String estimatedDistance) {
        EditRideData.estimatedDistance = estimatedDistance;
    }

    public static String getBookingRefId() {
        return bookingRefId;
    }

    public static void setBookingRefId(String bookingRefId) {
        EditRideData.bookingRefId = bookingRefId;
    }

    public static Location getPickUplocation() {
        return pickUplocation;
    }

    public static void setPickUplocation(Location pickUplocation) {
        EditRideData.pickUplocation = pickUplocation;
    }

    public static String getPickuptimeServer() {
        return pickuptimeServer;
    }

    public static void setPickuptimeServer(String pickuptimeServer) {
        EditRideData.pickuptimeServer = pickuptimeServer;
    }

    public static Location getDestinationLocation() {
        return destinationLocation;
    }

    public static void setDestinationLocation(Location destinationLocation) {
        EditRideData.destinationLocation = destinationLocation;
    }

    public static String getPickupState() {
        return pickupState;
    }

    public static void setPickupState(String pickupState) {
        EditRideData.pickupState = pickupState;
    }

    public static String getDestinationState() {
        return destinationState;
    }

    public static void setDestinationState(String destinationState) {
        EditRideData.destinationState = destinationState;
    }

    public static boolean isCheckVehicle() {
        return checkVehicle;
    }

    public static void setCheckVehicle(boolean checkVehicle) {
        EditRideData.checkVehicle = checkVehicle;
    }


    /**
     * Clears only the airline fields: both flags false and name and flight number empty.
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
     * The parameter is named airport, but this writes checkedBox; setCheckAirport writes the
     * airport flag.
     */
    public static void setCheckedBox(boolean airport) {
        EditRideData.checkedBox = airport;
    }

    public static boolean isCheckAirport() {
        return airport;
    }

    public static void setCheckAirport(boolean airport) {
        EditRideData.airport = airport;
    }

    public static String getAirlineName() {
        return airlineName;
    }

    public static void setAirlineName(String airlineName) {
        EditRideData.airlineName = airlineName;
    }

    public static String getFlightNumber() {
        return flightNumber;
    }

    public static void setFlightNumber(String flightNumber) {
        EditRideData.flightNumber = flightNumber;
    }

    /**
     * Sets the fare amount to "$0.00", clears the message and drops the message flag, leaving trip
     * and promo fields untouched.
     */
    public static void clearFareDeatils() {
        setFareAmount("$0.00");
        setFareMessage("");
        isFareMessageHave(false);
    }

    /**
     * This is the setter for the fare-message flag despite the is-prefix; isfareMessage reads it
     * back.
     */
    public static void isFareMessageHave(boolean fareMessage) {
        isFareMessage = fareMessage;
    }

    public static boolean isfareMessage() {
        return isFareMessage;
    }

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

    /**
     * Stores the promo-code flag as given; its getter uses the get prefix rather than is.
     */
    public static void setPromocodeBoolean(boolean promocodeBoolean) {
        EditRideData.promocodeBoolean = promocodeBoolean;
    }

    public static boolean getPromocodeBoolean() {
        return promocodeBoolean;
    }

    public static void setPromoCodeValue(String promoCodeValue) {
        EditRideData.promoCodeValue = promoCodeValue;
    }

    /**
     * The lower-case v in getPromocodeValue differs from setPromoCodeValue; both refer to
     * promoCodeValue.
     */
    public static String getPromocodeValue() {
        return promoCodeValue;
    }

    public static void setPromocodeMessage(String promocodeMessage) {
        EditRideData.promocodeMessage = promocodeMessage;
    }

    /**
     * Returns null before the first clearData or setter call, then an empty string after a reset.
     */
    public static String getPromocodeMessage() {
        return promocodeMessage;
    }
}
