/*
 * Stores and reads driver tip rows in the DRIVER_TIP_CONTENT table of the app's local SQLite
 * database. Each row holds a sequence, an image and a message. The constructor builds the database
 * helper and open() fetches a writable handle. The add, delete and read methods then work through
 * that handle; until open() has run they do nothing or return an empty list.
 */
package com.bradarix.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DriverTipDataHandler{

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Left null when the constructor receives a null context, which makes open() and close() do
	 * nothing.
	 */
	AsterRideDatabase asterRIDEDB;
	/**
	 * The order of these names sets the indexes that cursorToData reads: 0 is sequence, 1 is
	 * image, 2 is message.
	 */
	private String[] allColums = { "SEQUENCE","IMAGE","MESSAGE" };

	public DriverTipDataHandler(Context context) {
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

	public void addAirport(String sequence, String image,String message) {
		ContentValues values = new ContentValues();
		values.put("SEQUENCE", sequence);
		values.put("IMAGE", image);
		values.put("MESSAGE", message);
		if (database != null) {
			database.insert("DRIVER_TIP_CONTENT", null, values);
			database.query("DRIVER_TIP_CONTENT", allColums, null, null,null, null, null);
		}
	}

	public void deleteAllAirportData() {
		if (database != null) {
			database.execSQL("delete from DRIVER_TIP_CONTENT");
		}
	}

	/**
	 * Reads every row ordered by the SEQUENCE column and converts each one through cursorToData.
	 */
	public ArrayList<DriverTipData> getAllComments() {
		ArrayList<DriverTipData> DriverTipList = new ArrayList<DriverTipData>();
		if (database != null) {
			Cursor cursor = database.query("DRIVER_TIP_CONTENT", allColums,
					null, null, null, null, "SEQUENCE");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DriverTipData driverTipContent = cursorToData(cursor);
				DriverTipList.add(driverTipContent);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		return DriverTipList;
	}

	private DriverTipData cursorToData(Cursor cursor) {
		DriverTipData driverTipData = new DriverTipData();
		if (cursor != null) {
			// Nothing catches errors here, so a sequence such as "2a" or a null makes
			// Integer.valueOf throw and stops the whole read.
			driverTipData.setSequence(Integer.valueOf(cursor.getString(0)));
			driverTipData.setImage(cursor.getString(1));
			driverTipData.setMessage(cursor.getString(2));
		}
		return driverTipData;
	}
}
