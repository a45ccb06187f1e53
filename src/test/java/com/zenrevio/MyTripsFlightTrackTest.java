/*
 * Tests the flight-tracking map screen. trackIntent gives it a flight from London to New York,
 * scheduled for today in month/day/year form, with coordinates and time-zone offsets as doubles.
 * The first test waits for the live status, then draws the map and taps the destination pin; the
 * screen finishes with result 1 and the airport code, which is the result the details screen
 * routes to the airport tab. The second test reads the static aircraft position computed from the
 * schedule alone, for a route with a half-hour offset. The third checks that an arrival days away
 * triggers no lookup and that a tap away from both pins does nothing.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garvero.airport.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyTripsFlightTrackTest {

	// the extras MyTripsDetails sends from its flight-tracking row (BA 117 London to New York today)
	private static Intent trackIntent(String arrDate) {
		// Locale.US keeps the digits and separators fixed whatever the default locale is.
		String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
		return new Intent(RuntimeEnvironment.getApplication(), MyTripsFlightTrack.class).putExtra("flno", "117")
				.putExtra("ap_code", "LHR").putExtra("to_ap_code", "JFK").putExtra("s_code", "BA").putExtra("dep_date", today)
				.putExtra("arr_date", arrDate == null ? today : arrDate).putExtra("from_city", "London").putExtra("to_city", "New York")
				.putExtra("org_ap_name", "Heathrow").putExtra("dest_ap_name", "John F Kennedy Intl").putExtra("org_lat", 51.47)
				.putExtra("org_lon", -0.4543).putExtra("dest_lat", 40.6413).putExtra("dest_lon", -73.7781).putExtra("org_gmt_diff", 0.0)
				.putExtra("dest_gmt_diff", -5.0).putExtra("dep_time", "8:25 AM").putExtra("arr_time", "11:10 AM")
				.putExtra("from_to", "London (LHR) to New York (JFK)").putExtra("airline", "British Airways 117")
				.putExtra("date", "Wed, Dec 16").putExtra("rec_no", "X7K2PL");
	}

	@Test
	public void showsTheLiveStatusAndATappedAirportGoesBackAsResultOne() throws Exception {
		MyTripsFlightTrack activity = Robolectric.buildActivity(MyTripsFlightTrack.class, trackIntent(null)).setup().get();
		TextView term = (TextView) activity.findViewById(R.id.term);
		// Status fields fill in only after the background lookup, so the test waits for the
		// terminal text first.
		waitFor(() -> term.getText().length() > 0);
		assertEquals("Terminal: 7", term.getText().toString());
		assertEquals("Gate: B22", ((TextView) activity.findViewById(R.id.gate)).getText().toString());
		// the schedule moved by the flight's 20 minutes' delay
		assertEquals("Arrives: 11:30", ((TextView) activity.findViewById(R.id.arrives)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.status)).getText().toString().startsWith("Status: "));

		// a tap on the New York pin
		MapView map = (MapView) activity.findViewById(R.id.mapview);
		// The map must already be laid out with a size, or the projection cannot place the pins.
		assertTrue(map.getWidth() > 0);
		// the path, the plane and the airport labels draw
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		// GeoPoint takes microdegrees: 40.6413 becomes 40641300.
		Point jfk = map.getProjection().toPixels(new GeoPoint(40641300, -73778100), null);
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP a few pixels above the pin's point counts as a tap on that pin.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, jfk.x, jfk.y - 8, 0));
		// Result code 1 with the airport code is the result the calling screen checks for.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("JFK", shadowOf(activity).getResultIntent().getStringExtra("code"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aHalfHourOffsetPlacesTheAircraftRightToo() {
		// Delhi (GMT+5:30) to London (GMT), left four hours ago for eight hours; the server has no AI 111
		long dep = System.currentTimeMillis() / 60000 * 60000 - 4 * 3600 * 1000, arr = dep + 8 * 3600 * 1000;
		// Both formatters write date|time, so one split yields the two extras for each end.
		SimpleDateFormat delhi = new SimpleDateFormat("MM/dd/yyyy|h:mm a", Locale.US), london = new SimpleDateFormat("MM/dd/yyyy|h:mm a", Locale.US);
		// The offset is set to +05:30 and org_gmt_diff to 5.5, so a half-hour dropped anywhere
		// would shift the computed position.
		delhi.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
		london.setTimeZone(TimeZone.getTimeZone("GMT"));
		String[] from = delhi.format(dep).split("\\|"), to = london.format(arr).split("\\|");
		Intent intent = trackIntent(to[0]).putExtra("s_code", "AI").putExtra("flno", "111").putExtra("ap_code", "DEL")
				.putExtra("org_gmt_diff", 5.5).putExtra("dest_gmt_diff", 0.0).putExtra("dep_date", from[0]).putExtra("dep_time", from[1])
				.putExtra("arr_time", to[1]);
		Robolectric.buildActivity(MyTripsFlightTrack.class, intent).setup();
		// Four of eight hours elapsed gives 4 / 8 = 50 in flPos; with no server data the schedule
		// alone sets it.
		assertEquals(50, (int) ReflectionHelpers.getStaticField(MyTripsFlightTrack.class, "flPos"));
	}

	@Test
	public void aFlightNotArrivingAroundTodayIsNotLookedUp() throws Exception {
		// Arrival five days ahead is outside the window in which the status is looked up.
		String later = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 5L * 24 * 3600 * 1000));
		MyTripsFlightTrack activity = Robolectric.buildActivity(MyTripsFlightTrack.class, trackIntent(later)).setup().get();
		// The pause gives any background lookup time to finish, and idling then delivers its
		// results, so an empty status shows none was made.
		Thread.sleep(1000);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("", ((TextView) activity.findViewById(R.id.status)).getText().toString());
		// a tap away from both pins does nothing
		MapView map = (MapView) activity.findViewById(R.id.mapview);
		long t = SystemClock.uptimeMillis();
		// Pixel (1, 1) is away from both pins, so no result is set and the screen stays open.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(!activity.isFinishing());
	}
}
