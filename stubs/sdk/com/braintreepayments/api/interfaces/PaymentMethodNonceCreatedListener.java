// Stand-in for the Braintree SDK (com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener).
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener {
	void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
