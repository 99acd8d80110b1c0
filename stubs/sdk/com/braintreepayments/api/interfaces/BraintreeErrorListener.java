// Stand-in for the Braintree SDK (com.braintreepayments.api.interfaces.BraintreeErrorListener).
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener {
	void onError(Exception error);
}
