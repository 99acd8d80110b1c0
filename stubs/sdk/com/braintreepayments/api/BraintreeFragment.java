// Stand-in for the Braintree SDK (com.braintreepayments.api.BraintreeFragment): no payment gateway is reached and
// it answers unpaid. Tokenizing a card reports an error to the BraintreeErrorListeners, on the main looper, unless
// a test has set a nonce with setTestNonce: then that nonce goes to the PaymentMethodNonceCreatedListeners.
package com.braintreepayments.api;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment extends Fragment {
	private static String sTestNonce;
	private final List<PaymentMethodNonceCreatedListener> mNonceListeners = new ArrayList<PaymentMethodNonceCreatedListener>();
	private final List<BraintreeErrorListener> mErrorListeners = new ArrayList<BraintreeErrorListener>();

	/** Sets the nonce that tokenizing hands out; null (the default) makes it fail. */
	public static void setTestNonce(String nonce) {
		sTestNonce = nonce;
	}

	public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
		// Only a null activity or an empty or null authorization is rejected, while the real SDK
		// also rejects strings that are not a well-formed tokenization key or client token.
		if (activity == null || authorization == null || authorization.length() == 0)
			throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
		// The real SDK adds the fragment to the activity's FragmentManager, but here it stays
		// detached.
		return new BraintreeFragment();
	}

	public void addListener(PaymentMethodNonceCreatedListener listener) {
		mNonceListeners.add(listener);
	}

	public void addListener(BraintreeErrorListener listener) {
		mErrorListeners.add(listener);
	}

	void tokenize() {
		final String nonce = sTestNonce;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (nonce != null) {
					for (PaymentMethodNonceCreatedListener listener : mNonceListeners)
						listener.onPaymentMethodNonceCreated(new PaymentMethodNonce(nonce));
				} else {
					for (BraintreeErrorListener listener : mErrorListeners)
						listener.onError(new Exception("Card payments are not available."));
				}
			}
		});
	}
}
