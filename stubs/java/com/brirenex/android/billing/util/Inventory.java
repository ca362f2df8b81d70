// Stand-in for the Play Store in-app billing helper classes: what the store says is owned. The stand-in store owns
// nothing; only a test may hand the app an Inventory that owns a product (by subclassing and overriding hasPurchase).
package com.brirenex.android.billing.util;

public class Inventory {

	public boolean hasPurchase(String sku) {
		return false;
	}
}
