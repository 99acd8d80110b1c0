/*
 * Runs under Robolectric and checks three helpers. Network presence follows the device's
 * ConnectivityManager. JSON comes from strings or bundled assets, with null for bad input and an
 * IOException for a missing asset. The device token is the MD5 of ANDROID_ID. Each test builds its
 * own Activity to use as the Context.
 */
package com.draronor.altlib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ALTLibRulesTest {

	@Test
	public void networkStateFollowsTheDevice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(ALTNetworkUtil.isInternetPresent(activity));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network on the Robolectric shadow is what turns the same check
		// false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(ALTNetworkUtil.isInternetPresent(activity));
		assertFalse(ALTNetworkUtil.isInternetPresent(null));
	}

	@Test
	public void jsonFromStringAndAssets() throws IOException {
		assertEquals("b", ALTJSONParser.getJSONFromString("{\"a\":\"b\"}").optString("a"));
		// Text that is not JSON gives null rather than an exception, and so does null.
		assertNull(ALTJSONParser.getJSONFromString("not json"));
		assertNull(ALTJSONParser.getJSONFromString(null));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Needs constant_property.json among the test assets, with a top-level constantData key.
		assertTrue(ALTJSONParser.getJSONFromString(
				ALTJSONParser.assetJSONFile("constant_property.json", activity)).has("constantData"));
		try {
			ALTJSONParser.assetJSONFile("no_such_file.json", activity);
			fail("a missing asset must throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void deviceTokenIsTheHashOfTheAndroidId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric keeps secure settings in memory, so the hash input is a known string.
		android.provider.Settings.Secure.putString(activity.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "device-1");
		assertEquals(ALTCommonUtils.getMD5String("device-1"), ALTDeviceUtils.getmd5HashUUID(activity));
		assertEquals("", ALTDeviceUtils.getmd5HashUUID(null));
		assertNull(ALTDeviceUtils.getScreenSize(null));
	}
}
