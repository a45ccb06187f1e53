package com.zenrevio;

import static com.zenrevio.PhoneDirectoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelGroupTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// the Travel tab's content, with the sub-forms the country's prefs turn on
	private TravelGroup open(int airline, int hotel, int car) {
		app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putInt("show_airline", airline)
				.putInt("show_hotel", hotel).putInt("show_car", car).putString("country_of_res", "US").commit();
		return Robolectric.buildActivity(TravelGroup.class, new Intent(app, TravelGroup.class)).setup().get();
	}

	// types into the open search dialog and picks the row that starts with label
	private void search(String typed, String label) {
		CustomizeDialog.textViewfrom.setText(typed);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customize_list);
		waitFor(() -> list.getAdapter().getCount() > 0 && CustomizeDialog.titleProgressBar.getVisibility() != 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().startsWith(label)) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(label + " not found");
	}

	private void pickdate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Cursor rows(String sql) {
		return SQLiteDatabase.openDatabase("/data/data/" + app.getPackageName() + "/databases/webport.db", null, 0).rawQuery(sql, null);
	}

	@Test
	public void flightSearchIsRecordedHandedToWebAndOfferedAgain() {
		TravelGroup group = open(1, 1, 1);
		assertEquals(3, group.flipper.getChildCount());
		FlightsActivity.textViewfrom.performClick();
		search("LAX", "LAX:");
		assertEquals("LAX", FlightsActivity.flightfromcode);
		FlightsActivity.textViewto.performClick();
		search("JFK", "JFK:");
		assertEquals("JFK", FlightsActivity.flighttocode);
		// the destination's city fills the hotel and car forms
		waitFor(() -> HotelsActivity.hotel_city.getText().toString().startsWith("New York"));
		assertEquals("New York", HotelsActivity.hotelcity);
		assertEquals(HotelsActivity.hotelcitycode, CarsActivity.carcitycode);

		FlightsActivity.mDateDisplay.performClick();
		pickdate(2031, 4, 5);
		FlightsActivity.mDateDisplayreturn.performClick();
		pickdate(2031, 4, 12);
		assertEquals(Utils_formatfromdate("5-5-2031"), FlightsActivity.mDateDisplay.getText().toString());
		FlightsActivity.togglebutton.setChecked(true);
		TravelGroup.spinner.setSelection(1);
		group.getLocalActivityManager().getActivity("FlightsActivity").findViewById(R.id.flights_search).performClick();

		Cursor c = rows("select from_countrycode,to_countrycode,dep_date,ret_date,non_stop,travelers,triptype from fl_recentsearch");
		assertTrue(c.moveToFirst());
		assertEquals("LAX JFK 5-5-2031 12-5-2031 true 2 roundtrip", c.getString(0) + " " + c.getString(1) + " " + c.getString(2)
				+ " " + c.getString(3) + " " + c.getString(4) + " " + c.getInt(5) + " " + c.getString(6));
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(com.zenrevio.web.class.getName(), web.getComponent().getClassName());
		assertEquals("flights", web.getStringExtra("fromclass"));
		assertEquals("https://www.kayak.example", web.getStringExtra("url"));
		assertEquals(2, web.getIntExtra("travellers", 0));

		// the recent search is offered again and fills the form
		FlightsActivity.flighttocode = null;
		FlightsActivity.textViewto.setText("");
		FlightsActivity.togglebutton.setChecked(false);
		group.getLocalActivityManager().getActivity("FlightsActivity").findViewById(R.id.flights_recent).performClick();
		ListView recent = (ListView) TravelGroup.customlistDialog.findViewById(R.id.recentlist);
		assertEquals(1, recent.getAdapter().getCount());
		recent.performItemClick(null, 0, 0);
		assertEquals("JFK", FlightsActivity.flighttocode);
		assertTrue(FlightsActivity.textViewto.getText().toString().startsWith("JFK:"));
		assertTrue(FlightsActivity.togglebutton.isChecked());
		assertEquals(Utils_formatfromdate("12-5-2031"), FlightsActivity.mDateDisplayreturn.getText().toString());
	}

	private static String Utils_formatfromdate(String d) {
		return com.zenrevio.utils.Utils.formatfromdate(d);
	}
}
