package com.zenrevio.billing;

/**
 * In-app billing helper. Only the response code descriptions used by IabResult are kept.
 */
public class IabHelper {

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
