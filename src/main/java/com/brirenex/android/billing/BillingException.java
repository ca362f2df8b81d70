package com.brirenex.android.billing;

/**
 * Thrown when the billing service cannot take a request (for example, it is not connected).
 */
public class BillingException extends Exception {

	public BillingException(String message) {
		super(message);
	}
}
