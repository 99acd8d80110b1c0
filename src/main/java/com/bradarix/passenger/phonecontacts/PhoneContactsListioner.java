/*
 * Called by AssignPhoneContactsTask.onPostExecute on the UI thread, after the new contact list and
 * adapter are in place.
 */
package com.bradarix.passenger.phonecontacts;

/**
 * Told when AssignPhoneContactsTask has finished loading the contacts.
 */
public interface PhoneContactsListioner {
	public void onRequestPhoneListioner();
}
