// Stand-in for the Braintree SDK (com.braintreepayments.api.models.CardBuilder): the card details to tokenize.
package com.braintreepayments.api.models;

/**
 * Stores the four values only; the Braintree builder also takes other card fields.
 */
public class CardBuilder {
	String mCardNumber, mExpirationDate, mCvv, mPostalCode;

	public CardBuilder cardNumber(String number) {
		mCardNumber = number;
		return this;
	}

	public CardBuilder expirationDate(String expirationDate) {
		mExpirationDate = expirationDate;
		return this;
	}

	public CardBuilder cvv(String cvv) {
		mCvv = cvv;
		return this;
	}

	public CardBuilder postalCode(String postalCode) {
		mPostalCode = postalCode;
		return this;
	}
}
