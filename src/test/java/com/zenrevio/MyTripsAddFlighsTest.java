/*
 * Drives the add-flight form through whole user flows: an airline picked in MyTripsSelectAirlines,
 * a day in the embedded calendar, a flight-number lookup, optionally a leg or airports picked by
 * hand, then save. Results are checked in the trips_flights table of webport.db, in the alarms
 * held by the alarm manager shadow, and in the mail alerts listed by a remote service. The alarm
 * helper treats each request code as the trip id times 1000 plus a reminder code. The hotel test
 * reuses app and col.
 */
package com.zenrevio;

import static host.Tests.text;
import static host.Tests.locate;
import static host.Tests.waitFor;
import static host.Tests.sampleRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;

import com.garvero.airport.R;

import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyTripsAddFlighsTest {

	/**
	 * One hour in ms, 60 × 60 × 1000 = 3,600,000, used for the alarm offsets.
	 */
	static final long HOUR = 3600000L;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static MyTripsAddFlighs open(Intent intent) {
		return Robolectric.buildActivity(MyTripsAddFlighs.class, intent).setup().get();
	}

	/** Picks the airline in MyTripsSelectAirlines, started as the row does, and hands its result back. */
	static void pickAirline(Activity a, int row) {
		a.findViewById(R.id.layout_airlines).performClick();
		// The row starts the picker for a result. Building MyTripsSelectAirlines with that same
		// intent and passing its result code and intent to receiveResult replays the round trip
		// the platform makes.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		MyTripsSelectAirlines list = Robolectric.buildActivity(MyTripsSelectAirlines.class, pick).setup().get();
		list.getListView().performItemClick(null, row, row);
		shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Picks the day in the calendar the date row shows in its dialog. */
	static void pickDate(MyTripsAddFlighs a, LocalDate day) {
		a.findViewById(R.id.layout_date).performClick();
		// The date row opens the calendar as an activity embedded under the id "Calendar" in the
		// form's LocalActivityManager.
		Activity calendar = a.getLocalActivityManager().getActivity("Calendar");
		((CalendarView) calendar.findViewById(R.id.calendar)).setDate(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		calendar.findViewById(R.id.calendar_done).performClick();
	}

	static void lookUp(MyTripsAddFlighs a, String flightNo) throws Exception {
		((EditText) a.findViewById(R.id.flightno)).setText(flightNo);
		a.findViewById(R.id.icon_search).performClick();
		// Waits until the search icon is enabled again, which the test takes as the end of the
		// lookup.
		waitFor(() -> a.findViewById(R.id.icon_search).isEnabled());
	}

	/** Adds the looked-up flight (its only leg) on day through the form; returns its _id. */
	static int add(int airlineRow, String flightNo, LocalDate day) throws Exception {
		MyTripsAddFlighs a = open(new Intent(app(), MyTripsAddFlighs.class));
		pickAirline(a, airlineRow);
		pickDate(a, day);
		lookUp(a, flightNo);
		a.findViewById(R.id.save).performClick();
		waitFor(a::isFinishing);
		// LocalDate.toString gives the yyyy-MM-dd form that entry_date is compared against.
		Cursor c = row("flight_no = '" + flightNo + "' and entry_date = '" + day + "'");
		return c.getInt(c.getColumnIndex("_id"));
	}

	/** The flight's alarms: request code less 1000 times the trip id, to the time each goes off. */
	static Map<Integer, Long> alarms(int id) {
		// Idles the main looper first, so alarms posted by a save are scheduled before they are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Map<Integer, Long> out = new TreeMap<Integer, Long>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Subtracting id × 1000 leaves the reminder code: for trip 3, request code 3201 gives
			// 201. Only 0 and 201 to 303 are kept, so the alarms of neighbouring trips fall
			// outside. With id 3, trip 2's 2201 gives −799.
			int code = shadowOf(alarm.operation).getRequestCode() - id * 1000;
			if (code == 0 || code > 200 && code < 304)
				out.put(code, alarm.triggerAtTime / 1000 * 1000);
		}
		return out;
	}

	static long at(LocalDate day, int h, int m, int gmt) {
		// Wall-clock time on the day at a fixed GMT offset in hours, as epoch ms. With gmt −5,
		// 23:00 is 04:00 UTC on the next day.
		return day.atTime(LocalTime.of(h, m)).toInstant(ZoneOffset.ofHours(gmt)).toEpochMilli();
	}

	static Cursor row(String where) {
		// Asserts that a first row exists, with the where clause as the failure message, and
		// returns the cursor still open on that row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("webport.db").getPath(), null, 0);
		Cursor c = db.rawQuery("select * from trips_flights where " + where, null);
		assertTrue(where, c.moveToFirst());
		return c;
	}

	static String col(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	@Test
	public void addsTheLookedUpFlightWithTheAlarmsTheSettingsAskForAndTheMailAlert() throws Exception {
		// The 24-hour check-in reminder is off and the 3-hour international-arrival reminder is
		// on. The expected alarm set below follows from these two settings.
		app().getSharedPreferences("preference", 0).edit().putBoolean("chk_in_notification_24hour", false)
				.putBoolean("notification_int_arr_3hour", true).commit();
		MyTripsAddFlighs a = open(new Intent(app(), MyTripsAddFlighs.class));
		pickAirline(a, 2);
		assertEquals("Emirates", text(a, R.id.airline));
		LocalDate day = LocalDate.now().plusDays(20);
		pickDate(a, day);
		// Dbdate is static on the activity and holds the ISO form of the chosen day.
		assertEquals(day.toString(), MyTripsAddFlighs.Dbdate);
		lookUp(a, "202");
		assertEquals("JFK:John F Kennedy International", text(a, R.id.from_ap));
		assertEquals("DXB:Dubai International", text(a, R.id.to_ap));
		assertEquals("11:00 PM", text(a, R.id.dep_time));
		assertEquals("7:45 PM", text(a, R.id.arr_time));

		// Ticking the box and giving an address asks for the mail alert that is checked at the
		// end.
		a.findViewById(R.id.chk_box).performClick();
		((EditText) a.findViewById(R.id.email_et)).setText("kim@mail.example");
		a.findViewById(R.id.save).performClick();
		waitFor(a::isFinishing);
		Cursor c = row("flight_no = '202' and entry_date = '" + day + "'");
		assertEquals("23:00", col(c, "sort_time"));
		assertEquals("DXB", col(c, "to_airport_code"));
		// 24 h off, the three departure reminders, arrival 3 h and 1 h on (2 h off by default)
		long dep = at(day, 23, 0, -5), arr = at(day.plusDays(1), 19, 45, 4);
		Map<Integer, Long> expected = new TreeMap<Integer, Long>();
		expected.put(201, dep - HOUR);
		expected.put(202, dep - 2 * HOUR);
		expected.put(203, dep - 3 * HOUR);
		expected.put(301, arr - HOUR);
		expected.put(303, arr - 3 * HOUR);
		// Codes 201 to 203 are the departure reminders 1, 2 and 3 hours before, and 301 and 303
		// the arrival ones. Code 0, the 24-hour reminder, is absent because it is turned off.
		assertEquals(expected, alarms(c.getInt(c.getColumnIndex("_id"))));
		// the mail alert: 2 h before the arrival, 19:45 in Dubai, in UTC
		JSONArray sent = new JSONArray(new String(new URL("http://www.flightdata.example/rpc/notify.php?action=list&email=kim@mail.example")
				.openStream().readAllBytes()));
		LocalDate arrDay = day.plusDays(1);
		// 15:45 UTC less 2 hours is 13:45. Month and day are unpadded, as this string builds them.
		assertEquals(arrDay.getYear() + "-" + arrDay.getMonthValue() + "-" + arrDay.getDayOfMonth() + " 13:45",
				sent.getJSONObject(sent.length() - 1).getString("notificationTime"));
	}

	@Test
	public void picksOneOfSeveralLegsAndTheAirportsByHand() throws Exception {
		MyTripsAddFlighs a = open(new Intent(app(), MyTripsAddFlighs.class));
		pickAirline(a, 3);
		LocalDate day = LocalDate.now().plusDays(3);
		pickDate(a, day);
		lookUp(a, "26");
		assertTrue(MyTripsAddFlighs.muldialog.isShowing());
		// The legs list is an activity embedded under the id "selectflight". Picking position 0
		// closes the static muldialog and fills the departure fields from that leg.
		ListView legs = ((MyTripsMultipleFlight) a.getLocalActivityManager().getActivity("selectflight")).getListView();
		assertEquals(2, legs.getAdapter().getCount());
		legs.performItemClick(null, 0, 0);
		assertTrue(!MyTripsAddFlighs.muldialog.isShowing());
		assertEquals("SIN:Singapore Changi", text(a, R.id.from_ap));
		assertEquals("12:05 AM", text(a, R.id.dep_time));

		// the arrival airport typed in the search
		a.findViewById(R.id.layout_to).performClick();
		// Typing into the dialog's static search field starts an airport search whose results
		// reach customize_list later, hence the wait.
		CustomizeDialog.textViewfrom.setText("JFK");
		ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customize_list);
		waitFor(() -> found.getAdapter().getCount() > 0);
		found.performItemClick(null, 0, 0);
		assertTrue(text(a, R.id.to_ap), text(a, R.id.to_ap).startsWith("JFK:"));
		// the departure airport by location: Changi's neighbourhood
		a.findViewById(R.id.layout_from).performClick();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The network provider must be enabled before the location button is pressed. locate then
		// reports the position whose nearby airports are listed.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.customize_location).performClick();
		locate(lm, 1.36, 103.99);
		ListView near = (ListView) CustomizeDialog.textViewfrom.getRootView().findViewById(R.id.customize_list);
		waitFor(() -> near.getAdapter().getCount() > 0);
		near.performItemClick(null, 0, 0);
		assertEquals("SIN", MyTripsAddFlighs.from_ap_code);

		a.findViewById(R.id.save).performClick();
		waitFor(a::isFinishing);
		Cursor c = row("flight_no = '26' and entry_date = '" + day + "'");
		assertEquals("00:05", col(c, "sort_time"));
		assertEquals("JFK", col(c, "to_airport_code"));
		// the airports' names come with the hand picks
		assertEquals("Singapore Changi Airport", col(c, "org_ap_name"));
		assertEquals("John F. Kennedy International Airport", col(c, "dest_ap_name"));
		// 12:05 AM is the first minute after midnight of that day, not of the next
		Map<Integer, Long> alarms = alarms(c.getInt(c.getColumnIndex("_id")));
		// 00:05 at GMT+8 on the chosen day is 16:05 UTC the day before, and alarm 201 is one hour
		// earlier. The map's text is the failure message.
		assertEquals(alarms.toString(), Long.valueOf(at(day, 0, 5, 8) - HOUR), alarms.get(201));
	}

	@Test
	public void aLookupWithNoMatchCannotBeSaved() throws Exception {
		MyTripsAddFlighs a = open(new Intent(app(), MyTripsAddFlighs.class));
		pickAirline(a, 2);
		lookUp(a, "999");
		a.findViewById(R.id.save).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Flight Info Not Available", shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void anEditReplacesTheFlightsAlarms() throws Exception {
		sampleRecords();
		// sample trip 1: EK 202 New York to Dubai in five days, 11:00 PM; edited twice from its details
		LocalDate day = LocalDate.now().plusDays(5);
		// The trip is edited twice, to 21:15 and then to 21:05. Five alarms remaining shows that
		// the second save replaced the first one's alarms instead of adding to them.
		for (int minute : new int[] { 15, 5 }) {
			MyTripsAddFlighs a = open(new Intent(app(), MyTripsAddFlighs.class).putExtra("from", "edit").putExtra("_id", "1"));
			waitFor(() -> "202".equals(text(a, R.id.flightno)));
			a.findViewById(R.id.dep_time).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(21, minute);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			a.findViewById(R.id.save).performClick();
			assertTrue(a.isFinishing());
			// Lets the alarm work from this save finish before the next edit opens.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		Cursor c = row("_id = 1");
		assertEquals("9:05 PM", col(c, "dep_time"));
		assertEquals("21:05", col(c, "sort_time"));
		Map<Integer, Long> alarms = alarms(1);
		assertEquals(alarms.toString(), 5, alarms.size());
		// Code 0 is the 24-hour reminder: 21:05 at GMT−5 less 24 hours.
		assertEquals(Long.valueOf(at(day, 21, 5, -5) - 24 * HOUR), alarms.get(0));
	}

	@Test
	public void flightsSavedOneAfterTheOtherKeepTheirOwnAlarms() throws Exception {
		// AA 2, EK 202 saved next (the next _id), then AA edited and saved again
		LocalDate day = LocalDate.now().plusDays(30);
		// add returns each saved row's _id. The second flight gets the next id, which checks that
		// its alarms do not overwrite those of the first.
		int aa = add(0, "2", day), ek = add(2, "202", day);
		MyTripsAddFlighs a = open(new Intent(app(), MyTripsAddFlighs.class).putExtra("from", "edit").putExtra("_id", "" + aa));
		waitFor(() -> "2".equals(text(a, R.id.flightno)));
		// Saving the first flight's edit unchanged reschedules its alarms, which must leave the
		// second flight's alone.
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		assertEquals("08:00", col(row("_id = " + aa), "sort_time")); // an edit keeps the sort key's form
		for (int k = 1; k <= 3; k++) {
			// The first flight departs 08:00 at GMT−8 and the second 23:00 at GMT−5. Each keeps
			// its own 1, 2 and 3 hour reminders under codes 201 to 203.
			assertEquals(Long.valueOf(at(day, 8, 0, -8) - k * HOUR), alarms(aa).get(200 + k));
			assertEquals(Long.valueOf(at(day, 23, 0, -5) - k * HOUR), alarms(ek).get(200 + k));
		}
	}
}
