/*
 * Writes and reads rows of the SYNC table, each holding a vehicle version and a content version.
 * open() sets the writable handle that every other method uses. Most methods skip their work when
 * that handle is missing. updateOneColumn changes a single column of one row by id inside a
 * transaction.
 */
package com.bradarix.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * This class used to add and get sync data holding the vehicle and content versions
 */

public class SyncDataHandler {

	// Database fields
	private SQLiteDatabase database;
	AsterRideDatabase asterRIDEDB;
	/**
	 * Order matches cursorToSyncData: index 0 is the vehicle version and index 1 is the content
	 * version.
	 */
	private String[] allColums = { "VEHICLE_VERSION","CONTENT_VERSION" };

	public SyncDataHandler(Context context) {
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
	 * Inserts a new row and never replaces one, so after two calls getAllComments returns two
	 * SyncData objects.
	 */
	public void addSync(String vehicleVersion,String contentVersion) {
		if (database != null) {
			ContentValues values = new ContentValues();
			values.put("VEHICLE_VERSION", vehicleVersion);
			values.put("CONTENT_VERSION", contentVersion);
			database.insert("SYNC", null, values);
			database.query("SYNC", allColums, null, null, null,null, null);
		}
	}

	/**
	 * Uses database without a null check, so open() must have set it before this call.
	 */
	public void deleteAllSyncData() {
		database.execSQL("delete from SYNC");
	}

	/**
	 * Rows come back in whatever order the query gives, because no sort column is passed.
	 */
	public ArrayList<SyncData> getAllComments() {
		ArrayList<SyncData> syncList = new ArrayList<SyncData>();
		if (database != null) {
			Cursor cursor = database.query("SYNC", allColums,
					null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SyncData sync = cursorToSyncData(cursor);
				syncList.add(sync);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		return syncList;
	}

	private SyncData cursorToSyncData(Cursor cursor) {
		SyncData sync = new SyncData();
		sync.setVehicleVersion(cursor.getString(0));
		sync.setContentVersion(cursor.getString(1));
		return sync;
	}

	/**
	 * The column name is built into the SQL text because placeholders can only stand for values.
	 * newValue and rowId are bound instead, and String.valueOf makes a null newValue become the
	 * text "null".
	 */
	public void updateOneColumn(int Column, String rowId, String ColumnName,String newValue) {
		if (database != null) {
			String sql = "UPDATE SYNC SET " + ColumnName + "=? WHERE id=?";
			database.beginTransaction();
			SQLiteStatement stmt = database.compileStatement(sql);
			// Values are bound rather than concatenated into the statement
			stmt.bindString(1, String.valueOf(newValue));
			stmt.bindString(2, String.valueOf(rowId));
			// setTransactionSuccessful is reached only if execute does not throw. If it does
			// throw, endTransaction in the finally block rolls the change back.
			try {
				stmt.execute();
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}
}
