/*
 * Walks AirportFinder's drill-down list (continents, then countries, then states where a country
 * has them, then airports) and checks that picking an airport makes it the Airport tab's airport
 * and keeps it across a restart. tabs() writes LAX prefs and a last closed tab of 1, so the app
 * opens on the finder. pick clicks a row and waits for the expected row count of the next level,
 * because each level loads in the background. One test holds the app's AsyncTasks in a list, so it
 * can check the list between the loads.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirportFinderTest {

	/**
	 * Builds a fresh view for position i from the adapter instead of reading an on-screen child,
	 * so it works for rows that are not laid out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String name(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.names)).getText().toString();
	}

	/** The app's tabs, closed last on the Airport Finder tab, with LAX as the airport. */
	private static ActivityController<Tabviewapp> tabs() throws Exception {
		// lastclosedtab 1 reopens the app on its second tab, the finder in this layout. The LAX
		// prefs give the Airport tab an airport to start from.
		AirportTest.choose("LAX").edit().putString("default_language_code", "en").putInt("lastclosedtab", 1).commit();
		return Robolectric.buildActivity(Tabviewapp.class).setup();
	}

	private static ListView pick(ListView list, int row, int count) throws Exception {
		shadowOf(list).performItemClick(row);
		// A count identifies the new level, for example 2 countries after North America or 3
		// states after United States.
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void continentCountryStateAirportBecomesTheAirportTabAndIsKept() throws Exception {
		ActivityController<Tabviewapp> app = tabs();
		AirportFinder finder = (AirportFinder) app.get().getCurrentActivity();
		ListView list = finder.getListView();
		// The top level lists six continents, with North America at position 3.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("North America", name(list, 3));
		pick(list, 3, 2);
		assertEquals("United States", name(list, 0));
		View us = row(list, 0);
		// The population is shown with thousands separators.
		assertEquals("331,000,000", ((TextView) us.findViewById(R.id.population)).getText().toString());
		assertEquals(View.VISIBLE, us.findViewById(R.id.flag_icon).getVisibility());
		// getCreatedFromResId shows that the flag image came from the us drawable resource.
		assertEquals(R.drawable.us, shadowOf(((ImageView) us.findViewById(R.id.flag_icon)).getDrawable()).getCreatedFromResId());
		pick(list, 0, 3);
		assertEquals("California", name(list, 0));
		shadowOf(list).performItemClick(0);
		// The count alone is not enough, because the countries level also had 2 rows. Checking
		// that LAX heads the list shows the airports level has replaced the states.
		waitFor(() -> list.getAdapter().getCount() == 2 && name(list, 0).startsWith("LAX"));
		assertEquals("SFO: San Francisco International Airport", name(list, 1));
		shadowOf(list).performItemClick(1);
		// Picking an airport switches to tab 0 at once, but the Airport text updates later, hence
		// the wait below.
		assertEquals(0, Tabviewapp.tabHost.getCurrentTab());
		waitFor(() -> Airport.airport.getText().toString().startsWith("SFO"));
		assertEquals("SFO: San Francisco International Airport,\nSan Francisco, United States", Airport.airport.getText().toString());
		assertEquals("2487956", Airport.cityid);
		// the app closes and starts again on the chosen airport
		app.pause().stop().destroy();
		// A new Tabviewapp restores everything from the prefs the pick wrote. It now opens on tab
		// 0 rather than 1, and it also restores SFO's mobile arrival URL.
		Robolectric.buildActivity(Tabviewapp.class).setup();
		assertEquals(0, Tabviewapp.tabHost.getCurrentTab());
		assertEquals("SFO: San Francisco International Airport,\nSan Francisco, United States", Airport.airport.getText().toString());
		assertEquals("2487956", Airport.cityid);
		assertEquals("http://m.sfo-airport.example/arrivals", Airport.arrival_url);
	}

	@Test
	@Config(qualifiers = "land")
	public void theContinentChosenWithTheKeysOpensItsCountries() throws Exception {
		// Runs the finder alone in landscape, outside the tabs.
		AirportFinder finder = Robolectric.buildActivity(AirportFinder.class).setup().get();
		ListView list = finder.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// down to Oceania, the list scrolling on, and Enter
		for (int i = 0; i < 5; i++) {
			// The first four passes press DPAD_DOWN and the fifth presses ENTER, which moves the
			// selection from the first row to position 4 and opens it.
			int key = i < 4 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_ENTER;
			finder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			finder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			// Idling after each down/up pair lets the list finish its posted selection and
			// scrolling before the next key.
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> list.getAdapter().getCount() == 1 && name(list, 0).equals("Australia"));
	}

	@Test
	public void aCountryWithoutStatesListsItsAirportsAndOfflineSaysSo() throws Exception {
		AirportFinder finder = (AirportFinder) tabs().get().getCurrentActivity();
		ListView list = finder.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("Europe", name(list, 2));
		// Europe lists four countries, and Germany is the first.
		pick(list, 2, 4);
		assertEquals("Germany", name(list, 0));
		shadowOf(list).performItemClick(0);
		// Germany has no states, so its click leads straight to its one airport.
		waitFor(() -> list.getAdapter().getCount() == 1 && name(list, 0).startsWith("FRA"));
		ConnectivityManager cm = (ConnectivityManager) finder.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the app see the device as offline when the airport is
		// tapped.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(list).performItemClick(0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Offline, the pick shows the no-network dialog and leaves the tab on the finder (1), so
		// the airport does not change.
		assertEquals(finder.getString(R.string.network_not_available), shadowOf(d).getTitle().toString());
		assertEquals(1, Tabviewapp.tabHost.getCurrentTab());
	}

	@Test
	public void noStateIsLeftToTapWhileItsAirportsLoadAndOneThatFailsToLoadIsNotChosen() throws Exception {
		AirportFinder finder = (AirportFinder) tabs().get().getCurrentActivity();
		ListView list = finder.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// Position 5 is the continent with a single country.
		pick(list, 5, 1);
		assertEquals("Brazil", name(list, 0));
		ListAdapter countries = list.getAdapter();
		shadowOf(list).performItemClick(0);
		// Waits for the adapter object to be replaced rather than for a count, which marks the
		// states level as loaded whatever its number of rows.
		waitFor(() -> list.getAdapter() != countries);
		// the app's background work runs when the test says
		List<Runnable> held = new ArrayList<>();
		// From here, each AsyncTask the app starts is put into held instead of running, and the
		// test runs them one by one.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		shadowOf(list).performItemClick(0);
		// Running the first held task empties the list, so no state is left to tap while its
		// airports are loading.
		held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// The next held task delivers the state's airports, with VCP in the second row.
		held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("VCP: Viracopos International Airport", name(list, 1));
		// its record lacks the country
		shadowOf(list).performItemClick(1);
		// Runs the load of the chosen airport's record. Because that record lacks the country, the
		// pick is dropped and Airport keeps the LAX values that tabs() wrote.
		held.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LAX: Los Angeles International Airport,\nLos Angeles, United States", Airport.airport.getText().toString());
		assertEquals("2442047", Airport.cityid);
		assertEquals("LAX", Airport.code);
	}
}
