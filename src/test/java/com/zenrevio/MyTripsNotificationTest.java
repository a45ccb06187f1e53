/*
 * Tests the flight notification screen, which MyTripsDetails.upDate opens with a trip's extras.
 * tripIntent builds those extras for a given airline, flight number and departure offset. The
 * origin GMT offset is taken from the default time zone at that departure, so the screen's reading
 * of the departure matches the real moment. Within a day of departure the screen loads four
 * sources into web views: three direct pages plus the airline's status page. The airline page gets
 * a script injected on load, and one set of reload, back and forward buttons acts on whichever tab
 * is shown. A location fix enables directions to the nearer airport. Track and back start the map
 * or return the times as result 2. More than a day ahead nothing loads, but the location listener
 * is still registered until the screen is destroyed.
 */
package com.zenrevio;

import static host.Tests.locate;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MyTripsNotificationTest {

	// the extras MyTripsDetails.upDate sends for a trip row (BA 117 London to New York, leaving in two hours)
	static Intent tripIntent(Class<?> screen, String airline, String flightNo, long depInMillis) {
		Date dep = new Date(System.currentTimeMillis() + depInMillis);
		// getOffset gives milliseconds for that instant, daylight saving included; dividing by
		// 3600000.0 gives hours as text, such as "1.0" or "5.5".
		String gmt = String.valueOf(TimeZone.getDefault().getOffset(dep.getTime()) / 3600000.0);
		String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(dep);
		// Coordinates and offsets go in as strings here; the screen converts them when it starts
		// the map.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from_type", "Fl").putExtra("_id", "3")
				.putExtra("title", "British Airways").putExtra("s_code", airline).putExtra("date", "Dec 16, 2026")
				.putExtra("flight_no", flightNo).putExtra("from_ap_code", "LHR").putExtra("from_ap_name", "London")
				.putExtra("to_ap_code", "JFK").putExtra("to_ap_name", "New York")
				.putExtra("dep_time", new SimpleDateFormat("h:mm a", Locale.US).format(dep)).putExtra("arr_time", "11:10 AM")
				.putExtra("record_no", "X7K2PL").putExtra("icao", "BAW").putExtra("org_lat", "51.4700").putExtra("org_lon", "-0.4543")
				.putExtra("dest_lat", "40.6413").putExtra("dest_lon", "-73.7781").putExtra("org_gmt_diff", gmt)
				.putExtra("dest_gmt_diff", "-5").putExtra("dep_date", date).putExtra("arr_date", date)
				.putExtra("org_ap_name", "Heathrow").putExtra("dest_ap_name", "John F Kennedy Intl");
	}

	// waits for background work on the stub server, running the main looper between polls
	@Test
	public void loadsTheFourSourcesInjectsTheAirlineScriptAndNavigates() throws Exception {
		Intent intent = tripIntent(MyTripsNotification.class, "BA", "117", 2 * 3600 * 1000);
		MyTripsNotification activity = Robolectric.buildActivity(MyTripsNotification.class, intent).setup().get();
		// The title joins airline code, flight number and the two airport codes.
		assertEquals("BA 117 LHR-JFK", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		WebView google = (WebView) activity.findViewById(R.id.google_wv);
		WebView fa = (WebView) activity.findViewById(R.id.fa_wv);
		WebView airline = (WebView) activity.findViewById(R.id.airline_wv);
		// The first three views load at once, built from the airline code, the ICAO code and the
		// flight number.
		assertEquals("https://www.google.com/search?q=BA+117 flight status", shadowOf(google).getLastLoadedUrl());
		assertEquals("https://flightaware.com/live/flight/BAW117", shadowOf(fa).getLastLoadedUrl());
		assertEquals("http://www.flightradar24.com/data/flights/BA117",
				shadowOf((WebView) activity.findViewById(R.id.flightradar_wv)).getLastLoadedUrl());

		// the status script's page (from the https POST), then on each of its two page loads the script with the flight
		waitFor(() -> "https://www.flightinfo.example/airlines/ba/flight-status".equals(shadowOf(airline).getLastLoadedUrl()));
		// onPageFinished is called by hand because no real page load happens; that call triggers
		// the injection.
		shadowOf(airline).getWebViewClient().onPageFinished(airline, "https://www.flightinfo.example/airlines/ba/flight-status");
		String js = shadowOf(airline).getLastLoadedUrl();
		// The script starts with a times count of 2, one for each of the page's two loads.
		assertTrue(js, js.startsWith("javascript://z_wbpt_times_count_2"));
		String[] dep = intent.getStringExtra("dep_date").split("/");
		// dep_date is month/day/year, and the script takes the day and then the month; parseInt
		// drops leading zeros, so "07" is passed as 7.
		assertTrue(js, js.endsWith("z_wbpt_flightstatus('BA','117','" + Integer.parseInt(dep[1]) + "','" + Integer.parseInt(dep[0]) + "','" + dep[2]
				+ "','LHR','JFK','android','','');"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.al_but).getVisibility());

		// FlightAware tab: shown, and reload / back / forward act on it
		activity.findViewById(R.id.fa_but).performClick();
		assertEquals(View.VISIBLE, fa.getVisibility());
		assertEquals(View.GONE, airline.getVisibility());
		// Two history entries give back and forward something to move between.
		shadowOf(fa).pushEntryToHistory("https://flightaware.com/a");
		shadowOf(fa).pushEntryToHistory("https://flightaware.com/b");
		activity.findViewById(R.id.web_redo).performClick();
		activity.findViewById(R.id.prev).performClick();
		activity.findViewById(R.id.next).performClick();
		assertEquals(1, shadowOf(fa).getReloadInvocations());
		assertEquals(1, shadowOf(fa).getGoBackInvocations());
		assertEquals(1, shadowOf(fa).getGoForwardInvocations());
		// The buttons act only on the shown view; the search view is never reloaded.
		assertEquals(0, shadowOf(google).getReloadInvocations());

		// Track opens the map with the coordinates as numbers
		activity.findViewById(R.id.trk_track).performClick();
		Intent track = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyTripsFlightTrack.class.getName(), track.getComponent().getClassName());
		// The string extra "40.6413" arrives on the map intent as a double.
		assertEquals(40.6413, track.getDoubleExtra("dest_lat", 0), 1e-9);
		assertEquals("London (LHR) to New York (JFK)", track.getStringExtra("from_to"));

		// Back returns the times as result 2
		activity.findViewById(R.id.trk_back).performClick();
		// Back returns result code 2 with the trip's times, here the arrival time.
		assertEquals(2, shadowOf(activity).getResultCode());
		assertEquals("11:10 AM", shadowOf(activity).getResultIntent().getStringExtra("arr_time"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void directionsGoToTheNearerAirportOnceThereIsARoute() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLm = shadowOf(lm);
		shadowLm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MyTripsNotification activity = Robolectric.buildActivity(MyTripsNotification.class,
				tripIntent(MyTripsNotification.class, "BA", "117", 2 * 3600 * 1000)).setup().get();
		// no fix yet: no directions offered
		assertEquals(View.GONE, activity.findViewById(R.id.layout_direction).getVisibility());
		// The fix in central London makes LHR the nearer of the two airports.
		locate((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE), 51.5074, -0.1278);
		TextView dist = (TextView) activity.findViewById(R.id.dist);
		waitFor(() -> dist.getText().length() > 0);
		// The route's distance and duration are shown, 23.0 km and 23 mins, the same figures
		// MyTripsDirectionsTest expects from a route.
		assertEquals("23.0 km", dist.getText().toString());
		assertEquals("23 mins", ((TextView) activity.findViewById(R.id.time)).getText().toString());
		assertEquals("LHR", ((TextView) activity.findViewById(R.id.ap_code)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_direction).getVisibility());

		activity.findViewById(R.id.layout_direction).performClick();
		Intent dir = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyTripsDirections.class.getName(), dir.getComponent().getClassName());
		// The intent sends the user's location as doubles and the airport as strings, the extras
		// MyTripsDirectionsTest builds.
		assertEquals(51.5074, dir.getDoubleExtra("myLoc_lat", 0), 1e-9);
		assertEquals("-0.4543", dir.getStringExtra("NavDest_lon"));
		assertEquals("LHR", dir.getStringExtra("NavDest_code"));
		assertEquals("23.0 km", dir.getStringExtra("distStr"));
	}

	@Test
	public void anAirlineWithoutAScriptShowsItsStatusPage() throws Exception {
		MyTripsNotification activity = Robolectric.buildActivity(MyTripsNotification.class,
				tripIntent(MyTripsNotification.class, "AI", "101", 2 * 3600 * 1000)).setup().get();
		WebView airline = (WebView) activity.findViewById(R.id.airline_wv);
		// An airline with no script gets its status page over a plain GET.
		waitFor(() -> "http://www.flightinfo.example/airlines/ai/status".equals(shadowOf(airline).getLastLoadedUrl()));
		// no injection on that page
		shadowOf(airline).getWebViewClient().onPageFinished(airline, "http://www.flightinfo.example/airlines/ai/status");
		// After the page finishes, the last URL is still the page itself, so no script was loaded.
		assertEquals("http://www.flightinfo.example/airlines/ai/status", shadowOf(airline).getLastLoadedUrl());
	}

	@Test
	public void aDepartureInTheTwelveOClockHourWithinADayLoadsTheSources() {
		// the start of the half day holding this time tomorrow: 12:00 AM or PM, 12 to 24 hours from now
		Calendar dep = Calendar.getInstance();
		// Adding 24 hours and then zeroing HOUR goes back to 12:00 AM or PM of that half day; at
		// 3:40 PM that gives 12:00 PM tomorrow, 20 h 20 m ahead.
		dep.add(Calendar.HOUR_OF_DAY, 24);
		dep.set(Calendar.HOUR, 0);
		dep.set(Calendar.MINUTE, 0);
		dep.set(Calendar.SECOND, 0);
		MyTripsNotification activity = Robolectric.buildActivity(MyTripsNotification.class,
				tripIntent(MyTripsNotification.class, "BA", "117", dep.getTimeInMillis() - System.currentTimeMillis())).setup().get();
		// The departure time is formatted as "12:00 AM" or "12:00 PM", and it must still count as
		// within a day.
		assertTrue(activity.getIntent().getStringExtra("dep_time").startsWith("12:00 "));
		assertEquals("https://www.google.com/search?q=BA+117 flight status", shadowOf((WebView) activity.findViewById(R.id.google_wv)).getLastLoadedUrl());
	}

	@Test
	public void leavingStopsFollowingTheLocation() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<MyTripsNotification> screen = Robolectric.buildActivity(MyTripsNotification.class,
				tripIntent(MyTripsNotification.class, "BA", "117", 3L * 24 * 3600 * 1000)).setup();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void moreThanADayBeforeDepartureLoadsNothing() {
		MyTripsNotification activity = Robolectric.buildActivity(MyTripsNotification.class,
				tripIntent(MyTripsNotification.class, "BA", "117", 3L * 24 * 3600 * 1000)).setup().get();
		// The scroll view stays visible while web_redo is hidden and no web view has loaded a URL.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.web_redo).getVisibility());
		assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.google_wv)).getLastLoadedUrl());
	}
}
