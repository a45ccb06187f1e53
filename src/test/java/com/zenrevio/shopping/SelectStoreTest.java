/*
 * Checks the store picker as another screen starts it. With the country preference set, it lists
 * that country's stores, and a tapped row finishes the activity with RESULT_OK and an intent
 * carrying the store's title, site key, URLs, phone number and reward code.
 */
package com.zenrevio.shopping;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectStoreTest {

	@Test
	public void listsTheCountrysStoresAndReturnsThePickedOne() throws Exception {
		// The store list depends on country_of_res, so it is committed before the activity is
		// built; commit writes synchronously, so the value is in place when the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
				.putString("country_of_res", "CA").commit();
		// as ShoppingRewardsAdd starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectStore.class).putExtra("type", "Stores");
		SelectStore store = Robolectric.buildActivity(SelectStore.class, intent).setup().get();
		// The adapter is not set yet right after setup, so the test polls until it exists before
		// counting rows.
		waitFor(() -> store.getListAdapter() != null);
		ListView list = store.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Gap", list.getAdapter().getItem(1).toString());

		// Position and id are both 1; the view is null because only the position picks the store.
		list.performItemClick(null, 1, 1);
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
		Intent result = shadowOf(store).getResultIntent();
		assertEquals("Gap", result.getStringExtra("title"));
		assertEquals("gap", result.getStringExtra("site"));
		assertEquals("https://www.gap.example", result.getStringExtra("dtop_url"));
		// A store without a mobile URL returns an empty string, not null.
		assertEquals("", result.getStringExtra("mob_url"));
		assertEquals("1-800-427-7895", result.getStringExtra("phone_no"));
		assertEquals("GAP", result.getStringExtra("reward_code"));
	}
}
