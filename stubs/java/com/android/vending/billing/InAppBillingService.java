// Stand-in for the Google Play store's in-app billing service, which can't be had here. It answers every
// purchase unpaid (BILLING_UNAVAILABLE: the purchase is not completed and nothing is owned). Only a test's
// own call to payNextPurchase() makes the next purchase, and that one alone, answer paid.
package com.android.vending.billing;

public final class InAppBillingService {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static boolean payNext;

	private InAppBillingService() {
	}

	/** The store's response code for buying sku in packageName. */
	public static synchronized int buy(String packageName, String sku) {
		if (payNext) {
			payNext = false;
			return RESULT_OK;
		}
		return RESULT_BILLING_UNAVAILABLE;
	}

	/** For tests only: the next purchase answers paid. */
	public static synchronized void payNextPurchase() {
		payNext = true;
	}
}
