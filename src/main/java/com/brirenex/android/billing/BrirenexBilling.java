package com.brirenex.android.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brirenex.android.billing.util.IabHelper;
import com.brirenex.android.billing.util.IabResult;

import java.util.List;

/**
 * The app's access to the Play Store billing service. A single instance, which keeps the latest
 * activity it was asked from: purchase answers come back to that activity's onActivityResult.
 */
public class BrirenexBilling {

	// Response codes given to the BillingServiceConnectedListener
	private static final int SERVICE_CONNECTED = 2;
	private static final int SERVICE_NOT_CONNECTED = 0;

	// Product bought to get the audio guides forever
	private static final String SKU_AUDIOGUIDES = "com.brirenex.android.permanent.audioguides";

	private static BrirenexBilling sInstance = null;

	private Activity mActivity = null;
	private IabHelper mHelper = null;
	private boolean mConnected = false;
	private BillingServiceConnectedListener mListener = null;


	private BrirenexBilling() {
	}


	/**
	 * @param context the caller; when it is an activity, it becomes the one purchase answers go to
	 */
	public static synchronized BrirenexBilling getInstance(Context context) {

		if(sInstance == null) {
			sInstance = new BrirenexBilling();
		}

		if(context instanceof Activity) {
			sInstance.mActivity = (Activity) context;
		}

		return sInstance;
	}


	/**
	 * Connect to the billing service. The connection completes later on the main thread, and the
	 * listener set by then is told whether it succeeded.
	 */
	public void init() {

		if(mHelper != null) {
			mHelper.dispose();
		}

		mConnected = false;
		mHelper = new IabHelper();
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {

				mConnected = result.isSuccess();

				if(!mConnected) {
					Log.e("com.brirenex.android", "Billing setup failed: " + result.getMessage());
				}

				if(mListener != null) {
					mListener.onBillingServiceConnected(mConnected ? SERVICE_CONNECTED : SERVICE_NOT_CONNECTED);
				}
			}
		});
	}


	public void setServiceConnectedListener(BillingServiceConnectedListener listener) {
		mListener = listener;
	}


	/**
	 * Ask the store to buy the audio guides. The answer comes to the latest activity's
	 * onActivityResult under the given request code.
	 *
	 * @throws BillingException when the billing service is not connected
	 */
	public void queryBuyAudioguides(int requestCode) throws BillingException {

		if(!mConnected) {
			throw new BillingException("Billing service not connected");
		}

		mHelper.launchPurchaseFlow(mActivity, SKU_AUDIOGUIDES, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {

			public void onIabPurchaseFinished(IabResult result) {
				Log.i("com.brirenex.android", "Purchase finished: " + result.getMessage());
			}
		});
	}


	/**
	 * Ask the store which of the products are owned.
	 */
	public void queryInventoryAsync(List<String> skus, IabHelper.QueryInventoryFinishedListener listener) {

		mHelper.queryInventoryAsync(skus, listener);
	}


	/**
	 * Disconnect from the billing service.
	 */
	public void close() {

		if(mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

		mConnected = false;
	}
}
