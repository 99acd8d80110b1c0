// Stand-in for the Braintree SDK (com.braintreepayments.api.exceptions.InvalidArgumentException).
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
	public InvalidArgumentException(String message) {
		super(message);
	}
}
