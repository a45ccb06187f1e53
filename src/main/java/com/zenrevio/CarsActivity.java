/*
 * Runs the car rental search form. onCreate builds the form on the group activity with the time
 * spinners, restores the last search and connects each field to the city dialog, the date picker
 * or the recent-search dialog. The picked cities live in static fields shared with those dialogs,
 * so each visible label and the codes behind it are set separately. search checks the required
 * values, records the search in the recent-car table and pushes CarList onto the group's flipper.
 * searchintent later turns the same static state into extras for the web screen.
 */
package com.zenrevio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The car search form, child 2 of TravelGroup's flipper. Its fields are static: TravelGroup's
 * search dialog and CarRecentSearchDialog write them, and Tabviewapp stores them under "carsarray",
 * which this screen restores. A search is kept in the recent car searches and opens CarList, the
 * rental companies of the pickup city, on top of the flipper.
 */
public class CarsActivity extends Activity {
	/**
	 * Static so the dialogs can write straight into the live form; each onCreate rebinds them to
	 * the newly built views.
	 */
	public static TextView cars_city, cars_pickupdate, cars_dropoffdate, cars_dropofflocation;
	public static ToggleButton differentdropoff_toggle;
	/**
	 * Codes and names behind the city labels; search requires carcitycode, and cardropoffcode as
	 * well when the drop-off toggle is on.
	 */
	public static String carcitycode, carcity, carstate, carcountry, carstateid, carcountryid, cardropoffcode, cardropoffcity;
	/**
	 * Spinner labels in position order; restore maps a stored label back to its position with
	 * indexOf on this array.
	 */
	private String[] timenames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order Tabviewapp.storecarvalues reads the positions in
		timenames = new String[] { getString(R.string.anytime), getString(R.string.early_morning), getString(R.string.morning), "Noon", getString(R.string.afternoon),
				getString(R.string.early_evening), getString(R.string.evening), "12am", "1am", "2am", "3am", "4am", "5am", "6am", "7am", "8am", "9am", "10am", "11am",
				"12pm", "1pm", "2pm", "3pm", "4pm", "5pm", "6pm", "7pm", "8pm", "9pm", "10pm", "11pm" };
		// Built on the group, so the tab buttons' onClick handlers are TravelGroup's
		setContentView(TravelGroup.group.makeCarSpinner(TravelGroup.group, timenames));
		// These lookups find views in the layout returned by makeCarSpinner; restore must come
		// after them because it writes into these fields.
		cars_city = (TextView) findViewById(R.id.cars_city);
		cars_pickupdate = (TextView) findViewById(R.id.cars_pickupdate);
		cars_dropoffdate = (TextView) findViewById(R.id.cars_dropoffdate);
		cars_dropofflocation = (TextView) findViewById(R.id.cars_dropofflocation);
		differentdropoff_toggle = (ToggleButton) findViewById(R.id.cars_differentdropoff);
		Button recent = (Button) findViewById(R.id.cars_recent);
		Button search = (Button) findViewById(R.id.cars_search);

		// Runs before any listener is attached, so setting the toggle here fires nothing; the
		// visibility line further down settles the drop-off field.
		restore();

		cars_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The pickup and drop-off fields open the same "cities" search; only the target
				// view differs.
				TravelGroup.group.callcustomdialog(new CustomizeDialog(TravelGroup.group), cars_city,
						getString(R.string.enter_city), "cities");
			}
		});
		cars_dropofflocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TravelGroup.group.callcustomdialog(new CustomizeDialog(TravelGroup.group), cars_dropofflocation,
						getString(R.string.enter_city), "cities");
			}
		});
		cars_pickupdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HotelsActivity.pickdate(cars_pickupdate);
			}
		});
		cars_dropoffdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HotelsActivity.pickdate(cars_dropoffdate);
			}
		});
		differentdropoff_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cars_dropofflocation.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		// Applies the restored toggle state once, because the change listener only reacts to later
		// changes.
		cars_dropofflocation.setVisibility(differentdropoff_toggle.isChecked() ? View.VISIBLE : View.GONE);
		recent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is built on the group activity, so its list and database use the
				// group's context.
				TravelGroup.group.callcarrecentlistdialog(new CarRecentSearchDialog(TravelGroup.group), "cars",
						getString(R.string.travel_recent_cars));
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
	}

	/*Fills the form from the search Tabviewapp stored, else today, tomorrow and 10am*/
	@SuppressWarnings("unchecked")
	private void restore() {
		SharedPreferences myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		// A null map means no stored search and takes the defaults branch below.
		Map<String, String> carsarray = (Map<String, String>) ObjectSerializer.deserialize(myPrefs.getString("carsarray", null));
		if (carsarray == null) {
			Calendar c = Calendar.getInstance();
			cars_pickupdate.setText(HotelsActivity.displaydate(c));
			c.add(Calendar.DAY_OF_MONTH, 1);
			cars_dropoffdate.setText(HotelsActivity.displaydate(c));
			// Position 17 holds "10am" because the seven named periods fill 0 to 6 and the hours
			// start with 12am at 7, so 10am is 7 + 10.
			TravelGroup.spinner_pickuptime.setSelection(17);
			TravelGroup.spinner_dropofftime.setSelection(17);
			return;
		}
		carcitycode = carsarray.get("carcitycode");
		cars_city.setText(carsarray.get("cars_city"));
		cars_pickupdate.setText(FlightsActivity.restoredate(carsarray.get("cars_pickupdate")));
		cars_dropoffdate.setText(FlightsActivity.restoredate(carsarray.get("cars_dropoffdate")));
		// stored as labels; a label of another language is not found and leaves "anytime"
		TravelGroup.spinner_pickuptime.setSelection(Math.max(0, Arrays.asList(timenames).indexOf(carsarray.get("pickuptime"))));
		TravelGroup.spinner_dropofftime.setSelection(Math.max(0, Arrays.asList(timenames).indexOf(carsarray.get("dropofftime"))));
		// The drop-off values are restored only for a stored "y"; otherwise the static fields keep
		// whatever they already held.
		if ("y".equals(carsarray.get("isdifferent_dropoff"))) {
			differentdropoff_toggle.setChecked(true);
			cars_dropofflocation.setText(carsarray.get("dropofflocation_labelentry"));
			cardropoffcode = carsarray.get("cardropoffcode");
			cardropoffcity = carsarray.get("cardropoffcity");
		}
		carcity = carsarray.get("carcity");
		carstate = carsarray.get("carstate");
		carcountry = carsarray.get("carcountry");
		carstateid = carsarray.get("carstateid");
		carcountryid = carsarray.get("carcountryid");
	}

	private void search() {
		boolean different = differentdropoff_toggle.isChecked();
		// A blank city code or date, or a missing drop-off code while the toggle is on, stops here
		// with a toast, and nothing is stored or opened. The code is checked rather than the
		// label, so a label with no picked city does not pass.
		if (Utils.isBlank(carcitycode) || Utils.isBlank(cars_pickupdate.getText()) || Utils.isBlank(cars_dropoffdate.getText())
				|| (different && Utils.isBlank(cardropoffcode))) {
			Toast.makeText(TravelGroup.group, R.string.travel_fill_all_fields, Toast.LENGTH_SHORT).show();
			return;
		}
		DataBaseHelper myDbHelper = new DataBaseHelper(TravelGroup.group);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		// Given the pickup code and the effective drop-off code, the same pair the insert below
		// receives.
		myDbHelper.ifrowexistscar(carcitycode, different ? cardropoffcode : carcitycode);
		// Dates are stored through Utils.formattodate and times as spinner positions. Without a
		// different drop-off, the pickup code, label and city fill the drop-off columns, and
		// CarRecentSearchDialog copies them back from there.
		myDbHelper.insertrecentsearch_car(carcitycode, cars_city.getText().toString(), carcity, carstate, carcountry,
				carstateid, carcountryid, Utils.formattodate(cars_pickupdate.getText().toString()),
				Utils.formattodate(cars_dropoffdate.getText().toString()), different ? "y" : "n",
				TravelGroup.spinner_pickuptime.getSelectedItemPosition(), TravelGroup.spinner_dropofftime.getSelectedItemPosition(),
				different ? cardropoffcode : carcitycode, different ? cars_dropofflocation.getText().toString() : cars_city.getText().toString(),
				different ? cardropoffcity : carcity);
		// This helper is local to the call, so it is closed as soon as the row is written.
		myDbHelper.closeDB();

		// CarList is started under the id "CarList" with FLAG_ACTIVITY_CLEAR_TOP. Its decor view
		// is appended to the flipper and shown as the last child, leaving the form beneath it.
		View carlist = TravelGroup.group.getLocalActivityManager().startActivity("CarList",
				new Intent(TravelGroup.group, CarList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		TravelGroup.group.flipper.addView(carlist);
		TravelGroup.group.flipper.setDisplayedChild(TravelGroup.group.flipper.getChildCount() - 1);
	}

	/*The search handed to web: the form's values; CarList adds the company and its locations*/
	static Intent searchintent() {
		// Reads the static fields at call time, so it reflects the form as it stands when the call
		// is made, not as it was when search ran.
		Intent i = new Intent(TravelGroup.group, web.class);
		i.putExtra("fromclass", "cars");
		i.putExtra("title", TravelGroup.group.getString(R.string.travel_tab_cars));
		i.putExtra("carscity", carcity);
		i.putExtra("carsstate", carstate);
		i.putExtra("carscountry", carcountry);
		i.putExtra("carsstateid", carstateid);
		i.putExtra("carscountryid", carcountryid);
		// The parts are taken as day, month and year in that order and must be numeric, since
		// Integer.parseInt throws NumberFormatException otherwise.
		String[] pickup = Utils.formattodate(cars_pickupdate.getText().toString()).split("-");
		i.putExtra("pickupday", Integer.parseInt(pickup[0]));
		i.putExtra("pickupmonth", Integer.parseInt(pickup[1]));
		i.putExtra("pickupyear", Integer.parseInt(pickup[2]));
		String[] dropoff = Utils.formattodate(cars_dropoffdate.getText().toString()).split("-");
		i.putExtra("dropoffday", Integer.parseInt(dropoff[0]));
		i.putExtra("dropoffmonth", Integer.parseInt(dropoff[1]));
		i.putExtra("dropoffyear", Integer.parseInt(dropoff[2]));
		// Times go out as the selected labels, not positions, so "10am" or the localized "anytime"
		// text is sent.
		i.putExtra("pickuptime", TravelGroup.spinner_pickuptime.getSelectedItem().toString());
		i.putExtra("dropofftime", TravelGroup.spinner_dropofftime.getSelectedItem().toString());
		return i;
	}
}
