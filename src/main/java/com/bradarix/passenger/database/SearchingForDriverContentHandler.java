/*
 * Manages rows of the SEARCHING_FOR_DRIVER table, which hold sequence, image, title and message,
 * and maps them to SearchingForDriverContentData. open() has to be called first to get the
 * writable handle. Every method checks that handle and skips its work or returns an empty list
 * without it. close() closes the helper the constructor created.
 */
package com.bradarix.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SearchingForDriverContentHandler {

	// Database fields
	private SQLiteDatabase database;
	AsterRideDatabase asterRIDEDB;
	/**
	 * The order fixes the cursor indexes in cursorToAirportData: 0 is sequence, 1 is image, 2 is
	 * title, 3 is message.
	 */
	private String[] allColums = { "SEQUENCE",
			"IMAGE", "TITLE", "MESSAGE" };

	public SearchingForDriverContentHandler(Context context) {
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
	 * Appends one row with every value stored as text; existing rows are never replaced.
	 */
	public void addAirport(String sequence, String image,String title, String message) {
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("SEQUENCE", sequence);
			values.put("IMAGE", image);
			values.put("TITLE", title);
			values.put("MESSAGE", message);
			database.insert("SEARCHING_FOR_DRIVER", null, values);
			database.query("SEARCHING_FOR_DRIVER", allColums,
					null, null, null, null, null);
		}
	}

	public void deleteAllAirportData() {
		if (database != null) {
			database.execSQL("delete from SEARCHING_FOR_DRIVER");
		}
	}

	/**
	 * Returns all rows sorted by the SEQUENCE column, each built by cursorToAirportData.
	 */
	public ArrayList<SearchingForDriverContentData> getAllComments() {
		ArrayList<SearchingForDriverContentData> vehiclePreContentList = new ArrayList<SearchingForDriverContentData>();
		if (database != null) {
			Cursor cursor = database.query(
					"SEARCHING_FOR_DRIVER", allColums, null,
					null, null, null, "SEQUENCE");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SearchingForDriverContentData vehiclePrefContent = cursorToAirportData(cursor);
				vehiclePreContentList.add(vehiclePrefContent);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		return vehiclePreContentList;
	}

	private SearchingForDriverContentData cursorToAirportData(Cursor cursor) {
		SearchingForDriverContentData airportData = new SearchingForDriverContentData();
		if (cursor != null) {
			try {
				// Text that cannot be parsed, or a null, is ignored and the sequence stays 0, so
				// reading continues with the remaining fields and rows.
				airportData.setSequence(Integer.valueOf(cursor.getString(0)));
			} catch (Exception e) {

			}
			// Goes through setImage, so a drawable name may come back as a resource id while
			// getImageName still returns the stored text.
			airportData.setImage(cursor.getString(1));
			airportData.setTitle(cursor.getString(2));
			airportData.setMessage(cursor.getString(3));
		}
		return airportData;
	}
}
