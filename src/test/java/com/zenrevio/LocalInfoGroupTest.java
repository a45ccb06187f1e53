/*
 * Checks that the local-info screen lists hotels for the airport saved in shared preferences. The
 * open helper writes the airport code to the "preference" file and builds the group activity. It
 * then takes the embedded HotelLocalList and polls until that list has an adapter. The two tests
 * read the coordinates and city id held by the application object, then the adapter's rows, its
 * subheader and the empty-list text.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalInfoGroupTest {

	/** Starts LocalInfoGroup as More does for the given chosen airport, and waits for its list. */
	private HotelLocalList open(String airportCode) throws InterruptedException {
		// The preference is committed before the activity is built, so the screen sees the chosen
		// airport from its first start.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
				.putString("airport_code_more", airportCode).commit();
		LocalInfoGroup group = Robolectric.buildActivity(LocalInfoGroup.class).setup().get();
		HotelLocalList list = (HotelLocalList) group.getLocalActivityManager().getActivity("HotelLocalList");
		// The list is filled later, not during setup. Each round sleeps 100 ms and drains the main
		// looper, for at most 100 rounds (about 10 s). If no adapter ever appears the loop just
		// ends and the list comes back with a null adapter, so the test fails on its first adapter
		// call.
		for (int i = 0; i < 100 && list.getListAdapter() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}

	@Test
	public void showsTheHotelsOfTheChosenAirportsCityByCategory() throws Exception {
		HotelLocalList list = open("LHR");
		TabviewApplication application = (TabviewApplication) RuntimeEnvironment.getApplication();
		assertEquals("51.4700", application.getLatitude());
		assertEquals("2643743", application.getLocalcityid());
		ListAdapter adapter = list.getListAdapter();
		assertEquals(4, adapter.getCount());
		assertEquals("Bath Road Budget Rooms", adapter.getItem(0));
		assertEquals("Heathrow Airport Inn", adapter.getItem(1));
		assertEquals("Terminal Five Hotel", adapter.getItem(2));
		assertEquals("Park Lane Grand", adapter.getItem(3));
		// Row 2 is inflated with the list view as parent, so the subheader view exists to be read
		// from it.
		TextView header = (TextView) adapter.getView(2, null, list.getListView()).findViewById(R.id.list_subheader);
		assertEquals("Mid-range", header.getText().toString());
	}

	@Test
	public void anAirportWithoutLocalInfoShowsNoResults() throws Exception {
		HotelLocalList list = open("LAX");
		// With no local info for the airport, the city id stays null and the adapter is empty, so
		// the list's empty view shows its text.
		assertNull(((TabviewApplication) RuntimeEnvironment.getApplication()).getLocalcityid());
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals("No results found", ((TextView) list.findViewById(R.id.emptytext)).getText().toString());
	}
}
