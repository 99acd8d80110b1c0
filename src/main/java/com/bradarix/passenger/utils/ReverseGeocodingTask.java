/*
 * Finds the street address for a map position off the main thread using Android's Geocoder. It
 * stores the address parts in shared booking state chosen by a mode string, then shows the joined
 * address in a text view. The caller passes the mode at construction and the position to execute.
 * doInBackground either writes the static holders in AdvanceBookingData and
 * SearchAddressInMapActivity or passes the parts to InstaRideBookingData. onPostExecute then
 * updates the view on the main thread.
 */
package com.bradarix.passenger.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.bradarix.passenger.R;
import com.bradarix.passenger.SearchAddressInMapActivity;
import com.bradarix.passenger.data.AdvanceBookingData;
import com.bradarix.passenger.data.InstaRideBookingData;

import java.io.IOException;
import java.util.List;

public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
    private Context mContext;
    private TextView txtView;
    /**
     * The mode is compared without regard to case with the booking flow keys, "both" or
     * "SearchAddressInMap". Any other value stores nothing, but the address is still shown.
     */
    private String mType;

    public ReverseGeocodingTask(Context context, TextView view, String mFrom) {
        super();
        mContext = context;
        txtView = view;
        mType = mFrom;
    }

    // Finding address using reverse geocoding
    @Override
    protected String doInBackground(LatLng... params) {
        Geocoder geocoder = new Geocoder(mContext);
        // Only the first position passed to execute is used.
        double latitude = params[0].latitude;
        double longitude = params[0].longitude;
        Address mAddressObj = null;
        List<Address> addresses = null;
        String addressText = "";

        try {
            // At most one result is requested. On an IOException, addresses stays null and the
            // method returns an empty string without changing shared state.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && addresses.size() > 0) {
            mAddressObj = addresses.get(0);
            // Joins every address line with ", ". Lines A and B give "A, B, ", which the trim
            // below cuts to "A, B".
            for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
                addressText = addressText + addresses.get(0).getAddressLine(i) + ", ";

            if (addressText != null && addressText.length() > 2) {
                addressText = addressText.substring(0, addressText.length() - 2);

            }
        }
        // A found address updates shared state even when it has no lines. In that case the loop
        // does not run and the stored place text is empty.
        if (mAddressObj != null) {
            if (mType.equalsIgnoreCase(AsterRideConstant.BOOKING_INSTA_RIDE)) {
                @SuppressWarnings("unused")
                InstaRideBookingData mObjInsta = new InstaRideBookingData(addressText, mAddressObj.getLocality(), mAddressObj.getAdminArea(), mAddressObj.getPostalCode());
            } else if (mType.equalsIgnoreCase(AsterRideConstant.BOOKING_ADVANCE_BOOKING)) {
                AdvanceBookingData.setPickupPlace(addressText);
                AdvanceBookingData.setPickupCity(mAddressObj.getLocality());
                AdvanceBookingData.setPickUpZipcode(mAddressObj.getPostalCode());
                AdvanceBookingData.setPickupState(mAddressObj.getAdminArea());
                AdvanceBookingData.setCheckVehicle(true);

            } else if (mType.equalsIgnoreCase(AsterRideConstant.BOOKING_ADVANCE_BOOKING_DEST)) {
                AdvanceBookingData.setDestinationPlace(addressText);
                AdvanceBookingData.setDestinationCity(mAddressObj.getLocality());
                AdvanceBookingData.setDestinationState(mAddressObj.getAdminArea());
                AdvanceBookingData.setDestinationZipcode(mAddressObj.getPostalCode());

            } else if (mType.equalsIgnoreCase("both")) {
                @SuppressWarnings("unused")
                InstaRideBookingData mObjInsta = new InstaRideBookingData(addressText, mAddressObj.getLocality(), mAddressObj.getAdminArea(), mAddressObj.getPostalCode());
                AdvanceBookingData.setPickupPlace(addressText);
                AdvanceBookingData.setPickupCity(mAddressObj.getLocality());
                AdvanceBookingData.setPickupState(mAddressObj.getAdminArea());
                AdvanceBookingData.setPickUpZipcode(mAddressObj.getPostalCode());
                AdvanceBookingData.setCheckVehicle(true);
            } else if (mType.equalsIgnoreCase("SearchAddressInMap")) {
                SearchAddressInMapActivity.mAddress = addressText;
                SearchAddressInMapActivity.mCity = mAddressObj.getLocality();
                SearchAddressInMapActivity.mState = mAddressObj.getAdminArea();
                SearchAddressInMapActivity.mZipcode = mAddressObj.getPostalCode();
            }

        }
        return addressText;
    }

    //Called once the address is fetched, shows it in the text view
    @Override
    protected void onPostExecute(String addressText) {
        // An empty result leaves the view's current text unchanged.
        if (txtView != null && !addressText.equalsIgnoreCase("")) {
            txtView.setText(addressText);
            // The advance booking pickup field is left-aligned once it shows an address.
            if (txtView.getId() == R.id.advance_booking_pickup_address) {
                txtView.setGravity(Gravity.LEFT);
            }
        }
    }
}
