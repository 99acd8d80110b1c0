/*
 * Writes, clears and reads insta alert rows in the INSTA_ALERT_CONTENT table and turns them into
 * InstaAlertContentData objects. The constructor creates the helper, open() must run first to set
 * the writable handle, and close() releases the helper. Each method checks the handle, so before
 * open() writes are skipped and reads return an empty list.
 */
package com.bradarix.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * This class used to add and get insta alert content data objects in our local database
 */

public class InstaAlertContentHandler {

	// Database fields
	private SQLiteDatabase database;
	AsterRideDatabase asterRIDEDB;
	/**
	 * Positions in this array are the cursor indexes that cursorToAirportData uses: 0 is sequence,
	 * 1 is image, 2 is message.
	 */
	private String[] allColums = { "SEQUENCE",
			"IMAGE", "MESSAGE" };

	public InstaAlertContentHandler(Context context) {
		if (context != null)
			asterRIDEDB = new AsterRideDatabase(context);
	}

	public void open() {
		if (asterRIDEDB != null)
			database = asterRIDEDB.getWritableDatabase();
	}

	public void close() {
		if (asterRIDEDB != null)
			asterRIDEDB.close();
	}

	/**
	 * Every value, sequence included, is stored as text. Each call adds a new row, so calling it
	 * twice with the same sequence leaves two rows.
	 */
	public void addAirport(String sequence, String image, String message) {
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("SEQUENCE", sequence);
			values.put("IMAGE", image);
			values.put("MESSAGE", message);
			database.insert("INSTA_ALERT_CONTENT", null, values);
			database.query("INSTA_ALERT_CONTENT", allColums,
					null, null, null, null, null);
		}
	}

	public void deleteAllAirportData() {
		if (database != null) {
			database.execSQL("delete from INSTA_ALERT_CONTENT");
		}
	}

	/**
	 * Returns all rows ordered by SEQUENCE, with each row built by cursorToAirportData.
	 */
	public ArrayList<InstaAlertContentData> getAllComments() {
		ArrayList<InstaAlertContentData> vehiclePreContentList = new ArrayList<InstaAlertContentData>();
		if (database != null) {
			Cursor cursor = database.query(
					"INSTA_ALERT_CONTENT", allColums, null,
					null, null, null, "SEQUENCE");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				InstaAlertContentData vehiclePrefContent = cursorToAirportData(cursor);
				vehiclePreContentList.add(vehiclePrefContent);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		return vehiclePreContentList;
	}

	private InstaAlertContentData cursorToAirportData(Cursor cursor) {
		InstaAlertContentData airportData = new InstaAlertContentData();
		if (cursor != null) {
			try {
				// A sequence that is not a number, or is null, is ignored here and stays 0 while
				// image and message are still filled in, so one bad row does not stop
				// getAllComments.
				airportData.setSequence(Integer.valueOf(cursor.getString(0)));
			} catch (Exception e) {

			}
			// setImage may turn a plain drawable name into a resource id, while the image name
			// keeps the text read from the table.
			airportData.setImage(cursor.getString(1));
			airportData.setMessage(cursor.getString(2));
		}
		return airportData;
	}
}
