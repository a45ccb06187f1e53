/*
 * Shows one airport, held in the public statics below, and opens that airport's services from its
 * buttons. load() fills all 34 statics in one fixed order from a Source, which reads either the
 * prefs through PREF_KEYS or a recent-airports row through COLUMNS, so both arrays must stay
 * aligned with load() index for index. Setting the text of airport is the trigger for everything
 * else: its TextWatcher refreshes the wifi icon and saves the current statics as a recent airport,
 * so the statics must be set before the text. onClick routes each button either to another
 * activity or, through page(), to the mobile or desktop URL of the airport.
 */
package com.zenrevio;

import java.io.IOException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvero.airport.R;
import com.zenrevio.utils.Utils;

/*
 * The airport tab: shows the airport held in the statics below (restored from the airport_* prefs
 * that DefaultAirport writes and Tabviewapp.storeairportvalues saves back) and opens its services.
 * AirportFinder and MyTripsDetails change the statics and then the text of airport; every airport
 * shown is kept in the recent airports list (ap_recentsearch) to switch back to.
 */
public class Airport extends Activity implements View.OnClickListener {

	/**
	 * Set by other classes after they change the statics; each text change saves the airport to
	 * the recent list, so it must only be set once the statics describe that airport.
	 */
	public static TextView airport;
	/**
	 * Each is null when its pref key is missing, because the prefs Source passes null as the
	 * default.
	 */
	public static String code, cityid, cityname, statename, countryname, gmt, countrycode, latitude,
			longitude, phoneno, email, wifi, arrival_url, arrival_url_dtop, departure_url,
			departure_url_dtop, mobile_url, dtop_url, terminal_map, foodshops, terminal_map_dtop,
			foodshops_dtop, fb_url, twitter_url, googleplus, wiki_url, grndTranspo, rentalCarUrl,
			parking, directions, grndTranspo_dtop, rentalCarUrl_dtop, parking_dtop, directions_dtop;

	// The pref keys and the ap_recentsearch columns of the statics, both in the order of load()
	// (which is also the order of DataBaseHelper.insertrecentsearch_airport's arguments).
	private static final String[] PREF_KEYS = { "airport_code_more", "airport_cityid_more",
			"airport_cityname", "airport_statename", "airport_countryname", "airport_gmtdiff_more",
			"airport_countrycode", "airport_latitude", "airport_longitude", "airport_phoneno",
			"airport_email", "airport_wifi", "airport_arrival_url", "airport_arrival_url_dtop",
			"airport_departure_url", "airport_departure_url_dtop", "airport_mobile_url",
			"airport_dtop_url", "airport_terminal_map", "airport_foodshops",
			"airport_terminal_map_dtop", "airport_foodshops_dtop", "fb_url_ap", "twitter_url_ap",
			"googleplus_url_ap", "wiki_url_ap", "grndTranspo_url_ap", "rentalCarUrl_ap", "parking_ap",
			"directions_ap", "grndTranspo_dtop_url_ap", "rentalCarUrl_dtop_ap", "parking_dtop_ap",
			"directions_dtop_ap" };
	/**
	 * Index 0 ("city") is read into code, not into cityname; each entry lines up with the
	 * PREF_KEYS entry at the same index.
	 */
	private static final String[] COLUMNS = { "city", "cityid", "cityname", "statename",
			"countryname", "gmt", "countrycode", "latitude", "longitude", "phone_no", "email", "wifi",
			"arr_url", "dt_arr_url", "dep_url", "dt_dep_url", "mob_url", "dtop_url", "terminal_map",
			"foodshops", "terminal_map_dtop", "foodshops_dtop", "fb_url", "twitter_url",
			"googleplus_url", "wiki_url", "grnd_transpo_url", "rental_car_url", "parking_url",
			"directions_url", "grnd_transpo_dtop_url", "rental_car_url_dtop", "parking_dtop_url",
			"directions_dtop_url" };

	// The fields of a server's airport record that AirportFinder and MyTripsDetails set the statics
	// from; each is read before any static is set.
	static final String[] RECORD_KEYS = { "s_city", "s_code", "s_title", "s_country", "s_cityid", "s_state",
			"s_gmtdiff", "s_countrycode", "s_latitude", "s_longitude", "s_airport_phone_number",
			"s_airport_email", "wifi", "s_mobile_arrival_url", "s_mobile_departure_url", "s_mobile_url",
			"s_url", "s_mobile_terminal_map_url", "foodshops_mobile", "s_terminal_map_url", "foodshops",
			"s_realtime_arrival_url", "s_realtime_departure_url", "facebook", "twitter", "googleplus",
			"wiki", "s_mobile_ground_transportation", "mobile_rental_cars", "mobile_parking",
			"s_mobile_directions", "s_ground_transportation", "rental_cars", "parking", "directions" };

	/**
	 * Returns the value for position i of load(); the position is the same for PREF_KEYS and
	 * COLUMNS.
	 */
	private interface Source {
		String get(int i);
	}

	/**
	 * Assigns by position only, so one index out of order in either key array puts every value
	 * after it into the wrong static.
	 */
	private static void load(Source s) {
		code = s.get(0); cityid = s.get(1); cityname = s.get(2); statename = s.get(3);
		countryname = s.get(4); gmt = s.get(5); countrycode = s.get(6); latitude = s.get(7);
		longitude = s.get(8); phoneno = s.get(9); email = s.get(10); wifi = s.get(11);
		arrival_url = s.get(12); arrival_url_dtop = s.get(13); departure_url = s.get(14);
		departure_url_dtop = s.get(15); mobile_url = s.get(16); dtop_url = s.get(17);
		terminal_map = s.get(18); foodshops = s.get(19); terminal_map_dtop = s.get(20);
		foodshops_dtop = s.get(21); fb_url = s.get(22); twitter_url = s.get(23);
		googleplus = s.get(24); wiki_url = s.get(25); grndTranspo = s.get(26);
		rentalCarUrl = s.get(27); parking = s.get(28); directions = s.get(29);
		grndTranspo_dtop = s.get(30); rentalCarUrl_dtop = s.get(31); parking_dtop = s.get(32);
		directions_dtop = s.get(33);
	}

	/**
	 * Every id here gets this activity as its click listener, so each must exist in
	 * R.layout.airport; findViewById would return null and the listener call would throw.
	 */
	private static final int[] BUTTONS = { R.id.ap_arrivals, R.id.ap_departures, R.id.ap_airlines,
			R.id.ap_car_rentals, R.id.ap_statistics, R.id.ap_flight_status, R.id.ap_next_flights,
			R.id.ap_local_info, R.id.ap_website, R.id.ap_terminal_map, R.id.ap_food, R.id.ap_parking,
			R.id.ap_ground, R.id.ap_rental_cars, R.id.ap_directions, R.id.ap_facebook, R.id.ap_twitter,
			R.id.ap_googleplus, R.id.ap_wiki, R.id.ap_recent };

	private SharedPreferences myPrefs;
	private ImageView wifi_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		wifi_icon = (ImageView) findViewById(R.id.ap_wifi);
		for (int id : BUTTONS)
			findViewById(id).setOnClickListener(this);

		// The watcher is added before load() and setText() below, so the airport restored at start
		// also goes through showwifi() and the recent list.
		airport = (TextView) findViewById(R.id.ap_name);
		// Every airport shown (restored here, or set by AirportFinder / MyTripsDetails after they
		// change the statics) goes to the top of the recent airports.
		airport.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				showwifi();
				// With no saved airport, code is null and the text is "", so nothing is saved;
				// both must be non-blank.
				if (!Utils.isBlank(code) && !Utils.isBlank(s))
					saverecent(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// Restores the statics from the prefs; keys that were never written leave their statics
		// null.
		load(new Source() {
			public String get(int i) {
				return myPrefs.getString(PREF_KEYS[i], null);
			}
		});
		// Comes after load() so the watcher sees this airport's wifi value and code.
		airport.setText(myPrefs.getString("airport_name_more", ""));
	}

	/**
	 * Because the image is set even when the icon is hidden, a later "1" or "2" only needs the
	 * visibility change.
	 */
	private void showwifi() {
		// wifi: "1" free, "2" paid, anything else none
		wifi_icon.setVisibility("1".equals(wifi) || "2".equals(wifi) ? View.VISIBLE : View.GONE);
		wifi_icon.setImageResource("2".equals(wifi) ? R.drawable.wifi_paid : R.drawable.wifi_free);
	}

	/**
	 * Creates the database if needed and opens it; an IOException becomes an Error. Every caller
	 * closes the helper itself once done.
	 */
	private DataBaseHelper opendb() {
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		myDbHelper.openDataBase();
		return myDbHelper;
	}

	private void saverecent(String text) {
		// The arguments follow load()'s order, preceded by the text shown, which becomes the list
		// label ("textview") in showrecent().
		DataBaseHelper myDbHelper = opendb();
		myDbHelper.ifairportrowexists(code);
		myDbHelper.insertrecentsearch_airport(text, code, cityid, cityname, statename, countryname,
				gmt, countrycode, latitude, longitude, phoneno, email, wifi, arrival_url,
				arrival_url_dtop, departure_url, departure_url_dtop, mobile_url, dtop_url,
				terminal_map, foodshops, terminal_map_dtop, foodshops_dtop, fb_url, twitter_url,
				googleplus, wiki_url, grndTranspo, rentalCarUrl, parking, directions,
				grndTranspo_dtop, rentalCarUrl_dtop, parking_dtop, directions_dtop);
		myDbHelper.closeDB();
	}

	@Override
	public void onClick(View v) {
		// Arrivals and departures go to FlightInfo, the service pages go to Webview, and the
		// remaining buttons start their own activities with the airport's code, city id or name.
		int id = v.getId();
		if (id == R.id.ap_arrivals)
			flightinfo(arrival_url, arrival_url_dtop);
		else if (id == R.id.ap_departures)
			flightinfo(departure_url, departure_url_dtop);
		else if (id == R.id.ap_airlines)
			startActivity(new Intent(this, Airlines.class).putExtra("airport", code));
		else if (id == R.id.ap_car_rentals)
			startActivity(new Intent(this, Airlines.class).putExtra("cityid", cityid));
		else if (id == R.id.ap_statistics)
			// the rank, on-time and delay figures exist for US airports only
			startActivity(new Intent(this, AirportData.class).putExtra("code", code)
					.putExtra("country", "US".equalsIgnoreCase(countrycode) ? 1 : 0));
		else if (id == R.id.ap_flight_status)
			startActivity(new Intent(this, FlightStatusfromAirlines.class).putExtra("code", code));
		else if (id == R.id.ap_next_flights)
			startActivity(new Intent(this, NextFlightSearch.class)
					.putExtra("name", airport.getText().toString())
					.putExtra("city_name", cityname).putExtra("code", code));
		else if (id == R.id.ap_local_info)
			localinfo();
		else if (id == R.id.ap_website)
			webview(R.string.ap_website, mobile_url, dtop_url);
		else if (id == R.id.ap_terminal_map)
			webview(R.string.ap_terminal_map, terminal_map, terminal_map_dtop);
		else if (id == R.id.ap_food)
			webview(R.string.ap_food, foodshops, foodshops_dtop);
		else if (id == R.id.ap_parking)
			webview(R.string.ap_parking, parking, parking_dtop);
		else if (id == R.id.ap_ground)
			webview(R.string.ap_ground, grndTranspo, grndTranspo_dtop);
		else if (id == R.id.ap_rental_cars)
			webview(R.string.ap_rental_cars, rentalCarUrl, rentalCarUrl_dtop);
		else if (id == R.id.ap_directions)
			webview(R.string.ap_directions, directions, directions_dtop);
		else if (id == R.id.ap_facebook)
			webview(R.string.ap_facebook, fb_url, null);
		else if (id == R.id.ap_twitter)
			webview(R.string.ap_twitter, twitter_url, null);
		else if (id == R.id.ap_googleplus)
			webview(R.string.ap_googleplus, googleplus, null);
		else if (id == R.id.ap_wiki)
			webview(R.string.ap_wiki, wiki_url, null);
		else if (id == R.id.ap_recent)
			showrecent();
	}

	// the mobile page, or the desktop one when the airport has no mobile page
	private String page(String mobile, String dtop) {
		// For example, a blank mobile value with desktop "d" gives "d"; when both are blank, a
		// toast appears and null is returned, and the caller then starts nothing.
		String url = Utils.isBlank(mobile) ? dtop : mobile;
		if (Utils.isBlank(url))
			Toast.makeText(this, R.string.ap_no_page, Toast.LENGTH_SHORT).show();
		return Utils.isBlank(url) ? null : url;
	}

	/**
	 * Uses the same mobile-first choice as webview(); the extra actionB is always "true".
	 */
	private void flightinfo(String mobile, String dtop) {
		String url = page(mobile, dtop);
		if (url != null)
			// a title other than "back" lets FlightInfo take this airport to the travel tab's
			// flight form; without that tab or form (show_travel, show_airline) the "back" title
			// hides those actions
			startActivity(new Intent(this, FlightInfo.class).putExtra("url", url)
					.putExtra("title", getString(myPrefs.getInt("show_travel", 0) == 1
							&& myPrefs.getInt("show_airline", 0) == 1 ? R.string.airport : R.string.back))
					.putExtra("actionB", "true"));
	}

	/**
	 * The social buttons pass null for the desktop page, so only their single URL is ever used.
	 */
	private void webview(int title, String mobile, String dtop) {
		String url = page(mobile, dtop);
		if (url != null)
			startActivity(new Intent(this, Webview.class).putExtra("title", getString(title))
					.putExtra("url", url));
	}

	// Local info is a paid feature: the purchase screen until local_info_ap_purchased is set, as in More.
	private void localinfo() {
		// The purchased flag is the only check here; without it, the purchase screen opens
		// instead.
		if (myPrefs.getBoolean("local_info_ap_purchased", false)) {
			// LocalInfoGroup reads the airport from the prefs
			if (getParent() instanceof Tabviewapp)
				((Tabviewapp) getParent()).storeairportvalues();
			startActivity(new Intent(this, LocalInfoGroup.class));
		} else
			startActivity(new Intent(this, PurchaseLocalInfo.class));
	}

	// The recent airports: a tap shows that airport again, a long tap removes it from the list.
	private void showrecent() {
		// All rows are copied into arrays before the cursor and database are closed, because the
		// dialog callbacks run later and read only these arrays, indexed by cursor position.
		DataBaseHelper myDbHelper = opendb();
		final Cursor c = myDbHelper.getAirportrecentsearch();
		final String[] items = new String[c.getCount()];
		final int[] ids = new int[c.getCount()];
		final String[][] rows = new String[c.getCount()][COLUMNS.length];
		while (c.moveToNext()) {
			items[c.getPosition()] = c.getString(c.getColumnIndex("textview"));
			ids[c.getPosition()] = c.getInt(c.getColumnIndex("_id"));
			for (int i = 0; i < COLUMNS.length; i++)
				rows[c.getPosition()][i] = c.getString(c.getColumnIndex(COLUMNS[i]));
		}
		c.close();
		myDbHelper.closeDB();
		// With no rows, only a toast appears and no dialog opens.
		if (items.length == 0) {
			Toast.makeText(this, R.string.no_recent_searches, Toast.LENGTH_SHORT).show();
			return;
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.ap_recent)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, final int which) {
						// Restores the statics from the chosen row first; setText then runs the
						// watcher, which saves the airport again as the latest recent one.
						load(new Source() {
							public String get(int i) {
								return rows[which][i];
							}
						});
						airport.setText(items[which]);
					}
				}).create();
		dialog.show();
		// The builder takes only a tap listener, so the long tap is set on the dialog's own list
		// view after show().
		dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				DataBaseHelper myDbHelper = opendb();
				// Deletes by the row's _id. The dialog is dismissed rather than refreshed, so the
				// next opening reads the list again.
				myDbHelper.removerecentsearchairport(ids[position]);
				myDbHelper.closeDB();
				dialog.dismiss();
				return true;
			}
		});
	}
}
