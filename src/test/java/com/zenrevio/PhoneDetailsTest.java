/*
 * Checks a store's details screen as the phone directory opens it: the site link prefers the
 * mobile address, the gift-card and store-locator rows show only for stores that have them, and
 * calling asks for confirmation before dialing.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneDetailsTest {

	// the extras PhoneDirectory sends for a shop row
	private PhoneDetails launch(String site, String mobUrl) {
		// Every extra but the site key and the mobile URL is fixed, so each test varies only which
		// store and whether a mobile site exists.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneDetails.class)
				.putExtra("title", "Best Buy").putExtra("site", site).putExtra("url", "https://www.bestbuy.example")
				.putExtra("mob_url", mobUrl).putExtra("phone", "1-888-237-8289").putExtra("reward_code", "BBY");
		return Robolectric.buildActivity(PhoneDetails.class, intent).setup().get();
	}

	@Test
	public void showsTheStoreAndOpensItsSiteGiftCardsAndStoreLocator() {
		PhoneDetails activity = launch("bestbuy", "https://m.bestbuy.example");
		View gift = activity.findViewById(R.id.layout_gift), store = activity.findViewById(R.id.layout_store);
		// The gift and store rows start hidden and are shown after a background step, so the wait
		// precedes the asserts.
		waitFor(() -> gift.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, store.getVisibility());

		activity.launchSite(null);
		assertEquals("https://m.bestbuy.example", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		gift.performClick();
		// The gift-card link is the mobile address with "/giftcards" added.
		assertEquals("https://m.bestbuy.example/giftcards", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		// no mobile store locator: the desktop one
		store.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		// The store locator opens in the app's Webview with "/stores" added to the desktop address
		// and a "Back" title.
		assertEquals("https://www.bestbuy.example/stores", web.getStringExtra("url"));
		assertEquals("Back", web.getStringExtra("title"));
	}

	@Test
	public void callAsksFirstThenDials() {
		PhoneDetails activity = launch("bestbuy", "");
		activity.findViewById(R.id.layout_phone).performClick();
		// The phone row only opens a confirmation dialog; nothing is dialed until its positive
		// button is pressed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's posted work run before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed number keeps only the digits: 1-888-237-8289 becomes tel:18882378289.
		assertEquals("tel:18882378289", call.getDataString());
		// with no mobile site the desktop site opens
		activity.launchSite(null);
		assertEquals("https://www.bestbuy.example", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aStoreWithoutGiftCardsShowsOnlyItsStoreLocator() {
		PhoneDetails activity = launch("homedepot", "");
		// For this site key the store locator row appears but the gift row stays hidden.
		waitFor(() -> activity.findViewById(R.id.layout_store).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_store).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_gift).getVisibility());
	}
}
