/*
 * Stores and reads the VEHICLE_PREF_CONTENT table (sequence, image, message) through the same
 * database helper, in the same order of calls: construct, open(), use, close(). Rows come back
 * sorted by SEQUENCE and are turned into VehiclePrefContentData, whose setImage turns image names
 * that do not start with http into drawable resource ids.
 */
package com.bradarix.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class VehiclePrefContentHandler
{
	AsterRideDatabase	asterRIDEDB;

	private SQLiteDatabase database;

	private String[] allColums = { "SEQUENCE",
			"IMAGE",
			"MESSAGE" };

	public VehiclePrefContentHandler(Context context)
	{
		if (context != null)
		{
			asterRIDEDB = new AsterRideDatabase(context);
		}
	}// End of constructor.

	public void open()
	{
		if (asterRIDEDB != null)
		{
			database = asterRIDEDB.getWritableDatabase();
		}
	}// End of open method

	public void close()
	{
		if (asterRIDEDB != null)
		{
			asterRIDEDB.close();
		}
	}// End of close method

	/**
	 * The values are built even when the database is not open, but then nothing is written; the
	 * sequence is stored as the given string.
	 */
	public void addAirport(String sequence, String image, String msg)
	{
		ContentValues values = new ContentValues();
		values.put("SEQUENCE", sequence);
		values.put("IMAGE", image);
		values.put("MESSAGE", msg);
		if (database != null)
		{
			database.insert("VEHICLE_PREF_CONTENT", null,
					values);
			database.query("VEHICLE_PREF_CONTENT", allColums,
					null, null, null, null, null);
		}
	}// End of addAirport method

	public void deleteAllAirportData()
	{
		if (database != null)
		{
			database.execSQL("delete from "
					+ "VEHICLE_PREF_CONTENT");
		}
	}// End of deleteAllAirportData method

	/**
	 * Returns an empty list when open() has not been called.
	 */
	public ArrayList<VehiclePrefContentData> getAllComments()
	{
		ArrayList<VehiclePrefContentData> vehiclePreContentList = new ArrayList<VehiclePrefContentData>();
		if (database != null)
		{
			Cursor cursor = database.query("VEHICLE_PREF_CONTENT",
					allColums, null, null, null, null, "SEQUENCE");
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				VehiclePrefContentData vehiclePrefContent = cursorToAirportData(cursor);
				vehiclePreContentList.add(vehiclePrefContent);
				cursor.moveToNext();
			}// End of while
			cursor.close();
		}
		return vehiclePreContentList;
	}// End of getAllComments method

	private VehiclePrefContentData cursorToAirportData(Cursor cursor)
	{
		VehiclePrefContentData airportData = new VehiclePrefContentData();
		if (cursor != null)
		{
			// Integer.valueOf throws NumberFormatException if a stored sequence is not an integer,
			// for example "1a", and that aborts the whole getAllComments call.
			airportData.setSequence(Integer.valueOf(cursor.getString(0)));
			airportData.setImage(cursor.getString(1));
			airportData.setMessage(cursor.getString(2));
		}// End of if
		return airportData;
	}// End of cursorToAirportData method
}
