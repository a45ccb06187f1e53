/*
 * Robolectric tests of Airlines. The screen is opened either with an "airport" extra, which lists
 * that airport's airlines under the title "Airlines", or with a "cityid" extra, which lists the
 * city's rental cars. Each test waits for the list adapter, lays out the rows, then taps a row and
 * picks an action from the popup it shows, and checks the next started intent: the site opens in
 * Webview, the call is an ACTION_CALL, and the status page falls back to a default page. With no
 * active network, no activity starts.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirlinesTest {

	private static Airlines open(String key, String value) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Airlines.class).putExtra(key, value);
		Airlines activity = Robolectric.buildActivity(Airlines.class, intent).setup().get();
		// The adapter is set asynchronously, so the test polls until it exists before touching any
		// rows.
		waitFor(() -> activity.getListAdapter() != null);
		// populateItems lays out the rows so that getChildAt returns real views for the text
		// lookups.
		shadowOf(activity.getListView()).populateItems();
		return activity;
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps a row and then the popup's action at the index. */
	private static PopupWindow tapAction(Airlines activity, int row, int action) {
		shadowOf(activity.getListView()).performItemClick(row);
		// The popup from this tap is the latest one. Its content is a LinearLayout whose children
		// are the actions in order: site, call, status when all three exist.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((LinearLayout) popup.getContentView()).getChildAt(action).performClick();
		return popup;
	}

	@Test
	public void listsTheAirportsAirlinesAndOpensSiteCallAndFlightStatus() throws Exception {
		Airlines activity = open("airport", "LAX");
		ListView list = activity.getListView();
		assertEquals("Airlines", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alaska Airlines", text(list, 0, R.id.names));
		assertEquals("1-800-252-7522", text(list, 0, R.id.phonenumber));
		assertEquals("Lufthansa", text(list, 2, R.id.names));

		PopupWindow popup = tapAction(activity, 0, 0);
		// Choosing an action dismisses the popup.
		assertFalse(popup.isShowing());
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), site.getComponent().getClassName());
		assertEquals("Back", site.getStringExtra("title"));
		assertEquals("http://www.alaskaair.example/", site.getStringExtra("url"));

		tapAction(activity, 0, 1);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel URI carries the listed number with its dashes removed.
		assertEquals("tel:18002527522", call.getDataString());

		tapAction(activity, 0, 2);
		assertEquals("http://m.alaskaair.example/flightstatus", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void noSiteNoSiteActionNoStatusPageTheDefaultOneOfflineNothing() throws Exception {
		Airlines activity = open("airport", "LAX");
		// Lufthansa has no web site: call and flight status only
		shadowOf(activity.getListView()).performItemClick(2);
		// An airline without a site gets only two actions, so the indexes of call and status shift
		// down by one.
		assertEquals(2, ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildCount());
		// American has no mobile status page: the default one
		tapAction(activity, 1, 2);
		assertEquals("http://www.flightstats.com/go/Mobile/flightMenu.do", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the site action start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapAction(activity, 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void listsTheCitysCarRentals() throws Exception {
		Airlines activity = open("cityid", "2459115");
		ListView list = activity.getListView();
		assertEquals("Rental Cars", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Avis", text(list, 0, R.id.names));
		assertEquals("Budget", text(list, 1, R.id.names));
		tapAction(activity, 1, 0);
		assertEquals("tel:18002187992", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aCityWithoutCarRentalsShowsNoSpinner() throws Exception {
		// San Diego: a city of the car search that has no rental companies
		Airlines activity = open("cityid", "2487889");
		// A city with no rentals still finishes loading: the list is empty and the progress bar is
		// hidden.
		assertEquals(0, activity.getListAdapter().getCount());
		assertFalse(activity.findViewById(R.id.progressBar1).isShown());
	}
}
