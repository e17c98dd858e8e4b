/*
 * Stand-in for the Play in-app billing helper, which cannot be had here. It sells nothing: every
 * purchase answers unpaid, unless a test's own call to setAnswerPaid says otherwise.
 */
package com.velrabex.traxer.billingutil;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean purchased);
	}

	private boolean answerPaid = false;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the answer that later purchases get. */
	public void setAnswerPaid(boolean answerPaid) {
		this.answerPaid = answerPaid;
	}

	public void launchPurchaseFlow(Activity activity, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(answerPaid);
	}
}
