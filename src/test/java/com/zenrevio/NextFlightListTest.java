/*
 * Follows the next flights path from the Airport tab: NextFlightSearch shows the origin, picks a
 * destination through the CustomizeDialog search, and starts NextFlightList, which lists the
 * flights and opens NextFlightDetails for a row. Helpers build the list screen from the same
 * extras the search sends and open the destination dialog from LAX. Background searches are held
 * with ShadowPausedAsyncTask where the order in which results arrive matters.
 */
package com.zenrevio;

import static host.Tests.text;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NextFlightListTest {

	/** As NextFlightSearch.ShowFlights sends it. */
	private static NextFlightList open(String from, String fromCity, String to, String toCity) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextFlightList.class)
				.putExtra("from", from).putExtra("to", to).putExtra("from_city", fromCity).putExtra("to_city", toCity);
		NextFlightList activity = Robolectric.buildActivity(NextFlightList.class, intent).setup().get();
		// The adapter is set only when the flight fetch ends; populateItems then lays out rows so
		// getChildAt returns real row views.
		waitFor(() -> activity.getListAdapter() != null);
		shadowOf(activity.getListView()).populateItems();
		return activity;
	}

	@Test
	public void listsTheNextFlightsAndOpensOnesStatus() throws Exception {
		NextFlightList activity = open("LAX", "Los Angeles", "JFK", "New York");
		ListView list = activity.getListView();
		// The title is from_city "to" to_city, and the count line reads "3 flights" for the three
		// rows.
		assertEquals("Los Angeles to New York", text(activity.getWindow().getDecorView(), R.id.title));
		assertEquals("3 flights", text(activity.getWindow().getDecorView(), R.id.flights));
		View first = list.getChildAt(0);
		assertEquals("American Airlines 10", text(first, R.id.name));
		assertEquals("07:00", text(first, R.id.dep_time));
		assertEquals("15:25", text(first, R.id.arr_time));
		assertEquals("4", text(first, R.id.term));
		assertEquals(View.GONE, first.findViewById(R.id.next_day).getVisibility());
		// The third flight arrives on the next day, so only its row shows the next-day mark.
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.next_day).getVisibility());

		// Row 1 is flight AA 2; its details intent carries the code, number and times, plus the
		// route's origin airport and destination city.
		shadowOf(list).performItemClick(1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(NextFlightDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("AA", details.getStringExtra("code"));
		assertEquals("2", details.getStringExtra("fl_no"));
		assertEquals("LAX", details.getStringExtra("airport"));
		assertEquals("American Airlines", details.getStringExtra("al_name"));
		assertEquals("12:15", details.getStringExtra("dep_time"));
		assertEquals("20:45", details.getStringExtra("arr_time"));
		assertEquals("New York", details.getStringExtra("to_city"));
	}

	@Test
	public void noFlightsShowsTheEmptyText() throws Exception {
		NextFlightList activity = open("LAX", "Los Angeles", "FRA", "Frankfurt");
		assertEquals(0, activity.getListAdapter().getCount());
		// An empty result still sets an adapter, with "0 flights" and the empty view visible.
		assertEquals("0 flights", ((TextView) activity.findViewById(R.id.flights)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}

	/** The Airport tab's next flights search from LAX, its destination dialog open. */
	private static NextFlightSearch searchTo() throws Exception {
		// AirportTest.choose sets LAX as the chosen airport, which the Airport screen and the
		// search read.
		AirportTest.choose("LAX");
		Airport ap = Robolectric.buildActivity(Airport.class).setup().get();
		ap.findViewById(R.id.ap_next_flights).performClick();
		// The search screen is built from the intent the Airport screen started, so it gets the
		// same extras as on a device.
		NextFlightSearch search = Robolectric.buildActivity(NextFlightSearch.class, shadowOf(ap).getNextStartedActivity()).setup().get();
		search.ChangeTo(search.findViewById(R.id.autocompleteTo));
		return search;
	}

	@Test
	public void aShownRowIsPickedWhileALaterSearchRuns() throws Exception {
		NextFlightSearch search = searchTo();
		// DefaultAirportTest.type enters the query into the open dialog and returns its result
		// list once the results are shown.
		ListView found = DefaultAirportTest.type("new york");
		List<Runnable> held = new ArrayList<>();
		// From here each background task is held in the list, so the frankfurt search below does
		// not run until it is taken out.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		CustomizeDialog.textViewfrom.setText("frankfurt");
		// that search is done, its rows not shown yet
		held.remove(0).run();
		// The tap hits a row shown for "new york" while the dialog's text already says frankfurt,
		// so the pick must come from the rows on screen and give JFK.
		shadowOf(found).performItemClick(0);
		assertEquals("JFK: John F. Kennedy International Airport,\nNew York, United States", text(search.getWindow().getDecorView(), R.id.autocompleteTo));
		// ShowFlights ignores its View argument here, so null is enough to start the list screen.
		search.ShowFlights(null);
		assertEquals("JFK", shadowOf(search).getNextStartedActivity().getStringExtra("to"));
	}

	@Test
	public void anAirportLackingAFieldIsLeftOut() throws Exception {
		searchTo();
		// its record lacks the country
		assertEquals(0, DefaultAirportTest.type("viracopos").getCount());
		assertEquals("Found 0 results", CustomizeDialog.footer_auto.getText().toString());
	}

	@Test
	public void theAirportTabsNextFlightsSearchesTheOtherAirportAndListsTheFlights() throws Exception {
		AirportTest.choose("LAX");
		Airport ap = Robolectric.buildActivity(Airport.class).setup().get();
		ap.findViewById(R.id.ap_next_flights).performClick();
		NextFlightSearch search = Robolectric.buildActivity(NextFlightSearch.class, shadowOf(ap).getNextStartedActivity()).setup().get();
		// The origin field starts with the airport text shown on the Airport tab.
		assertEquals(Airport.airport.getText().toString(), text(search.getWindow().getDecorView(), R.id.autocompleteFrom));
		search.ChangeTo(search.findViewById(R.id.autocompleteTo));
		CustomizeDialog.textViewfrom.setText("new york");
		ListView found = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.customize_list);
		// The click listener is set only once results are shown, so it marks the end of the "new
		// york" search.
		waitFor(() -> found.getOnItemClickListener() != null);
		assertEquals(1, found.getCount());
		shadowOf(found).performItemClick(0);
		assertEquals("JFK: John F. Kennedy International Airport,\nNew York, United States", text(search.getWindow().getDecorView(), R.id.autocompleteTo));
		search.ShowFlights(null);
		Intent in = shadowOf(search).getNextStartedActivity();
		// The list is opened with the exact extras the search sent, linking both screens.
		NextFlightList activity = open(in.getStringExtra("from"), in.getStringExtra("from_city"), in.getStringExtra("to"), in.getStringExtra("to_city"));
		assertEquals("Los Angeles to New York", text(activity.getWindow().getDecorView(), R.id.title));
		assertEquals("3 flights", text(activity.getWindow().getDecorView(), R.id.flights));

		// back, and open again: no destination shown, none searched
		search.Back(null);
		ap.findViewById(R.id.ap_next_flights).performClick();
		NextFlightSearch again = Robolectric.buildActivity(NextFlightSearch.class, shadowOf(ap).getNextStartedActivity()).setup().get();
		assertEquals("", text(again.getWindow().getDecorView(), R.id.autocompleteTo));
		again.ShowFlights(null);
		assertNull(shadowOf(again).getNextStartedActivity().getStringExtra("to"));
	}
}
