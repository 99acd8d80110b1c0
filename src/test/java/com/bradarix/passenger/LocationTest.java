/*
 * Checks that the location client follows the device's position. It sets a position, connects the
 * client and waits until the shared static mLocation holds that position. It then checks that a
 * later request follows a moved device, and that with GPS off the request returns null and the GPS
 * settings message is shown.
 */
package com.bradarix.passenger;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bradarix.passenger.location.ALTLocationClient;
import com.draronor.altlib.ALTCommonUtils;
import com.draronor.altlib.ALTConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTest {

	@Test
	public void clientHoldsTheDevicesLocationThroughFusedLocation() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ALTCommonUtils.currentActivity = activity;
		setLocation(37.7793, -122.4193);
		ALTLocationClient client = ALTLocationClient.getInstance(activity);
		client.startConnect(activity, false);
		// The latitude is compared exactly because the fix should carry the same double literal
		// passed to setLocation; any other fix fails the check and the wait keeps polling.
		waitFor("connected", () -> ALTLocationClient.mLocation != null && ALTLocationClient.mLocation.getLatitude() == 37.7793);
		assertEquals(-122.4193, ALTLocationClient.mLocation.getLongitude(), 1e-9);

		// the device moves: the connected client answers the new place
		setLocation(37.6213, -122.3790);
		Location moved = client.getLocation(activity, true);
		assertEquals(37.6213, moved.getLatitude(), 1e-9);

		// GPS off: the settings dialog instead of a place
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With the GPS provider disabled the connected client returns no location even though a
		// position was set just before.
		assertNull(client.getLocation(activity, true));
		waitShown(activity, ALTConstants.GPS_SETTINGS_ERR_MSG);
	}
}
