/*
 * Holds one alert receiver's id, name, mobile number, email, status id and name, reason with its
 * show flag, and resend flag, all set once in the constructor. Receivers collect in a static list.
 * A no-argument instance resets the list, savePhoneCantactList appends to it, and getContactList
 * hands out that same list to every caller.
 */
package com.bradarix.passenger.data;

import java.util.ArrayList;

/**
 * One InstaALERT receiver from the safetyReceivers array, plus one static list shared by all
 * instances.
 */
public class InstaAlertData {
	private String mId, mName, mMobileNo, mEmail, mStatusName, mReason;
	private int mStatusId;
	private boolean isShowReason, isResend;

	private static ArrayList<InstaAlertData> mContactList = new ArrayList<InstaAlertData>();

	/**
	 * The no-argument constructor replaces the shared list, so each reply starts an empty list.
	 */
	public InstaAlertData() {
		// A new list is assigned, so a caller holding the previous list still sees the old
		// receivers.
		mContactList = new ArrayList<InstaAlertData>();
	}

	public InstaAlertData(String id, String name, String mobileNo, String email, int statusId,
			String statusName, boolean showReason, String reason, boolean showResendLink) {
		mId = id;
		mName = name;
		mMobileNo = mobileNo;
		mEmail = email;
		mStatusId = statusId;
		mStatusName = statusName;
		isShowReason = showReason;
		mReason = reason;
		isResend = showResendLink;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getMobileNo() {
		return mMobileNo;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getStatusName() {
		return mStatusName;
	}

	public boolean isResend() {
		return isResend;
	}

	public static ArrayList<InstaAlertData> getContactList() {
		return mContactList;
	}

	/**
	 * Appends to the shared static list, not to this object.
	 */
	public void savePhoneCantactList(InstaAlertData data) {
		mContactList.add(data);
	}
}
