/*
 * Mutable holder filled by AssignPhoneContactsTask. The name is fixed when the object is built,
 * while the phone number and email are set later and stay null until a row of that kind is read.
 */
package com.bradarix.passenger.phonecontacts;

/**
 * One phone contact: display name, first phone number and first email address (either may be
 * null).
 */
public class PhoneContactListData {
	private String mName, mMobileNo, mEmail;

	public PhoneContactListData(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public String getMobileNo() {
		return mMobileNo;
	}

	public void setMobileNo(String mobileNo) {
		mMobileNo = mobileNo;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}
}
