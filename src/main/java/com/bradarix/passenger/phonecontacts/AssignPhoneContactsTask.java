/*
 * Loads contacts in doInBackground with a single query over ContactsContract.Data rows of the
 * phone and email types, sorted by display name without regard to case. The rows are folded into
 * one PhoneContactListData per contact id. onPostExecute then runs on the UI thread: it replaces
 * the static list, sets a PhoneContactsAdapter on the name field and finally calls the listener,
 * so the listener always sees the new list.
 */
package com.bradarix.passenger.phonecontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.AutoCompleteTextView;

import com.bradarix.passenger.R;
import com.bradarix.passenger.adapter.PhoneContactsAdapter;
import com.draronor.altlib.ALTLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the phone's contacts (name, phone number, email) from the ContactsContract provider off the
 * UI thread, keeps them in mPhoneContactListDatas ordered by name, puts them behind the given name
 * field as suggestions and then tells the listener.
 */
public class AssignPhoneContactsTask extends AsyncTask<String, Void, ArrayList<PhoneContactListData>> {

	private static final String TAG = "AssignPhoneContactsTask";
	/**
	 * Static, so every task and reader shares it. Each run replaces it rather than adding to it,
	 * and it is empty until the first task finishes.
	 */
	public static ArrayList<PhoneContactListData> mPhoneContactListDatas = new ArrayList<PhoneContactListData>();
	private Context mContext;
	private AutoCompleteTextView mNameAutoCompleteText;
	private PhoneContactsListioner mPhoneContactsListioner;

	public AssignPhoneContactsTask(Context context, AutoCompleteTextView nameAutoCompleteText, PhoneContactsListioner listioner) {
		mContext = context;
		mNameAutoCompleteText = nameAutoCompleteText;
		mPhoneContactsListioner = listioner;
	}

	@Override
	protected ArrayList<PhoneContactListData> doInBackground(String... params) {
		// One entry per contact: the first phone number and the first email found are kept.
		LinkedHashMap<Long, PhoneContactListData> contacts = new LinkedHashMap<Long, PhoneContactListData>();
		Cursor cursor = null;
		try {
			// The selection arguments fill the two placeholders with the phone and email MIME
			// types, so no other data kinds are read. The projection order fixes the column
			// indexes 0 to 3 used below.
			cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
							ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
					ContactsContract.Data.MIMETYPE + " IN (?, ?)",
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
					ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ASC");
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(1);
				// Rows with no display name are skipped, so an unnamed contact never appears.
				if (name == null)
					continue;
				// The LinkedHashMap keeps first-seen order, which is the query's name order. For
				// example, rows for contact 7 (phone), 3 (email) and 7 (email) give entry 7 with a
				// phone and an email, then entry 3 with an email only.
				PhoneContactListData contact = contacts.get(cursor.getLong(0));
				if (contact == null) {
					contact = new PhoneContactListData(name);
					contacts.put(cursor.getLong(0), contact);
				}
				if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
					if (contact.getMobileNo() == null)
						contact.setMobileNo(cursor.getString(3));
				} else if (contact.getEmail() == null) {
					contact.setEmail(cursor.getString(3));
				}
			}
		} catch (Exception e) {
			// Whatever rows were read before a failure are still returned. A query that fails at
			// once, including with a null context, gives an empty list.
			ALTLog.e(TAG, Log.getStackTraceString(e));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return new ArrayList<PhoneContactListData>(contacts.values());
	}

	@Override
	protected void onPostExecute(ArrayList<PhoneContactListData> result) {
		mPhoneContactListDatas = result;
		if (mNameAutoCompleteText != null) {
			mNameAutoCompleteText.setAdapter(new PhoneContactsAdapter(mContext, R.layout.phone_contact_list_row, result));
		}
		if (mPhoneContactsListioner != null) {
			mPhoneContactsListioner.onRequestPhoneListioner();
		}
	}
}
