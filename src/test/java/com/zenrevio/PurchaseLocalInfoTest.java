/*
 * Robolectric tests for the PurchaseLocalInfo screen. One test checks the airport list's rows. It
 * then checks that a purchase the billing stub leaves unpaid writes no unlock keys to the
 * "preference" file, keeps the screen open and shows a toast. The other test arms the stub to pay,
 * buys from row 1, and expects both unlock flags stored and the activity finishing. Each test
 * builds its own activity with setup(), so the list and its adapter exist before any lookup.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLocalInfoTest {

	/** The buy button of the list's row at position, in an activity started as More.getLocalInfo does. */
	private View buyButton(PurchaseLocalInfo activity, int position) {
		// The adapter builds the row with a null convertView, so every call inflates a new row
		// instead of reading one the ListView has laid out.
		ListView list = (ListView) activity.findViewById(R.id.purchase_list);
		return list.getAdapter().getView(position, null, list).findViewById(R.id.buy);
	}

	@Test
	public void listsTheAirportsAndAPurchaseAnswersUnpaid() {
		PurchaseLocalInfo activity = Robolectric.buildActivity(PurchaseLocalInfo.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.purchase_list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(3, adapter.getCount());
		String[] names = { "London (LHR)", "New York (JFK)", "Paris (CDG)" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((TextView) adapter.getView(i, null, list).findViewById(R.id.names)).getText().toString());
		View buy = buyButton(activity, 0);
		// The tag, not the visible name, carries the airport code a click on this button buys.
		assertEquals("LHR", buy.getTag());

		buy.performClick();
		SharedPreferences prefs = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
		// contains is checked, not the value, so the keys must be absent, not merely false.
		assertFalse(prefs.contains("local_info_ap_purchased"));
		assertFalse(prefs.contains("in_ap_firstRun"));
		assertFalse(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Billing unavailable"));
	}

	@Test
	public void aPaidPurchaseUnlocksLocalInfo() {
		PurchaseLocalInfo activity = Robolectric.buildActivity(PurchaseLocalInfo.class).setup().get();
		// The stub is armed after the activity is built and before the click that starts the
		// purchase.
		InAppBillingService.payNextPurchase();
		buyButton(activity, 1).performClick();
		SharedPreferences prefs = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("local_info_ap_purchased", false));
		// getBoolean defaults to false, so each true proves the key was written.
		assertTrue(prefs.getBoolean("in_ap_firstRun", false));
		assertTrue(activity.isFinishing());
	}
}
