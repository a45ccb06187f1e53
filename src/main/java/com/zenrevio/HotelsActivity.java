/*
 * Runs the hotel search form. It works the same way as the flight form: onCreate binds the static
 * views, restore fills them, and taps on the city or the recent button open dialogs on
 * TravelGroup.group. Unlike the flight form, the two date fields use this class's own pickdate
 * dialog. search needs a city code and both dates, stores the search, gets the first hotel site
 * through FlightsActivity.site, and starts web with the city details, dates, guests and rooms. The
 * guest, room and hotel-type spinners live on TravelGroup; restore sets them, and search reads
 * their positions.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevio.utils.ObjectSerializer;
import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The hotel search form, child 1 of TravelGroup's flipper. Its fields are static: TravelGroup's
 * search dialog and HotelRecentSearchDialog write them, and Tabviewapp stores them under
 * "hotelsarray", which this screen restores. A search is kept in the recent hotel searches and
 * handed to web with the search values and the first hotel site ("ho") of the country to load.
 */
public class HotelsActivity extends Activity {
	/**
	 * These are static so TravelGroup's city dialog and HotelRecentSearchDialog can write into
	 * whichever instance was created last.
	 */
	public static TextView hotel_city, checkindateDisplay, checkoutdateDisplay;
	/**
	 * City details from the search dialog, the recent list or restore. search passes them
	 * unchanged into the recent row and the intent; only hotelcitycode is required.
	 */
	public static String hotelcitycode, hotelcity, hotelstate, hotelcountry, hotelsstateid, hotelscountryid;
	/**
	 * Labels in the current language. They are the spinner items, and restore matches the stored
	 * label against them.
	 */
	private String[] hoteltypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These must be built before setContentView, because makeHotelSpinner receives them as the
		// hotel-type items next to the 1 to 4 guest and 1 to 2 room choices.
		hoteltypes = new String[] { getString(R.string.all), getString(R.string.economy), getString(R.string.mid),
				getString(R.string.upper) };
		// Built on the group, so the tab buttons' onClick handlers are TravelGroup's
		setContentView(TravelGroup.group.makeHotelSpinner(TravelGroup.group, new String[] { "1", "2", "3", "4" },
				new String[] { "1", "2" }, hoteltypes));
		hotel_city = (TextView) findViewById(R.id.hotels_city);
		checkindateDisplay = (TextView) findViewById(R.id.hotels_checkin);
		checkoutdateDisplay = (TextView) findViewById(R.id.hotels_checkout);
		Button recent = (Button) findViewById(R.id.hotels_recent);
		Button search = (Button) findViewById(R.id.hotels_search);

		// restore runs before the listeners are attached, and it relies on the spinners that
		// makeHotelSpinner has just created.
		restore();

		hotel_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TravelGroup.group.callcustomdialog(new CustomizeDialog(TravelGroup.group), hotel_city,
						getString(R.string.enter_city), "cities");
			}
		});
		checkindateDisplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dates use this class's own picker; it writes straight into the tapped field
				// and starts on today.
				pickdate(checkindateDisplay);
			}
		});
		checkoutdateDisplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickdate(checkoutdateDisplay);
			}
		});
		recent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TravelGroup.group.callhotelrecentlistdialog(new HotelRecentSearchDialog(TravelGroup.group), "hotels",
						getString(R.string.travel_recent_hotels));
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
	}

	/*Fills the form from the search Tabviewapp stored, else today and tomorrow*/
	@SuppressWarnings("unchecked")
	private void restore() {
		SharedPreferences myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		Map<String, String> hotelsarray = (Map<String, String>) ObjectSerializer.deserialize(myPrefs.getString("hotelsarray", null));
		if (hotelsarray == null) {
			Calendar c = Calendar.getInstance();
			// With no stored search, check-in is today and check-out is the next day.
			checkindateDisplay.setText(displaydate(c));
			// Calendar.add rolls over the month and year, so the last day of a month moves to day
			// 1 of the next month.
			c.add(Calendar.DAY_OF_MONTH, 1);
			checkoutdateDisplay.setText(displaydate(c));
			return;
		}
		// Without this code search refuses to run, even when the city text is shown.
		hotelcitycode = hotelsarray.get("hotelcitycode");
		hotel_city.setText(hotelsarray.get("hotel_city"));
		checkindateDisplay.setText(FlightsActivity.restoredate(hotelsarray.get("checkindate")));
		checkoutdateDisplay.setText(FlightsActivity.restoredate(hotelsarray.get("checkoutdate")));
		// Stored counts are 1-based, so 2 guests selects position 1, and the same holds for rooms.
		TravelGroup.spinnerguests.setSelection(Integer.parseInt(hotelsarray.get("noguests")) - 1);
		TravelGroup.spinnerrooms.setSelection(Integer.parseInt(hotelsarray.get("norooms")) - 1);
		// stored as its label; a label of another language is not found and leaves "all"
		TravelGroup.spinnerhoteltype.setSelection(Math.max(0, Arrays.asList(hoteltypes).indexOf(hotelsarray.get("hoteltypes"))));
		hotelcity = hotelsarray.get("hotelcity");
		hotelstate = hotelsarray.get("hotelstate");
		hotelcountry = hotelsarray.get("hotelcountry");
		hotelsstateid = hotelsarray.get("hotelsstateid");
		hotelscountryid = hotelsarray.get("hotelscountryid");
	}

	/*The day of the calendar in the display form*/
	static String displaydate(Calendar c) {
		// Calendar months are 0-based, so 1 is added, the same conversion updateDisplay does in
		// the flight form.
		return Utils.formatfromdate(c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR));
	}

	/*A date picker, shown on the group, that writes the display form into dateview*/
	static void pickdate(final TextView dateview) {
		// The dialog always opens on today, not on the date already in the field.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(TravelGroup.group, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so a pick in month index 11 is written as month 12.
				dateview.setText(Utils.formatfromdate(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void search() {
		// The city text alone does not count; a hotel city code must have been picked.
		if (Utils.isBlank(hotelcitycode) || Utils.isBlank(checkindateDisplay.getText())
				|| Utils.isBlank(checkoutdateDisplay.getText())) {
			Toast.makeText(TravelGroup.group, R.string.travel_fill_all_fields, Toast.LENGTH_SHORT).show();
			return;
		}
		int guests = TravelGroup.spinnerguests.getSelectedItemPosition() + 1;
		int rooms = TravelGroup.spinnerrooms.getSelectedItemPosition() + 1;
		// The hotel type is sent as the position itself (0 is "all"), unlike the guest and room
		// counts, which add 1.
		int hoteltype = TravelGroup.spinnerhoteltype.getSelectedItemPosition();
		// Converted back to day-month-year, the form the splits below index as day, month and
		// year.
		String checkin = Utils.formattodate(checkindateDisplay.getText().toString());
		String checkout = Utils.formattodate(checkoutdateDisplay.getText().toString());

		DataBaseHelper myDbHelper = new DataBaseHelper(TravelGroup.group);
		try {
			// A failure to create the database is rethrown as an Error.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		// The existing-row check for this city and hotel type runs before the insert.
		myDbHelper.ifrowexistshotel(hotelcitycode, hoteltype);
		myDbHelper.insertrecentsearch_hotel(hotelcitycode, hotel_city.getText().toString(), checkin, checkout, guests,
				rooms, hoteltype, hotelcity, hotelstate, hotelcountry, hotelsstateid, hotelscountryid);
		// Same lookup as the flight form, with type "ho"; the url is null if the country has no
		// hotel site.
		String url = FlightsActivity.site(myDbHelper, "ho");
		myDbHelper.closeDB();

		Intent i = new Intent(TravelGroup.group, web.class);
		i.putExtra("fromclass", "hotels");
		i.putExtra("url", url);
		i.putExtra("title", getString(R.string.travel_tab_hotels));
		i.putExtra("location", hotelcitycode);
		i.putExtra("hotelscity", hotelcity);
		i.putExtra("hotelsstate", hotelstate);
		i.putExtra("hotelscountry", hotelcountry);
		i.putExtra("hotelsstateid", hotelsstateid);
		i.putExtra("hotelscountryid", hotelscountryid);
		// Check-in and check-out each become three int extras, indexes 0, 1 and 2 being day, month
		// and year.
		String[] in = checkin.split("-");
		i.putExtra("checkinday", Integer.parseInt(in[0]));
		i.putExtra("checkinmonth", Integer.parseInt(in[1]));
		i.putExtra("checkinyear", Integer.parseInt(in[2]));
		String[] out = checkout.split("-");
		i.putExtra("checkoutday", Integer.parseInt(out[0]));
		i.putExtra("checkoutmonth", Integer.parseInt(out[1]));
		i.putExtra("checkoutyear", Integer.parseInt(out[2]));
		i.putExtra("noguests", guests);
		i.putExtra("norooms", rooms);
		// Started from the group's context, as the flight search is.
		TravelGroup.group.startActivity(i);
	}
}
