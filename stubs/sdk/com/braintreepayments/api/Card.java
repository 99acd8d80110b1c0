// Stand-in for the Braintree SDK (com.braintreepayments.api.Card).
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;

public class Card {
	public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
		// The card details are ignored.
		fragment.tokenize();
	}
}
