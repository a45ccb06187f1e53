/*
 * Tests the trip details screen by reaching it the way a user does. fromList seeds the sample
 * records, opens My Trips, optionally switches tab and clicks the first row, then captures the
 * intent that click starts. open builds MyTripsDetails from that intent and waits for its action
 * list; tap and click then trigger one row or view and pop the activity started by it. The tests
 * check each trip type's actions, the edits written back to the trips tables, the location
 * listener's lifetime, and how a flight-track result is routed to the airport tab.
 */
package com.zenrevio;

import static host.Tests.locate;
import static host.Tests.prefs;
import static host.Tests.text;
import static host.Tests.waitFor;
import static host.Tests.sampleRecords;
import static com.zenrevio.MyTripsAddFlighsTest.app;
import static com.zenrevio.MyTripsAddHotelsTest.row;
import static com.zenrevio.MyTripsAddFlighsTest.col;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvero.airport.R;
import com.zenrevio.utils.Utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyTripsDetailsTest {

	/** The intent My Trips sends for the first upcoming trip of a tab (null: flights). */
	static Intent fromList(Integer tab) throws Exception {
		// Called before the list opens, so MyTripsTest.open builds its rows from the sampleRecords
		// data the assertions below rely on.
		sampleRecords();
		MyTrips list = MyTripsTest.open();
		if (tab != null) {
			list.findViewById(tab).performClick();
			// The wait ends once row 0's label no longer contains " to ", meaning the list has
			// redrawn for the chosen tab; without it the click below could land on a stale row.
			waitFor(() -> !MyTripsTest.label(list, 0).contains(" to "));
		}
		// A null view with position 0 and id 0 is enough for the list's item listener to open the
		// first row's details.
		list.getListView().performItemClick(null, 0, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Opens the details with the server's action list loaded; returns the rows' names. */
	static MyTripsDetails open(Intent intent, List<String> names) throws Exception {
		MyTripsDetails d = Robolectric.buildActivity(MyTripsDetails.class, intent).setup().get();
		// The adapter is set only after the action list arrives in the background, so reading it
		// earlier would give null.
		waitFor(() -> d.getListAdapter() != null);
		for (int i = 0; i < d.getListAdapter().getCount(); i++)
			names.add((String) d.getListAdapter().getItem(i));
		return d;
	}

	static Intent tap(MyTripsDetails d, List<String> names, int name) {
		// The position is looked up from the collected names, so the taps stay correct if the
		// server's row order changes.
		int i = names.indexOf(d.getString(name));
		d.getListView().performItemClick(null, i, i);
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activity started by this tap.
		return shadowOf(d).getNextStartedActivity();
	}

	static Intent click(MyTripsDetails d, int id) {
		d.findViewById(id).performClick();
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void aFlightsActionsAndScreens() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With the network provider enabled, the details screen registers one location listener;
		// the directions check below depends on it.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		List<String> names = new ArrayList<String>();
		MyTripsDetails d = open(fromList(null), names);
		// Both the exact set of flight actions and their order come from the server for this
		// airline.
		assertEquals(Arrays.asList(d.getString(R.string.check_in), d.getString(R.string.flight_status), d.getString(R.string.share_my_flight),
				d.getString(R.string.mobile_site), d.getString(R.string.frequent_flyer), d.getString(R.string.boarding_pass),
				d.getString(R.string.wifi)), names);
		// Each web action starts a screen whose "url" extra holds the airline page for that
		// action.
		assertEquals("https://m.emirates.example/checkin", tap(d, names, R.string.check_in).getStringExtra("url"));
		assertEquals("https://www.emirates.example/status", tap(d, names, R.string.flight_status).getStringExtra("url"));
		assertEquals("https://m.emirates.example/skywards", tap(d, names, R.string.frequent_flyer).getStringExtra("url"));
		assertEquals("https://www.emirates.example/wifi", tap(d, names, R.string.wifi).getStringExtra("url"));
		// Sharing goes through a chooser, so the text sits on the wrapped intent under
		// EXTRA_INTENT.
		Intent share = tap(d, names, R.string.share_my_flight).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Emirates 202\nLv: 11:00 PM Arr: 7:45 PM\nRecord#:EKR7Q2"));
		assertEquals("airline1", tap(d, names, R.string.boarding_pass).getStringExtra("type"));

		// The phone number arrives with the airline data, so the row is tapped only once the
		// number is shown.
		waitFor(() -> "+971 600 555555".equals(((android.widget.TextView) d.findViewById(R.id.phoneno)).getText().toString()));
		d.findViewById(R.id.layout_phone).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's handler start the dial intent before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The spaces are dropped from the number: "+971 600 555555" becomes "tel:+971600555555".
		assertEquals("tel:+971600555555", shadowOf(d).getNextStartedActivity().getDataString());

		// near JFK: directions to the departure airport
		locate(lm, 40.70, -73.90);
		// The directions row appears only after a location fix has been handled; Directions is
		// then called directly, as the row's click handler would.
		waitFor(() -> d.findViewById(R.id.layout_direction).getVisibility() == View.VISIBLE);
		d.Directions(null);
		assertEquals("JFK", shadowOf(d).getNextStartedActivity().getStringExtra("NavDest_code"));

		Intent track = click(d, R.id.layout_flighttrack);
		assertEquals(MyTripsFlightTrack.class.getName(), track.getComponent().getClassName());
		// The destination latitude is sent as a double, so getDoubleExtra reads it rather than
		// falling back to 0.
		assertEquals(25.2532, track.getDoubleExtra("dest_lat", 0), 0);
		// upDate is invoked directly with a null view and opens the notification screen for this
		// trip.
		d.upDate(null);
		assertEquals(MyTripsNotification.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		Intent edit = click(d, R.id.edit);
		// The edit intent marks its source as "edit" and sends the row id as a string, "1" for the
		// first sample flight.
		assertEquals("edit", edit.getStringExtra("from"));
		assertEquals("1", edit.getStringExtra("_id"));
	}

	@Test
	public void aFlightsDetailsStopFollowingTheLocationWhenLeft() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<MyTripsDetails> screen = Robolectric.buildActivity(MyTripsDetails.class, fromList(null)).setup();
		// Exactly one listener is registered while the screen is up, and none once it is
		// destroyed.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void aTripDateInAnotherLanguagesFormIsShownAsItCame() throws Exception {
		// the list wrote the date in English; the language is German by the time the details open
		Intent details = fromList(R.id.htlbutton);
		// The language changes after the intent is built, so the check-in extra is still in the
		// list's English form.
		prefs().edit().putString("default_language_code", "de").commit();
		MyTripsDetails d = Robolectric.buildActivity(MyTripsDetails.class, details).setup().get();
		// The screen shows the received text unchanged instead of re-parsing it under the new
		// language.
		assertEquals(details.getStringExtra("checkin"), text(d, R.id.chkin_time));
	}

	@Test
	public void aFlightOfAnotherAirlineOfThePickerHasItsActions() throws Exception {
		DataBaseHelper db = new DataBaseHelper(app());
		// The database is created and opened before the insert and closed afterwards, before the
		// list reads the trips.
		db.createDataBase();
		db.openDataBase();
		LocalDate day = LocalDate.now().plusDays(1);
		DateTimeFormatter mdy = DateTimeFormatter.ofPattern("MM/dd/yyyy");
		// The date is stored as ISO text, while the two later values are month/day/year; the
		// flight leaves tomorrow.
		db.insertTripsFlights("AA", "American Airlines", "AAL", "100", "JFK", "LHR", "New York", "London", day.toString(), "AAQ7L1",
				"6:00 PM", "6:10 AM", "18:00", "United States", "United Kingdom", "40.6413", "-73.7781", "51.4700", "-0.4543", "-5", "0",
				day.format(mdy), day.plusDays(1).format(mdy), "John F Kennedy International", "Heathrow");
		db.closeDB();
		List<String> names = new ArrayList<String>();
		MyTripsDetails d = open(fromList(null), names);
		// The inserted flight is now the first upcoming flight row, so its airline's actions are
		// the ones loaded.
		assertEquals("AA", d.getIntent().getStringExtra("s_code"));
		// This airline gets five actions: launch_site instead of mobile_site, and no
		// frequent_flyer or wifi rows.
		assertEquals(Arrays.asList(d.getString(R.string.check_in), d.getString(R.string.flight_status), d.getString(R.string.share_my_flight),
				d.getString(R.string.launch_site), d.getString(R.string.boarding_pass)), names);
	}

	@Test
	public void aHotelStaysActionsAndItsEdit() throws Exception {
		List<String> names = new ArrayList<String>();
		// fromList clicks the hotel tab first, so the details open for the first hotel stay.
		MyTripsDetails d = open(fromList(R.id.htlbutton), names);
		assertEquals(Arrays.asList(d.getString(R.string.email), d.getString(R.string.launch_site), d.getString(R.string.reward_program),
				d.getString(R.string.photo_of_reservation)), names);
		assertEquals("https://m.marriott.example", tap(d, names, R.string.launch_site).getStringExtra("url"));
		assertEquals("https://www.marriott.example/bonvoy", tap(d, names, R.string.reward_program).getStringExtra("url"));
		String mail = ((Intent) tap(d, names, R.string.email).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The mail's second line joins city, an empty middle field and country, which gives the ",
		// ," run.
		assertTrue(mail, mail.startsWith("Marriott \nDubai, , United Arab Emirates\n") && mail.contains("Reservation#:MC-55821"));
		assertEquals("hotel1", tap(d, names, R.string.photo_of_reservation).getStringExtra("type"));

		// The edit intent opens MyTripsAddHotels on row 1; only the reservation number changes
		// before saving.
		MyTripsAddHotels edit = Robolectric.buildActivity(MyTripsAddHotels.class, click(d, R.id.edit)).setup().get();
		((EditText) edit.findViewById(R.id.resno)).setText("MC-55822");
		edit.findViewById(R.id.save).performClick();
		// After the save the row keeps its hotel name and holds the new reservation number.
		assertEquals("Marriott", col(row("trips_hotels", "_id = 1"), "hotel_name"));
		assertEquals("MC-55822", col(row("trips_hotels", "_id = 1"), "reservation"));
	}

	@Test
	public void aCarRentalsEditKeepsItsDatesAndTakesTheNewTime() throws Exception {
		List<String> names = new ArrayList<String>();
		// Car rentals use the same details screen, and their edit uses MyTripsAddHotels as well.
		MyTripsDetails d = open(fromList(R.id.carbutton), names);
		assertEquals("https://www.hertz.example/gold", tap(d, names, R.string.reward_program).getStringExtra("url"));
		MyTripsAddHotels edit = Robolectric.buildActivity(MyTripsAddHotels.class, click(d, R.id.edit)).setup().get();
		// pickTime sets the drop-off time to 11:45 through the time picker.
		MyTripsAddHotelsTest.pickTime(edit, R.id.drop_off_time, 11, 45);
		edit.findViewById(R.id.save).performClick();
		String pickup = col(row("trips_cars", "_id = 1"), "pickupdate");
		// The pick-up date is stored in database form; converting it back must give the date the
		// details screen received, so the save left it unchanged.
		assertEquals(d.getIntent().getStringExtra("pickupdate"), Utils.formatfromDbdate(pickup));
		// The new time is stored in 12-hour form: 11, 45 becomes "11:45 AM".
		assertEquals("11:45 AM", col(row("trips_cars", "_id = 1"), "dropofftime"));
	}

	@Test
	public void anAirportTappedOnTheTrackOpensInTheAirportTab() throws Exception {
		// English and show_travel=1 are set before Tabviewapp is built, and it is built before the
		// details open, so the static tabHost and Airport.airport exist when the result arrives.
		app().getSharedPreferences("preference", 0).edit().putString("default_language_code", "en").putInt("show_travel", 1).commit();
		Tabviewapp tabs = Robolectric.buildActivity(Tabviewapp.class).setup().get();
		MyTripsDetails d = open(fromList(null), new ArrayList<String>());
		Intent track = click(d, R.id.layout_flighttrack);
		// Result code 1 carrying an airport code finishes the details screen and switches to tab
		// 0, where that airport loads.
		shadowOf(d).receiveResult(track, 1, new Intent().putExtra("code", "LHR"));
		assertTrue(d.isFinishing());
		assertEquals(0, Tabviewapp.tabHost.getCurrentTab());
		waitFor(() -> Airport.airport.getText().toString().startsWith("LHR: "));
		// VCP's record lacks its country: the airport stays LHR, whole
		String shown = Airport.airport.getText().toString();
		List<Runnable> load = new ArrayList<>();
		// AsyncTask work is queued in load instead of running, so the VCP lookup can be run to
		// completion by hand before the check.
		ShadowPausedAsyncTask.overrideExecutor(load::add);
		shadowOf(d).receiveResult(track, 1, new Intent().putExtra("code", "VCP"));
		// Queued tasks are run in order until none are left, including any a task queues while it
		// runs.
		while (!load.isEmpty())
			load.remove(0).run();
		// Idling afterwards delivers the tasks' posted results to the UI before the text is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, Airport.airport.getText().toString());
		assertEquals("LHR", Airport.code);
	}

	@Test
	public void aFlightWithoutScheduleShowsTheServersTrackImage() throws Exception {
		Intent details = fromList(null);
		// Without a departure date, the track row opens the server's track image instead of the
		// map.
		details.removeExtra("dep_date");
		Intent image = click(open(details, new ArrayList<String>()), R.id.layout_flighttrack);
		// The image screen identifies the flight by ICAO airline code and flight number.
		assertEquals("UAE", image.getStringExtra("icao"));
		assertEquals("202", image.getStringExtra("flno"));
		MyTripsUrlImageView view = Robolectric.buildActivity(MyTripsUrlImageView.class, image).setup().get();
		// The image loads in the background; the test passes once the ImageView has a drawable.
		waitFor(() -> ((ImageView) view.findViewById(R.id.ft_image)).getDrawable() != null);
	}
}
