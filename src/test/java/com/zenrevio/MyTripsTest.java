/*
 * Drives the trips screen through its past/upcoming switch and its flight, hotel and car tabs, its
 * delete action, and the alarm notifications that lead back to a trip. The helpers build the
 * activity, wait for its background list loads by watching the list adapter, and read row labels
 * by rendering rows straight from the adapter. Trips come from MyTripsAddFlighsTest.add or from
 * the shared sample records, and the alarm tests feed AlarmReceiver directly and follow the
 * notification's tap intent through AppRun.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static com.zenrevio.MyTripsAddFlighsTest.add;
import static host.Tests.sampleRecords;
import static com.zenrevio.MyTripsAddFlighsTest.alarms;
import static com.zenrevio.MyTripsAddFlighsTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import host.AppRun;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

	/**
	 * Renders a fresh row view from the adapter with no recycled view, so it reads the row's label
	 * even when that row is not on screen.
	 */
	static String label(MyTrips a, int position) {
		return ((TextView) a.getListAdapter().getView(position, null, a.getListView()).findViewById(R.id.airline_label)).getText().toString();
	}

	static MyTrips open() throws Exception {
		MyTrips a = Robolectric.buildActivity(MyTrips.class).setup().get();
		// The list adapter is only set once the first background load finishes, so null means the
		// list is still loading.
		waitFor(() -> a.getListAdapter() != null);
		return a;
	}

	/** Taps the button and waits for the list shown after it. */
	static void show(MyTrips a, int button) {
		// Compares by identity: the wait ends only once the screen has installed a different
		// adapter object, so a tab whose list reused the old adapter would never end the wait.
		ListAdapter before = a.getListAdapter();
		a.findViewById(button).performClick();
		waitFor(() -> a.getListAdapter() != before);
	}

	@Test
	public void upcomingChosenOnAnotherKindShowsUpcomingFlights() throws Exception {
		// One flight 20 days ahead, in upcoming mode; the last row is expected to be this flight
		// once the loop below returns to upcoming flights.
		add(2, "202", LocalDate.now().plusDays(20));
		MyTrips a = open();
		// Changes the kind shown and the past/upcoming mode in turn, ending on upcoming flights,
		// so the mode must survive switching tabs.
		for (int button : new int[] { R.id.past, R.id.htlbutton, R.id.carbutton, R.id.upcoming, R.id.flbutton })
			show(a, button);
		assertEquals("New York (JFK) to Dubai (DXB)", label(a, a.getListAdapter().getCount() - 1));
	}

	@Test
	public void flightsOfOneDayAreListedByDepartureTime() throws Exception {
		// Both flights fall on one day and are added with the later one first, so only ordering by
		// departure time can put the 8:00 AM flight second-to-last.
		LocalDate day = LocalDate.now().plusDays(40);
		add(2, "202", day); // 11:00 PM
		add(0, "2", day); // 8:00 AM
		MyTrips a = open();
		int n = a.getListAdapter().getCount();
		assertEquals("Los Angeles (LAX) to New York (JFK)", label(a, n - 2));
		assertEquals("New York (JFK) to Dubai (DXB)", label(a, n - 1));
	}

	@Test
	public void listsEachKindPastAndUpcomingAndOpensATrip() throws Exception {
		sampleRecords();
		MyTrips a = open();
		// With the sample records, the default view is upcoming flights, two of them, in this
		// order.
		assertEquals(2, a.getListAdapter().getCount());
		assertEquals("New York (JFK) to Dubai (DXB)", label(a, 0));
		assertEquals("Los Angeles (LAX) to New York (JFK)", label(a, 1));
		// Each tap starts a new load, so the asserts wait for the expected first row instead of
		// checking at once; the hotel and car taps keep whichever of past or upcoming was chosen
		// last.
		a.findViewById(R.id.past).performClick();
		waitFor(() -> a.getListAdapter().getCount() == 1 && label(a, 0).startsWith("Singapore (SIN)"));
		a.findViewById(R.id.htlbutton).performClick();
		waitFor(() -> label(a, 0).startsWith("Hilton, Frankfurt"));
		a.findViewById(R.id.upcoming).performClick();
		waitFor(() -> label(a, 0).startsWith("Marriott, Dubai"));
		a.findViewById(R.id.carbutton).performClick();
		waitFor(() -> label(a, 0).startsWith("Hertz, New York"));

		// Row 0 is now the upcoming car booking; its details screen gets the kind as "ca" plus the
		// reservation and pickup time.
		a.getListView().performItemClick(null, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(MyTripsDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("ca", details.getStringExtra("from_type"));
		assertEquals("ZE-77310", details.getStringExtra("reservation"));
		assertEquals("5:30 PM", details.getStringExtra("pickuptime"));
	}

	@Test
	public void deletingAFlightTakesItsPhotoAndAlarmsAlong() throws Exception {
		sampleRecords();
		// sample trip 1 (EK 202) with a boarding pass photo and its seven alarms
		Context app = app();
		new File(app.getFilesDir(), "airline1.jpg").createNewFile();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Seven alarms for trip 1, one day ahead, under these request codes; alarms(1) must come
		// back empty once the trip is gone.
		for (int code : new int[] { 1000, 1201, 1202, 1203, 1301, 1302, 1303 })
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86400000L, PendingIntent.getBroadcast(app, code,
					new Intent(app, AlarmReceiver.class).putExtra("_id", 1), PendingIntent.FLAG_UPDATE_CURRENT));
		MyTrips a = open();
		// Acts as a context-menu choice of item id 1 on list position 0, the first upcoming
		// flight, which is sample trip 1.
		a.onMenuItemSelected(0, new RoboMenuItem(1) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// The delete runs in the background, so the wait ends when only one flight remains.
		waitFor(() -> a.getListAdapter().getCount() == 1);
		assertEquals("Los Angeles (LAX) to New York (JFK)", label(a, 0));
		assertFalse(new File(app.getFilesDir(), "airline1.jpg").exists());
		assertTrue(alarms(1).toString(), alarms(1).isEmpty());
	}

	@Test
	public void aTappedAlarmOpensThatTripsDetailsOrStatus() throws Exception {
		// The preferences the app reads on launch, set so the tapped notification can go through
		// SplashScreen to the trip.
		app().getSharedPreferences("preference", 0).edit().putString("default_language_code", "en").putBoolean("pin_set", true)
				.putString("default_ap", "JFK").putInt("show_travel", 1).commit();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Type 24 is expected to end on MyTripsDetails and type 2 on MyTripsNotification; both
		// carry the same flight extras.
		for (int type : new int[] { 24, 2 }) {
			// the extras SendAlarmNotification gives sample trip 1's alarm
			Intent alarm = new Intent(app(), AlarmReceiver.class).putExtra("_id", 1).putExtra("notify_type", type)
					.putExtra("isArr", false).putExtra("title", "Emirates").putExtra("s_code", "EK").putExtra("flight_no", "202")
					.putExtra("date", "2026-12-21").putExtra("from_ap_code", "JFK").putExtra("from_ap_name", "New York")
					.putExtra("to_ap_code", "DXB").putExtra("to_ap_name", "Dubai").putExtra("dep_time", "11:00 PM")
					.putExtra("arr_time", "7:45 PM").putExtra("record_no", "EKR7Q2").putExtra("icao", "UAE")
					.putExtra("org_lat", "40.6413").putExtra("org_lon", "-73.7781").putExtra("dest_lat", "25.2532")
					.putExtra("dest_lon", "55.3657").putExtra("org_gmt_diff", "-5").putExtra("dest_gmt_diff", "4")
					.putExtra("dep_date", "12/21/2026").putExtra("arr_date", "12/22/2026")
					.putExtra("org_ap_name", "John F Kennedy International").putExtra("dest_ap_name", "Dubai International");
			new AlarmReceiver().onReceive(app(), alarm);
			// The notification is posted under the trip id, 1 here.
			Notification shown = shadowOf(nm).getNotification(1);
			assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Emirates 202"));
			Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
			assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());

			// AppRun.run follows the tap intent through the activities it starts; the last one is
			// the screen the user lands on.
			List<Activity> screens = AppRun.run(tap);
			Activity last = screens.get(screens.size() - 1);
			assertEquals(type == 24 ? MyTripsDetails.class : MyTripsNotification.class, last.getClass());
			assertEquals("1", last.getIntent().getStringExtra("_id"));
			// The date extra arrives in ISO form and must be passed on reformatted as month
			// abbreviation, day and year.
			assertEquals("Dec 21, 2026", last.getIntent().getStringExtra("date"));
		}
	}

	@Test
	public void anAlarmOfASeventhDigitTripIdIsShown() {
		// key "2" + id + "0" + type: 21234567024, more than an int holds
		new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class).putExtra("_id", 1234567)
				.putExtra("notify_type", 24).putExtra("isArr", false).putExtra("title", "Emirates").putExtra("flight_no", "202"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is still found under the plain trip id 1234567, so the long alarm key
		// must not be what sets the notification id.
		assertTrue(shadowOf(nm).getNotification(1234567).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Emirates 202"));
	}
}
