/*
 * Tests MyTripsDirections with the extras the details screen sends: the user's location as
 * doubles, and the destination airport, distance and duration as strings. When a route is found,
 * its own distance, duration and step list replace the caller's figures. With no destination
 * latitude there is no route: a toast reports it, and the caller's distance stays on screen.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyTripsDirectionsTest {

	// the extras MyTripsDetails.Directions sends: the user in central London, the nearer airport Heathrow
	private static Intent directionsIntent(String destLat) {
		// myLoc_* are doubles while NavDest_lat and NavDest_lon are strings, matching what the
		// calling screen puts in the intent.
		return new Intent(RuntimeEnvironment.getApplication(), MyTripsDirections.class).putExtra("myLoc_lat", 51.5074)
				.putExtra("myLoc_lon", -0.1278).putExtra("NavDest_lat", destLat).putExtra("NavDest_lon", "-0.4543")
				.putExtra("NavDest_name", "London").putExtra("NavDest_code", "LHR").putExtra("distStr", "22.9 km")
				.putExtra("durStr", "25 mins");
	}

	@Test
	public void showsTheRouteAndItsSteps() throws Exception {
		MyTripsDirections activity = Robolectric.buildActivity(MyTripsDirections.class, directionsIntent("51.4700")).setup().get();
		// The destination is shown as the name with the code in brackets.
		assertEquals("London (LHR)", ((TextView) activity.findViewById(R.id.directions_dest)).getText().toString());
		ListView steps = (ListView) activity.findViewById(R.id.directions_steps);
		// Steps arrive after the route request completes, so every assertion on the route waits
		// for the adapter.
		waitFor(() -> steps.getAdapter() != null);
		// The route's figures replace the caller's: 22.9 km and 25 mins become 23.0 km and 23
		// mins.
		assertEquals("23.0 km", ((TextView) activity.findViewById(R.id.directions_dist)).getText().toString());
		assertEquals("23 mins", ((TextView) activity.findViewById(R.id.directions_dur)).getText().toString());
		assertEquals(2, steps.getAdapter().getCount());
		// Each step shows its instruction followed by its own distance in brackets.
		assertEquals("Head west (11.5 km)", steps.getAdapter().getItem(0));
		assertEquals("Continue west to the destination (11.5 km)", steps.getAdapter().getItem(1));
	}

	@Test
	public void noRouteKeepsTheCallersFiguresAndSaysSo() throws Exception {
		// A null destination latitude leaves no route to request.
		MyTripsDirections activity = Robolectric.buildActivity(MyTripsDirections.class, directionsIntent(null)).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Directions not available", ShadowToast.getTextOfLatestToast());
		// Without a route, the distance passed in by the caller is still what the screen shows.
		assertEquals("22.9 km", ((TextView) activity.findViewById(R.id.directions_dist)).getText().toString());
	}
}
