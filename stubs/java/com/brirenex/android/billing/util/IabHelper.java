// Stand-in for the Play Store in-app billing helper: the store it talks to always connects, owns nothing and answers
// every purchase unpaid (user cancelled). Answers come back later on the main looper, as from a remote service.
package com.brirenex.android.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;

public class IabHelper {

	// Store response codes used here
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_USER_CANCELED = 1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;

	/**
	 * Connects to the store; the listener is told on the main looper.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
				}
			}
		});
	}

	/**
	 * Shows the store's purchase screen for the product. The user leaves it without paying: the activity gets
	 * onActivityResult(requestCode, RESULT_CANCELED, data with RESPONSE_CODE = 1), then the listener is told.
	 */
	public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode, final OnIabPurchaseFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDisposed) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED);
				deliverActivityResult(activity, requestCode, Activity.RESULT_CANCELED, data);
				listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "User canceled."));
			}
		});
	}

	/**
	 * Asks the store which of the products are owned; the listener is told on the main looper.
	 */
	public void queryInventoryAsync(List<String> skus, final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), new Inventory());
				}
			}
		});
	}

	/**
	 * Disconnects from the store; no answer is delivered after this.
	 */
	public void dispose() {
		mDisposed = true;
	}

	// Activity.onActivityResult is protected: the result is handed in the way the framework does, through the
	// activity's own (overridden) method.
	private static void deliverActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(activity, requestCode, resultCode, data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
