/*
 * Launches GiftCards with the type extra "gift" or "storeLC" and waits for its list adapter to
 * load. Tapping a row opens Webview with the store's page, and tapping a category tile reloads the
 * list. The country of residence is set to US before each test.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;
import com.zenrevio.adapters.GiftCardsJSONAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GiftCardsTest {

	@Before
	public void countryUs() {
		// commit() writes the country synchronously, so it is in place before the screen starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
				.putString("country_of_res", "US").commit();
	}

	// More.giftCard / More.storeLocator
	private GiftCards launch(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftCards.class).putExtra("type", type);
		GiftCards activity = Robolectric.buildActivity(GiftCards.class, intent).setup().get();
		// The instanceof check skips any other adapter set first and waits for the loaded one.
		waitFor(() -> activity.getListAdapter() instanceof GiftCardsJSONAdapter);
		return activity;
	}

	@Test
	public void giftCardsOfACategoryOpenTheCardPage() {
		GiftCards activity = launch("gift");
		assertEquals("Gift Cards", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		ListView list = activity.getListView();
		// category "All": the stores with a gift card page
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Best Buy", list.getAdapter().getItem(0));

		// performItemClick with a null view still calls the item listener with the position.
		list.performItemClick(null, 0, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("https://m.bestbuy.example/giftcards", web.getStringExtra("url"));
		assertEquals("Best Buy", web.getStringExtra("title"));
		assertEquals("BBY", web.getStringExtra("reward_code"));
		// Gift-card pages also carry the store's reward code and site key; the title is the
		// store's name.
		assertEquals("bestbuy", web.getStringExtra("s_site"));

		// the "Home" tile (second row of tiles): Amazon, and Home Depot has no gift cards
		LinearLayout tiles2 = (LinearLayout) activity.findViewById(R.id.item_layout2);
		tiles2.getChildAt(1).performClick();
		// A category tap installs a new adapter, so the old one is kept and the test waits until
		// it is replaced.
		GiftCardsJSONAdapter before = (GiftCardsJSONAdapter) list.getAdapter();
		waitFor(() -> list.getAdapter() != before);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Amazon", list.getAdapter().getItem(0));
	}

	@Test
	public void storeLocatorOpensTheLocatorUnderItsOwnTitle() {
		GiftCards activity = launch("storeLC");
		assertEquals("Store Locator", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		ListView list = activity.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Gap", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://m.gap.example/stores", web.getStringExtra("url"));
		// Unlike gift cards, the title stays "Store Locator" rather than the store's name.
		assertEquals("Store Locator", web.getStringExtra("title"));
		// no mobile locator: the desktop one
		list.performItemClick(null, 0, 0);
		assertEquals("https://www.bestbuy.example/stores", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}
}
