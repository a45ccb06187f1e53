/*
 * Drives MyTripsAddHotels, whose "from" extra "ho" or "ca" picks hotel or car mode. Each test
 * picks a brand, a city, dates and times, then checks the saved row in trips_hotels or trips_cars.
 * Brand picks use the same result round trip through MyTripsSelectAirlines as the flight test, and
 * app and col come from there too. City search goes through CustomizeDialog's static text field
 * and the list beside it, filled later from a typed name or a reported location.
 */
package com.zenrevio;

import static host.Tests.locate;
import static host.Tests.waitFor;
import static com.zenrevio.MyTripsAddFlighsTest.app;
import static com.zenrevio.MyTripsAddFlighsTest.col;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyTripsAddHotelsTest {

	/**
	 * Like the flight test's row but with the table passed in. It asserts that a first row exists
	 * and returns the cursor open on it.
	 */
	static Cursor row(String table, String where) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("webport.db").getPath(), null, 0);
		Cursor c = db.rawQuery("select * from " + table + " where " + where, null);
		assertTrue(where, c.moveToFirst());
		return c;
	}

	/**
	 * rowId is the form row that starts the list for a result, and row is the position clicked in
	 * it. Its result is replayed into the form.
	 */
	static void pick(Activity a, int rowId, int row) {
		a.findViewById(rowId).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		MyTripsSelectAirlines list = Robolectric.buildActivity(MyTripsSelectAirlines.class, pick).setup().get();
		list.getListView().performItemClick(null, row, row);
		shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * The calendar is embedded under the id "Calendar". Noon keeps the instant inside the chosen
	 * day whatever the zone offset.
	 */
	static void pickDate(MyTripsAddHotels a, int rowId, LocalDate day) {
		a.findViewById(rowId).performClick();
		Activity calendar = a.getLocalActivityManager().getActivity("Calendar");
		((CalendarView) calendar.findViewById(R.id.calendar)).setDate(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		calendar.findViewById(R.id.calendar_done).performClick();
	}

	/** The city search's list once the stub server has answered. */
	static ListView found() throws Exception {
		// textViewfrom is static on CustomizeDialog, so its root view is the dialog's, which holds
		// customize_list.
		ListView list = (ListView) CustomizeDialog.textViewfrom.getRootView().findViewById(R.id.customize_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** Sets a time with the picker the row shows. */
	static void pickTime(MyTripsAddHotels a, int rowId, int hour, int minute) {
		a.findViewById(rowId).performClick();
		// The row's TimePickerDialog is the latest dialog shown. updateTime sets its fields and
		// the positive button applies them to the form.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void addsAHotelStayFoundByCityName() throws Exception {
		MyTripsAddHotels a = Robolectric.buildActivity(MyTripsAddHotels.class,
				new Intent(app(), MyTripsAddHotels.class).putExtra("from", "ho")).setup().get();
		// In hotel mode the search icon starts the brand list, and position 1 fills the hotel
		// field.
		pick(a, R.id.icon_search, 1);
		assertEquals("Marriott", ((EditText) a.findViewById(R.id.hotel)).getText().toString());
		a.findViewById(R.id.layout_city).performClick();
		CustomizeDialog.textViewfrom.setText("Dub");
		found().performItemClick(null, 0, 0);
		// Check-in is thirty days ahead and checkout three days after it.
		LocalDate in = LocalDate.now().plusDays(30), out = in.plusDays(3);
		pickDate(a, R.id.layout_checkin, in);
		pickDate(a, R.id.layout_checkout, out);
		((EditText) a.findViewById(R.id.resno)).setText("MC-1");
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		Cursor c = row("trips_hotels", "reservation = 'MC-1'");
		// The brand pick stores a hotel_code, and the city pick stores the city name.
		assertEquals("MC", col(c, "hotel_code"));
		assertEquals("Dubai", col(c, "city"));
		assertEquals(in.toString(), col(c, "checkin"));
		assertEquals(out.toString(), col(c, "checkout"));
	}

	@Test
	public void addsACarRentalInTheCityNearby() throws Exception {
		MyTripsAddHotels a = Robolectric.buildActivity(MyTripsAddHotels.class,
				new Intent(app(), MyTripsAddHotels.class).putExtra("from", "ca")).setup().get();
		pick(a, R.id.layout_car, 0);
		assertEquals("Avis", ((TextView) a.findViewById(R.id.car)).getText().toString());
		a.findViewById(R.id.layout_city).performClick();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The network provider must be enabled before the location button is pressed, or no
		// position reaches the search.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.customize_location).performClick();
		locate(lm, 50.11, 8.68);
		found().performItemClick(null, 0, 0);
		LocalDate up = LocalDate.now().plusDays(10);
		pickDate(a, R.id.layout_checkin, up);
		pickDate(a, R.id.layout_checkout, up.plusDays(2));
		// 9:05 and 18:30 check the 12-hour form saved with the row: hour unpadded and 18 shown as
		// 6 PM.
		pickTime(a, R.id.pick_up_time, 9, 5);
		pickTime(a, R.id.drop_off_time, 18, 30);
		((EditText) a.findViewById(R.id.resno)).setText("ZI-1");
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		Cursor c = row("trips_cars", "reservation = 'ZI-1'");
		assertEquals("Avis", col(c, "car_name"));
		assertEquals("Frankfurt", col(c, "city"));
		assertEquals(up.toString(), col(c, "pickupdate"));
		assertEquals("9:05 AM", col(c, "pickuptime"));
		assertEquals("6:30 PM", col(c, "dropofftime"));
		// edited from its details: the pick-up time's sort key zero-padded, as the flights' is
		MyTripsDetails d = Robolectric.buildActivity(MyTripsDetails.class, MyTripsDetailsTest.fromList(R.id.carbutton)).setup().get();
		MyTripsAddHotels edit = Robolectric.buildActivity(MyTripsAddHotels.class, MyTripsDetailsTest.click(d, R.id.edit)).setup().get();
		pickTime(edit, R.id.pick_up_time, 9, 5);
		edit.findViewById(R.id.save).performClick();
		// time_sort is text, and unpadded "9:05" would order after "10:00", while pickuptime keeps
		// "9:05 AM".
		assertEquals("09:05", col(row("trips_cars", "reservation = 'ZI-1'"), "time_sort"));
	}

	@Test
	public void aCityTheServerSendsWithoutItsStateIsLeftOut() throws Exception {
		MyTripsAddHotels a = Robolectric.buildActivity(MyTripsAddHotels.class,
				new Intent(app(), MyTripsAddHotels.class).putExtra("from", "ho")).setup().get();
		a.findViewById(R.id.layout_city).performClick();
		ListView list = (ListView) CustomizeDialog.textViewfrom.getRootView().findViewById(R.id.customize_list);
		// The old adapter is kept so the wait ends when a new one is set, even though the new one
		// is empty.
		ListAdapter before = list.getAdapter();
		// the stub's Hong Kong has no state
		CustomizeDialog.textViewfrom.setText("Hong");
		waitFor(() -> list.getAdapter() != before);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aStayWithoutCheckoutIsNotSaved() throws Exception {
		MyTripsAddHotels a = Robolectric.buildActivity(MyTripsAddHotels.class,
				new Intent(app(), MyTripsAddHotels.class).putExtra("from", "ho")).setup().get();
		pick(a, R.id.icon_search, 1);
		a.findViewById(R.id.layout_city).performClick();
		CustomizeDialog.textViewfrom.setText("Dub");
		found().performItemClick(null, 0, 0);
		// No dates were picked, so checkout is missing. The save leaves the activity open and
		// shows the not-supplied alert.
		a.findViewById(R.id.save).performClick();
		assertTrue(!a.isFinishing());
		assertEquals(a.getString(R.string.hotelcheckoutdate_not_supplied_message),
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
