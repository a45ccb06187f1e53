package com.zenrevio.billing;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;

/**
 * In-app billing helper: buys an item from the store and hands the store's answer to the caller
 * as an IabResult.
 */
public class IabHelper {

	/**
	 * Called once the store has answered a purchase.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, String sku);
	}

	private Context mContext;

	public IabHelper(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Asks the store to buy sku for this app. Only response 0 is a completed purchase.
	 */
	public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
		int response = InAppBillingService.buy(mContext.getPackageName(), sku);
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku), sku);
	}

	/**
	 * Short text for a billing response code (0..8). Negative codes are the helper's own
	 * errors, raised before or after the store answers.
	 */
	public static String getResponseDesc(int code) {
		switch (code) {
		case 0: return "OK";
		case 1: return "User canceled";
		case 2: return "Service unavailable";
		case 3: return "Billing unavailable";
		case 4: return "Item unavailable";
		case 5: return "Developer error";
		case 6: return "Error";
		case 7: return "Item already owned";
		case 8: return "Item not owned";
		default:
			if (code < 0)
				return "Helper error " + code;
			return "Unknown response " + code;
		}
	}
}
