package com.brirenex.android.billing;

/**
 * Told when the connection to the billing service has been tried.
 */
public interface BillingServiceConnectedListener {

	/**
	 * @param responseCode 2 when the billing service is connected, any other value when it is not
	 */
	public void onBillingServiceConnected(int responseCode);
}
