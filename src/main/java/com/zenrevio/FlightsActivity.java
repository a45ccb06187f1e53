/*
 * Runs the flight search form. onCreate binds the static views, fills them through restore, and
 * hands every field tap to dialogs and date pickers on TravelGroup.group, so that group must
 * already exist when this screen is created. Those dialogs write their picks back into the same
 * static fields that search later reads. search checks the airport codes and dates, records the
 * search in the database, looks up the fare site for the country of residence, and starts web with
 * the route, dates, trip type, non-stop flag and traveller count as extras. The date fields hold
 * the display form, and formattodate turns them back into the day-month-year string that search
 * splits.
 */
package com.zenrevio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrevio.utils.ObjectSerializer;
import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Map;

/**
 * The flight search form, child 0 of TravelGroup's flipper. Its fields are static: TravelGroup's
 * search dialog, date pickers and recent list write them, and Tabviewapp stores them under
 * "flightsarray", which this screen restores. A search is kept in the recent flight searches and
 * handed to web with the search values and the first fare site ("bf") of the country to load.
 */
public class FlightsActivity extends Activity {
	/**
	 * Date parts used by updateDisplay. mMonth is 0-based, as Calendar gives it, so 2 is shown as
	 * month 3.
	 */
	public static int mYear, mMonth, mDay;
	/**
	 * These are static so TravelGroup's dialogs and pickers can write into the form; they point at
	 * the views of the most recently created instance.
	 */
	public static TextView textViewfrom, textViewto, mDateDisplay, mDateDisplayreturn;
	/**
	 * Codes set by the search dialog, the recent list or restore. search tests these codes, not
	 * the visible text, so an airport typed but never picked still counts as missing.
	 */
	public static String flightfromcode, flighttocode, flightfromcitycode, flighttocitycode;
	/**
	 * search reads these two toggles, and restore sets them from the stored "non_stop" and
	 * "triptype" values.
	 */
	public static ToggleButton nonstoptoggle, roundtriptoggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built on the group, so the tab buttons' onClick handlers are TravelGroup's
		setContentView(TravelGroup.group.makeSpinner(TravelGroup.group, new String[] { "1", "2", "3", "4", "5", "6" }));
		textViewfrom = (TextView) findViewById(R.id.flights_from);
		textViewto = (TextView) findViewById(R.id.flights_to);
		mDateDisplay = (TextView) findViewById(R.id.flights_depdate);
		mDateDisplayreturn = (TextView) findViewById(R.id.flights_retdate);
		nonstoptoggle = (ToggleButton) findViewById(R.id.flights_nonstop);
		roundtriptoggle = (ToggleButton) findViewById(R.id.flights_roundtrip);
		Button recent = (Button) findViewById(R.id.flights_recent);
		Button search = (Button) findViewById(R.id.flights_search);

		// restore runs before the round-trip listener is attached, so its setChecked does not
		// change visibility; the explicit visibility line below applies the restored state.
		restore();

		textViewfrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The shared dialog, created on the group, writes the picked airport into
				// textViewfrom; the type "airports" selects the airport search.
				TravelGroup.group.callcustomdialog(new CustomizeDialog(TravelGroup.group), textViewfrom,
						getString(R.string.enter_airport), "airports");
			}
		});
		textViewto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TravelGroup.group.callcustomdialog(new CustomizeDialog(TravelGroup.group), textViewto,
						getString(R.string.enter_airport), "airports");
			}
		});
		mDateDisplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker belongs to the group, which keeps the chosen date in the shared date
				// fields.
				TravelGroup.group.makedatepicker(TravelGroup.DATE_DIALOG_ID);
			}
		});
		mDateDisplayreturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TravelGroup.group.makedatepicker(TravelGroup.DATE_DIALOG_ID_RETURN);
			}
		});
		roundtriptoggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hiding the return date goes with search, which only requires and sends a return
				// date when round trip is checked.
				mDateDisplayreturn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		mDateDisplayreturn.setVisibility(roundtriptoggle.isChecked() ? View.VISIBLE : View.GONE);
		recent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The recent list runs on the group; picking an entry refills these static fields.
				TravelGroup.group.callcustomlistdialog(new CustomListDialog(TravelGroup.group), "flights",
						getString(R.string.travel_recent_flights));
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
	}

	/*Fills the form from the search Tabviewapp stored, else the default location from Settings*/
	@SuppressWarnings("unchecked")
	private void restore() {
		SharedPreferences myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		// A null map means no search was stored, and the form falls back to the Settings default.
		Map<String, String> flightsarray = (Map<String, String>) ObjectSerializer.deserialize(myPrefs.getString("flightsarray", null));
		if (flightsarray == null) {
			// Only the departure side is filled, so search stays refused until a destination
			// airport is picked.
			textViewfrom.setText(myPrefs.getString("defaultairport", ""));
			flightfromcode = myPrefs.getString("defaultairportcode", null);
			flightfromcitycode = myPrefs.getString("defaultairportcitycode", null);
			// Departure defaults to today. The return date stays empty, so a round trip still
			// needs a return date picked.
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			updateDisplay(mDateDisplay);
			roundtriptoggle.setChecked(true);
			return;
		}
		flightfromcode = flightsarray.get("flightfromcode");
		flighttocode = flightsarray.get("flighttocode");
		flightfromcitycode = flightsarray.get("flightfromcitycode");
		flighttocitycode = flightsarray.get("flighttocitycode");
		textViewfrom.setText(flightsarray.get("textViewfrom"));
		textViewto.setText(flightsarray.get("textViewto"));
		mDateDisplay.setText(restoredate(flightsarray.get("mDateDisplay")));
		mDateDisplayreturn.setText(restoredate(flightsarray.get("mDateDisplayreturn")));
		// These are the same strings search sends as extras; a missing or other value leaves the
		// toggle off.
		nonstoptoggle.setChecked("true".equals(flightsarray.get("non_stop")));
		roundtriptoggle.setChecked("roundtrip".equals(flightsarray.get("triptype")));
		// The stored count is 1-based and spinner positions are 0-based, so 3 travellers selects
		// position 2.
		TravelGroup.spinner.setSelection(Integer.parseInt(flightsarray.get("travelers")) - 1);
	}

	/*A stored "d-M-yyyy" date shown in the display form, moved to today when past*/
	static String restoredate(String date) {
		// A null or blank stored date gives an empty field, which search then reports as unfilled.
		if (Utils.isBlank(date))
			return "";
		try {
			// If comparedate cannot parse the date, the stored date is shown as it is instead of
			// being moved.
			return Utils.comparedate(Utils.formatfromdate(date));
		} catch (ParseException e) {
			return Utils.formatfromdate(date);
		}
	}

	/*The city of an airport row "CODE: title,\ncity, country"*/
	public String getcityfromstring(String label) {
		// If there is no newline, indexOf gives -1 and the whole label is kept. "LHR:
		// Heathrow,\nLondon, UK" gives place "London, UK"; the last comma is cut off and "London"
		// is returned.
		String place = label.substring(label.indexOf('\n') + 1);
		int comma = place.lastIndexOf(',');
		return ((comma >= 0) ? place.substring(0, comma) : place).trim();
	}

	/*Shows mYear, mMonth (0-based), mDay in the display form*/
	public void updateDisplay(TextView dateview) {
		// The month is shifted to 1-based, so mDay 5 and mMonth 2 build "5-3-" followed by the
		// year before formatting.
		dateview.setText(Utils.formatfromdate(mDay + "-" + (mMonth + 1) + "-" + mYear));
	}

	/*The first travel site of a kind (more_travel type) of the country of residence, as MoreTravel lists them*/
	static String site(DataBaseHelper myDbHelper, String type) {
		// An unset country defaults to "wo", and "wo" reads the uk rows.
		String country = TravelGroup.group.myPrefs.getString("country_of_res", "wo").toLowerCase();
		Cursor c = myDbHelper.getCheckin(country.equals("wo") ? "uk" : country, type);
		// The url is null when the country has no row of this type, and that null reaches the
		// intent's "url" extra.
		String url = c.moveToFirst() ? c.getString(c.getColumnIndex("url")) : null;
		// The cursor is closed here, so the caller only has to close the database.
		c.close();
		return url;
	}

	private void search() {
		boolean roundtrip = roundtriptoggle.isChecked();
		// The return date is needed only for a round trip; a blank field shows one toast and
		// nothing is saved.
		if (Utils.isBlank(flightfromcode) || Utils.isBlank(flighttocode) || Utils.isBlank(mDateDisplay.getText())
				|| (roundtrip && Utils.isBlank(mDateDisplayreturn.getText()))) {
			Toast.makeText(TravelGroup.group, R.string.travel_fill_all_fields, Toast.LENGTH_SHORT).show();
			return;
		}
		String triptype = roundtrip ? "roundtrip" : "oneway";
		String nonstop = nonstoptoggle.isChecked() ? "true" : "false";
		// Position 0 of the 1 to 6 spinner is 1 traveller.
		int travellers = TravelGroup.spinner.getSelectedItemPosition() + 1;
		// The display form is turned back into day-month-year, so split("-") gives the day, month
		// and year at indexes 0, 1 and 2.
		String depdate = Utils.formattodate(mDateDisplay.getText().toString());
		String retdate = roundtrip ? Utils.formattodate(mDateDisplayreturn.getText().toString()) : "";

		DataBaseHelper myDbHelper = new DataBaseHelper(TravelGroup.group);
		try {
			// A failure to create the database is rethrown as an Error, which ends the app instead
			// of searching without storage.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		// The existing-row check for this route and trip type runs before the insert.
		myDbHelper.ifrowexists(flightfromcode, flighttocode, triptype);
		myDbHelper.insertrecentsearch_flight(flightfromcode, flighttocode, textViewfrom.getText().toString(),
				textViewto.getText().toString(), depdate, retdate, nonstop, travellers, triptype, flightfromcitycode,
				flighttocitycode);
		// The site is looked up while the database is still open; it is closed right after.
		String url = site(myDbHelper, "bf");
		myDbHelper.closeDB();

		Intent i = new Intent(TravelGroup.group, web.class);
		i.putExtra("fromclass", "flights");
		i.putExtra("url", url);
		i.putExtra("title", getString(R.string.travel_tab_flights));
		i.putExtra("fromcode", flightfromcode);
		i.putExtra("tocode", flighttocode);
		String[] dep = depdate.split("-");
		i.putExtra("depday", Integer.parseInt(dep[0]));
		i.putExtra("depmonth", Integer.parseInt(dep[1]));
		i.putExtra("depyear", Integer.parseInt(dep[2]));
		// A one-way search carries no return extras at all, and the empty retdate is never split.
		if (roundtrip) {
			String[] ret = retdate.split("-");
			i.putExtra("returnday", Integer.parseInt(ret[0]));
			i.putExtra("returnmonth", Integer.parseInt(ret[1]));
			i.putExtra("returnyear", Integer.parseInt(ret[2]));
		}
		i.putExtra("triptype", triptype);
		i.putExtra("nonstop", nonstop);
		i.putExtra("travellers", travellers);
		// The activity is started from the group, whose context also created the intent.
		TravelGroup.group.startActivity(i);
	}
}
