/*
 * Wraps the VEHICLE table of the shared AsterRideDatabase. A caller builds the handler with a
 * Context, calls open() to get a writable database, then inserts, clears, lists or looks up
 * vehicle rows, and finally calls close(). Each data method checks the database field first, so
 * calls made before open() do nothing or return an empty or cached result. Reads map each row's
 * ten columns by position into a VehicleData. Lookups by type are cached in a static field that
 * outlives any single handler instance.
 */
package com.bradarix.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class VehicleDataHandler
{
	/**
	 * Stays null when the constructor gets a null Context, which makes open() and close() do
	 * nothing.
	 */
	AsterRideDatabase	asterRIDEDB;
	private SQLiteDatabase				database;
	/**
	 * One-entry cache for findVehicle, shared by every instance; null means nothing is cached or
	 * the last lookup found no row.
	 */
	public static VehicleData			vehicleData;
	public static VehicleData			findvehicleData;
	public static ArrayList<VehicleData>mVehicleList;
	/**
	 * The order of these names fixes the indexes 0 to 9 that cursorToVehicleData reads.
	 */
	private String[]					allColums	= {
														"TYPE", "NAME", "TAB_IMAGE", "SELECTED_IMAGE", "ACTIVE_IMAGE", "NORMAL_IMAGE", "MASK_IMAGE", "CAPACITY", "MODE", "MESSAGE"
													};

	public VehicleDataHandler(Context context)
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

	public void addVehicle(String type, String name, String tabImage, String selectionImage, String selectionActiveImage, String normalImage, String maskImage, String capacity, String mode, String message)
	{
		if (database != null)
		{
			ContentValues values = new ContentValues();
			values.put("TYPE", type);
			values.put("NAME", name);
			values.put("TAB_IMAGE", tabImage);
			values.put("SELECTED_IMAGE", selectionImage);
			values.put("ACTIVE_IMAGE", selectionActiveImage);
			values.put("NORMAL_IMAGE", normalImage);
			values.put("MASK_IMAGE", maskImage);
			values.put("CAPACITY", capacity);
			values.put("MODE", mode);
			// A null message is stored as an empty string, so this method never writes a null
			// MESSAGE.
			if (message == null)
			{
				message = "";
			}
			values.put("MESSAGE", message);
			database.insert("VEHICLE", null, values);
			database.query("VEHICLE", allColums, null, null, null, null, null);
		}
	}// End of addVehicle method

	public void deleteAllVehicleData()
	{
		if (database != null)
		{
			database.execSQL("delete from VEHICLE");
		}
	}// End of deleteAllVehicleData method

	public ArrayList<VehicleData> getAllComments()
	{
		// The static list is replaced on every call, so a list returned earlier does not change
		// later; if the database is not open, an empty list is returned.
		mVehicleList = new ArrayList<VehicleData>();
		if (database != null)
		{
			Cursor cursor = database.query("VEHICLE", allColums, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				VehicleData vehicle = cursorToVehicleData(cursor);
				mVehicleList.add(vehicle);
				cursor.moveToNext();
			}// End of while
			cursor.close();
		}
		return mVehicleList;
	}// End of getAllComments method

	public VehicleData findVehicle(String vehicleType)
	{		
		if (database != null)
		{
			// COLLATE NOCASE makes the match ignore case, so "suv" finds a row stored as "SUV", in
			// line with the equalsIgnoreCase check on the cache below.
			String query = "Select * FROM VEHICLE WHERE TYPE = ? COLLATE NOCASE";
	
			Cursor	cursor = database.rawQuery(query, new String[] { String.valueOf(vehicleType) });
		

			// With nothing cached, the first matching row fills a new cache entry; if no row
			// matches, the cache is set back to null and null is returned.
			if(vehicleData == null)
			{
				vehicleData = new VehicleData();
				if (cursor.moveToFirst())
				{
					cursor.moveToFirst();
					vehicleData.setType(cursor.getString(0));
					vehicleData.setName(cursor.getString(1));
					vehicleData.setTabImage(cursor.getString(2));
					vehicleData.setSelectionImage(cursor.getString(3));
					vehicleData.setActiveImage(cursor.getString(4));
					vehicleData.setNormalImage(cursor.getString(5));
					vehicleData.setMaskImage(cursor.getString(6));
					vehicleData.setCapacity(cursor.getString(7));
					vehicleData.setMode(cursor.getString(8));
					vehicleData.setMessage(cursor.getString(9));
					cursor.close();
				}
				else
				{
					cursor.close();
					vehicleData = null;
				}
			}
			else
			{
				// The cached vehicle is reused when its type matches
				if(vehicleData.getType().equalsIgnoreCase(vehicleType))
				{
					cursor.close();
					return vehicleData;
				}
				else
				{
					// A different type replaces the cache with the first row for the new type, or
					// clears it when there is none, so only the latest lookup is cached.
					vehicleData = null;
					
					vehicleData = new VehicleData();
					if (cursor.moveToFirst())
					{
						cursor.moveToFirst();
						vehicleData.setType(cursor.getString(0));
						vehicleData.setName(cursor.getString(1));
						vehicleData.setTabImage(cursor.getString(2));
						vehicleData.setSelectionImage(cursor.getString(3));
						vehicleData.setActiveImage(cursor.getString(4));
						vehicleData.setNormalImage(cursor.getString(5));
						vehicleData.setMaskImage(cursor.getString(6));
						vehicleData.setCapacity(cursor.getString(7));
						vehicleData.setMode(cursor.getString(8));
						vehicleData.setMessage(cursor.getString(9));
						cursor.close();
					}
					else
					{
						cursor.close();
						vehicleData = null;
					}
				}
			}	
		}
		// When the database is not open, this returns whatever the cache holds, whichever type was
		// asked for.
		return vehicleData;
	}// End of findVehicle method

	/**
	 * Reads the cursor's current row without moving it; a null cursor gives an empty VehicleData.
	 */
	private VehicleData cursorToVehicleData(Cursor cursor)
	{
		VehicleData vehicleData = new VehicleData();
		if (cursor != null)
		{
			vehicleData.setType(cursor.getString(0));
			vehicleData.setName(cursor.getString(1));
			vehicleData.setTabImage(cursor.getString(2));
			vehicleData.setSelectionImage(cursor.getString(3));
			vehicleData.setActiveImage(cursor.getString(4));
			vehicleData.setNormalImage(cursor.getString(5));
			vehicleData.setMaskImage(cursor.getString(6));
			vehicleData.setCapacity(cursor.getString(7));
			vehicleData.setMode(cursor.getString(8));
			vehicleData.setMessage(cursor.getString(9));
		}// End of if
		return vehicleData;
	}// End of cursorToVehicleData method
}// End of VehicleDataHandler class
