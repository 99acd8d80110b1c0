/*
 * Wraps one ride's JSON object as a list entry that is never a section separator, since isSection
 * always returns false.
 */
package com.bradarix.passenger.data;

import org.json.JSONObject;

public class TrackFriendRideItemData implements TrackFriendDriverInterface {

    private JSONObject mRideObj = new JSONObject();

	public TrackFriendRideItemData(JSONObject rideObj)
	{
		setRideObj(rideObj);
	}

    @Override
    public boolean isSection() {
        return false;
    }

    public JSONObject getRideObj() {
        return mRideObj;
    }

    public void setRideObj(JSONObject mRideObj) {
        this.mRideObj = mRideObj;
    }
}
