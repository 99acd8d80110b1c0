/*
 * Callback contract for driver data requests: success JSON or failure text.
 */
package com.bradarix.passenger.trackride;

public interface DriverDataRequestListener {
    void onDetailsRequestComplete(String detailsJSON,boolean fromGoogle);
    void onDetailsRequestFailure(String detailsJSON);

}
