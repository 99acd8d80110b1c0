/*
 * Holds one card's number, token, type, customer id and default flag, set once in the constructor.
 * Cards gather in a static list. Creating an instance with no arguments resets it, addCardInfoDate
 * appends each card, and getCardInfoDatesList returns that one shared list.
 */
package com.bradarix.passenger.data;

import java.util.ArrayList;

/**
 * One payment card from the cardDetails.do reply, plus one static list shared by all instances.
 */
public class CardInfoData {
	private String mNumber, mToken, mCardType, mCustomerId;
	private boolean isDefault;

	private static ArrayList<CardInfoData> mCardInfoDatesList = new ArrayList<CardInfoData>();

	/**
	 * The no-argument constructor replaces the shared list, so each reply starts an empty list.
	 */
	public CardInfoData() {
		// A fresh list is assigned, so a list fetched before the reset keeps its old cards.
		mCardInfoDatesList = new ArrayList<CardInfoData>();
	}

	public CardInfoData(String number, String token, String cardType, String customerId, boolean isDefault) {
		mNumber = number;
		mToken = token;
		mCardType = cardType;
		mCustomerId = customerId;
		this.isDefault = isDefault;
	}

	public String getNumber() {
		return mNumber;
	}

	public String getToken() {
		return mToken;
	}

	public String getCardType() {
		return mCardType;
	}

	public String getCustomerId() {
		return mCustomerId;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public static ArrayList<CardInfoData> getCardInfoDatesList() {
		return mCardInfoDatesList;
	}

	/**
	 * Appends to the shared static list, not to this object.
	 */
	public void addCardInfoDate(CardInfoData cardInfoData) {
		mCardInfoDatesList.add(cardInfoData);
	}
}
