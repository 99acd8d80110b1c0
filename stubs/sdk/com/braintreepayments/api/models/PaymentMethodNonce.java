// Stand-in for the Braintree SDK (com.braintreepayments.api.models.PaymentMethodNonce): the one-time token of a card.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
	private final String mNonce;

	public PaymentMethodNonce(String nonce) {
		mNonce = nonce;
	}

	public String getNonce() {
		return mNonce;
	}
}
