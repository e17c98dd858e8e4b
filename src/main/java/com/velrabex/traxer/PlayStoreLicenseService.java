package com.velrabex.traxer;

import android.app.Activity;
import android.util.Log;

import com.velrabex.traxer.billingutil.IabHelper;

/**
 * The app's wrapper over the in-app billing helper: buys the unlimited licence.
 */
public class PlayStoreLicenseService {
	private static final String TAG = "PlayStoreLicenseService";

	public interface PurchaseFinishedListener {
		void purchaseFinished(Boolean purchased);
	}

	private IabHelper billingHelper;

	public PlayStoreLicenseService(IabHelper billingHelper) {
		this.billingHelper = billingHelper;
	}

	/**
	 * The billing key. This build holds none, so there is none to compute.
	 */
	public static String computeK() {
		return null;
	}

	public void purchase(Activity activity, final PurchaseFinishedListener listener) {
		Log.d(TAG, "purchase");
		billingHelper.launchPurchaseFlow(activity, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(boolean purchased) {
				listener.purchaseFinished(purchased);
			}
		});
	}
}
