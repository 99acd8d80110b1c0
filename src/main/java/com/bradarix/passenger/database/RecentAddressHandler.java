/*
 * Keeps a capped list of recently used addresses in the RECENT_ADDRESS table. addResendAddress
 * first reads the current list through getAllComments. It then deletes an older row with the same
 * address, trims the list when it is full, and finally inserts the new row. Every step goes
 * through the handle set by open(), so nothing is read or changed before that call.
 */
package com.bradarix.passenger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

/** This class used to add recent addresses in local lite database */

public class RecentAddressHandler {

	// Database fields
	private SQLiteDatabase database;
	AsterRideDatabase asterRIDEDB;
	private String[] allColums = { "NAME","SUB_CONTENT","ADDRESS" };
	/**
	 * The read projection adds ID so rows can be deleted by id; its order matches indexes 0 to 3
	 * in cursorToSyncData.
	 */
	private String[] allColumss = { "ID","NAME","SUB_CONTENT","ADDRESS" };

	public RecentAddressHandler(Context context) {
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
	 * Upper bound on the number of rows this class keeps when adding through addResendAddress.
	 */
	private final int MAX_RECENT_ADDRESS_SIZE = 20;

	public void addResendAddress(String name, String subContent, String address) {
		ArrayList<RecentAddress> addressList = getAllComments();

		for (RecentAddress addresses : addressList) {

			// The match ignores case, so "Main St" matches "MAIN ST". Only the first matching row
			// is deleted.
			if (addresses.getAddress().equalsIgnoreCase(address)) {
				deleteRow(addresses.getId());
				break;
			}
		}

		// addressList was read before any duplicate was deleted, so its size still counts that
		// row. With 20 stored rows and a new address, the element at index 19 is deleted, which is
		// the last one in the reversed list. After the insert the table is back at 20 rows.
		if (addressList.size() >= MAX_RECENT_ADDRESS_SIZE)
			deleteRow(addressList.get(MAX_RECENT_ADDRESS_SIZE - 1).getId());

		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("SUB_CONTENT", subContent);
		values.put("ADDRESS", address);

		if (database != null) {
			database.insert("RECENT_ADDRESS", null, values);
			database.query("RECENT_ADDRESS", allColums, null,
					null, null, null, null);
		}
	}

	public void deleteAllSyncData() {
		if (database != null) {
			database.execSQL("delete from RECENT_ADDRESS");
		}
	}

	/**
	 * Deletes the row whose ID equals id; nothing happens before open().
	 */
	public void deleteRow(int id) {

		if (database != null) {
			database.delete("RECENT_ADDRESS",
					"ID=" + id + ";", null);
		}
	}

	public ArrayList<RecentAddress> getAllComments() {
		ArrayList<RecentAddress> recentAddressList = new ArrayList<RecentAddress>();
		if (database != null) {
			Cursor cursor = database.query("RECENT_ADDRESS",allColumss, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecentAddress sync = cursorToSyncData(cursor);
				recentAddressList.add(sync);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			// The query has no ORDER BY, so the list is reversed from the order the query
			// returned. Index 0 is the row that came back last.
			Collections.reverse(recentAddressList);
		}
		return recentAddressList;
	}

	private RecentAddress cursorToSyncData(Cursor cursor) {
		RecentAddress sync = new RecentAddress();
		sync.setId(cursor.getInt(0));
		sync.setName(cursor.getString(1));
		sync.setSubContent(cursor.getString(2));
		sync.setAddress(cursor.getString(3));
		return sync;
	}
}
