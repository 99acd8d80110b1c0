/*
 * Two helpers for JSON text. getJSONFromString turns a string into a JSONObject and reports
 * failure as null rather than an exception. assetJSONFile loads an asset file as text.
 */
package com.draronor.altlib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads JSON text from strings and from the app's assets.
 */
public class ALTJSONParser {

	/**
	 * Parses the text as a JSON object; null when the text is null or not a JSON object.
	 */
	public static JSONObject getJSONFromString(String jsonString) {
		if (jsonString == null) {
			return null;
		}
		try {
			// Text holding a JSON array also fails here and gives null, because JSONObject needs
			// an object.
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			ALTLog.e("ALTJSONParser", "Invalid JSON : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Reads an asset file as UTF-8 text; a missing file throws the IOException.
	 */
	public static String assetJSONFile(String fileName, Context context) throws IOException {
		// The stream is opened outside the try: if opening throws there is nothing to close, and
		// once it is open, finally closes it even when copying fails.
		InputStream is = context.getAssets().open(fileName);
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ALTCommonUtils.copyStream(is, os);
			return os.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
