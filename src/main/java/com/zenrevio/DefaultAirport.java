/*
 * Lets the user pick an airport, either by typing a search term into a dialog list or from the
 * device's location. Both paths run an AsyncTask whose background step builds a lookup URL and
 * calls getairports. That method parses the JSON reply into one display array plus many parallel
 * per-field arrays, all sharing the same row index. On the UI thread, postdownload binds the
 * results held in mString to the ListView. A row click copies that index's fields from every
 * parallel array into shared preferences and shows the row text in the airport view. The static da
 * and customizeDialog references, and the instance arrays rewritten on each reply, are shared by
 * all tasks and callbacks.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultAirport extends Activity {
	private Button done;
	/**
	 * Public static, so code holding only the class can update it; the row click writes the chosen
	 * airport's display text here.
	 */
	public static TextView airport;
	private RelativeLayout layoutairport;

	/**
	 * Holds the reply text after it is wrapped in an outer object so it can be parsed as a
	 * JSONObject.
	 */
	private String jString = "";
	private JSONObject jObject;
	private String key;
	/**
	 * The result list that postdownload binds to the ListView; the tasks assign it from the worker
	 * thread, and postdownload reads it instead of the task's return value.
	 */
	private String mString[];
	/**
	 * Display rows built by getairports, in the same order as every per-field array below.
	 */
	private String list[];
	/**
	 * Each per-field array from here on is indexed by list row, and getairports reallocates all of
	 * them on every reply.
	 */
	private String codes[];
	private String flight_cityidarr[];
	private String countryarr[];
	private String gmtdiff[];
	private String countrycode_array[];
	private String citiesarr[];
	private String statearr[];
	private String latitude_array[];
	private String longitude_array[];
	private String airport_phonenumber[];
	private String airport_email[];
	private String airport_wifi[];

	private String mobile_arrival_url[];
	private String desktop_arrival_url[];
	private String mobile_departure_url[];
	private String desktop_departure_url[];
	private String mobile_url_array[];
	private String s_url_array[];
	private String terminal_map_array[];
	private String foodshops_array[];

	private String terminal_map_dtop_array[];
	private String foodshops_dtop_array[];

	private String fb_url_array[];
	private String twitter_url_array[];
	private String googleplus_url_array[];
	private String wiki_url_array[];
	private String grndTranspo_array[];
	private String rentalCarUrl_array[];
	private String parking_array[];
	private String directions_array[];

	private String grndTranspo_dtop_array[];
	private String rentalCarUrl_dtop_array[];
	private String parking_dtop_array[];
	private String directions_dtop_array[];

	/**
	 * Lowercased language code from preferences (default "en"), sent as the ml query parameter in
	 * both lookup URLs.
	 */
	private static String lang_code;

	private static SharedPreferences myPrefs;

	/**
	 * Set in onCreate and used as the Context by the inner classes, postdownload and the location
	 * code.
	 */
	public static DefaultAirport da;
	private LocationManager lm;
	private ProgressDialog progressDialog;
	private TextView airports, airlines, cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defaultairport);

		airports = (TextView) findViewById(R.id.side_ap);
		airlines = (TextView) findViewById(R.id.side_airline);
		cities = (TextView) findViewById(R.id.side_city);

		// These counts are fixed literals in the code, not values fetched at run time.
		airports.setText(getString(R.string.airport) + ": 2490");
		cities.setText(getString(R.string.city) + ": 39812");
		airlines.setText(getString(R.string.airlines) + ": 552");

		// Static, so the row-click handler and the Done button write to the same "preference"
		// file.
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);

		lang_code = myPrefs.getString("default_language_code", "en")
				.toLowerCase();

		// Must be assigned before lm, because the LocationManager is fetched through da.
		da = this;
		lm = (LocationManager) da.getSystemService(Context.LOCATION_SERVICE);
		done = (Button) findViewById(R.id.done);
		layoutairport = (RelativeLayout) findViewById(R.id.layoutairport);
		airport = (TextView) findViewById(R.id.airport);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor prefsEditor = myPrefs.edit();
				// Done always stores the fixed code "LAX" under default_ap; choosing a row writes
				// the airport_* keys instead and never touches default_ap.
				prefsEditor.putString("default_ap", "LAX");
				prefsEditor.commit();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		layoutairport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any failure while building or showing the dialog is only printed, so the tap
				// then has no visible effect.
				try {
					CustomizeDialog cDialog = new CustomizeDialog(
							DefaultAirport.this);
					callcustomdialog(cDialog, airport,
							getString(R.string.enter_airport), "airports");

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Static so that the row-click handler in postdownload can dismiss whichever dialog was shown
	 * last.
	 */
	static CustomizeDialog customizeDialog;

	void callcustomdialog(CustomizeDialog custDialog, TextView txttemp,
			String txttitle, String type) {
		// Stored before showing so customizeDialog is already set when a later row click calls
		// dismiss.
		customizeDialog = custDialog;
		customizeDialog.showdialog(txttemp, txttitle, type);
		customizeDialog.show();

	}

	/*
	 * When User enters text in airport list dialogue. this service is executed.
	 */

	public void updateAdapter(CharSequence val,
			final ArrayAdapter<String> adapter, final ListView aCT,
			final TextView temptxt, final String type) {
		// Read later by parse on the worker thread, so it must be set before the task starts.
		key = val.toString();
		int keylength = key.length();
		try {
			// mString is emptied on every keystroke. With fewer than 3 characters no task runs, so
			// the list keeps showing its previous adapter, whose rows a click reads.
			mString = new String[0];

			// For example, "LA" sends no request, while "LAX" starts one; every keystroke at or
			// past three characters starts its own task.
			if (keylength >= 3) {
				DownloadImageTask task = new DownloadImageTask();
				task.aCtemp = aCT;
				task.texttemp = temptxt;
				task.type = type;
				// The "asd" argument is ignored, because doInBackground never reads its
				// parameters.
				task.execute("asd");
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * When Location based Service is detected. This method is executed
	 */

	private class DownloadGpsTask extends AsyncTask<String, Void, String[]> {
		/**
		 * Copied in by onLocationChanged before execute; myLocation supplies the coordinates that
		 * parsegps puts in the URL.
		 */
		ListView aCtemp;
		TextView texttemp;
		String type;
		Location myLocation;

		// can use UI thread here
		protected void onPreExecute() {

			// Shows the progress bar held statically by CustomizeDialog; postdownload hides it
			// again.
			CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);

		}

		// automatically done on worker thread (separate from UI thread)
		protected String[] doInBackground(String... text) {
			try {
				// If the request or parsing throws, mString keeps its earlier value, and
				// postdownload displays that instead.
				mString = parsegps(myLocation);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The returned array is ignored, because onPostExecute reads mString through
			// postdownload.
			return mString;
		}

		// can use UI thread here
		protected void onPostExecute(final String[] txt) {

			postdownload(aCtemp, texttemp);
		}

	}

	/*
	 * Send request to get current airport using current location
	 */

	private String[] parsegps(Location location) throws Exception {

		// Builds a geographic query; for lat 33.94 and long -118.40 it ends
		// "type=geo&lat=33.94&long=-118.4&ml=en&device=android", since a double prints without a
		// trailing zero.
		String urlvalue = "https://www.airport-lookup.example/rpc/getairportfromcodes.php?";

		urlvalue += "type=geo" + "&lat=";
		urlvalue += location.getLatitude();
		urlvalue += "&long=";
		urlvalue += location.getLongitude();
		urlvalue += "&ml=" + lang_code;
		urlvalue += "&device=android";

		// Any whitespace left in the URL is turned into %20 before the URL object is built.
		String replaced = urlvalue.replaceAll("\\s", "%20");

		list = getairports(replaced);

		return list;
	}

	/*
	 * Location Based Service. Calls uplevels to perform the necessary
	 * operations
	 */

	public class LocationBasedService implements LocationListener {
		ListView aCT;
		TextView temptxt;
		String type;

		public LocationBasedService(ListView aCtem, TextView texttem,
				String typ) {
			aCT = aCtem;
			temptxt = texttem;
			type = typ;

			// Creating the listener opens a cancelable progress dialog in the shared
			// progressDialog field; cancelling it, by the user or in code, stops this listener's
			// location updates.
			progressDialog = ProgressDialog.show(da, "Current location",
					"Fetching current location", true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							da.lm.removeUpdates(LocationBasedService.this);
						}
					});
		}

		@Override
		public void onLocationChanged(Location location) {

			// Each fix starts a lookup task bound to the list and text view given at construction.
			DownloadGpsTask task = new DownloadGpsTask();
			task.aCtemp = aCT;
			task.texttemp = temptxt;
			task.type = type;
			task.myLocation = location;
			task.execute("asd");

			// Dialog.cancel also runs the cancel listener set in the constructor, so this call
			// removes the location updates after the first fix.
			progressDialog.cancel();

		}

		/**
		 * The LocationListener interface requires these callbacks; provider and status changes are
		 * ignored.
		 */
		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/*
	 * Requests location updates from the network provider, or from GPS if the
	 * network provider is disabled.
	 */

	public void gpsupdateAdapter(final ArrayAdapter<String> adapter,
			final ListView aCT, final TextView temptxt, final String type) {
		// Built first because its constructor opens progressDialog, which the no-provider branch
		// below has to close.
		LocationListener mlocListener = new LocationBasedService(aCT, temptxt,
				type);
		String serviceString = null;
		// The network provider is preferred, and GPS is used only when network location is
		// disabled.
		if (da.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			serviceString = LocationManager.NETWORK_PROVIDER;

		else if (da.lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			serviceString = LocationManager.GPS_PROVIDER;

		else {
			Toast.makeText(da, "Provider Not available", Toast.LENGTH_SHORT)
					.show();
			progressDialog.cancel();
		}

		// Updates are requested at most every 1000 ms or every 100 m of movement.
		if (serviceString != null)
			da.lm.requestLocationUpdates(serviceString, 1000, 100.0f,
					mlocListener);

	}

	/*
	 * Send Request for AutocomleteTextview or dialog listview depending upon
	 * the text entered by the user.
	 */

	private String[] parse() throws Exception {

		String urlvalue = "https://www.airport-lookup.example/rpc/getairportfromcodes.php?";
		// For example, key "los angeles" is encoded as "key=los+angeles", giving
		// "...key=los+angeles&ml=en".
		urlvalue += "key=";
		// The key is sent in its encoded form, the field left as typed for the next search.
		// URLEncoder turns spaces into '+', so the whitespace replacement below only affects
		// lang_code.
		urlvalue += URLEncoder.encode(key, "utf-8");
		urlvalue += "&ml=" + lang_code;

		String replaced = urlvalue.replaceAll("\\s", "%20");

		list = getairports(replaced);

		return list;

	}

	/**
	 * Fetches the URL, parses the reply and fills list plus every parallel array; any network or
	 * JSON error is thrown to the calling task.
	 */
	private String[] getairports(String urlvalue) throws Exception {

		URL updateURL = new URL(urlvalue);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayBuffer baf = new ByteArrayBuffer(100);

		int current = 0;
		// Reads the whole body one byte at a time through the buffered stream until end of stream.
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		// Decodes the bytes with the platform's default charset.
		String str = new String(baf.toByteArray());

		// The reply is expected to be a bare JSON array; wrapping it as
		// {"popup":{"menuitem":[...]}} lets it be parsed as an object and then unwrapped. Any
		// other reply raises a JSONException.
		jString = "{ \"popup\": {\"menuitem\":";

		jString += str;
		jString += "}}";

		jObject = new JSONObject(jString);

		JSONObject menuobj = jObject.getJSONObject("popup");

		JSONArray menuitemArray = menuobj.getJSONArray("menuitem");

		int lengtharr = menuitemArray.length();

		// Replacing every array here means a row index from an earlier list no longer refers to
		// the same airport.
		list = new String[lengtharr];

		flight_cityidarr = new String[lengtharr];
		codes = new String[lengtharr];
		citiesarr = new String[lengtharr];
		statearr = new String[lengtharr];
		countryarr = new String[lengtharr];
		gmtdiff = new String[lengtharr];
		countrycode_array = new String[lengtharr];

		latitude_array = new String[lengtharr];
		longitude_array = new String[lengtharr];

		airport_phonenumber = new String[lengtharr];
		airport_email = new String[lengtharr];
		airport_wifi = new String[lengtharr];

		mobile_arrival_url = new String[lengtharr];
		desktop_arrival_url = new String[lengtharr];
		mobile_departure_url = new String[lengtharr];
		desktop_departure_url = new String[lengtharr];
		mobile_url_array = new String[lengtharr];
		s_url_array = new String[lengtharr];

		terminal_map_array = new String[lengtharr];
		foodshops_array = new String[lengtharr];

		terminal_map_dtop_array = new String[lengtharr];
		foodshops_dtop_array = new String[lengtharr];

		fb_url_array = new String[lengtharr];
		twitter_url_array = new String[lengtharr];
		googleplus_url_array = new String[lengtharr];
		wiki_url_array = new String[lengtharr];
		grndTranspo_array = new String[lengtharr];
		rentalCarUrl_array = new String[lengtharr];
		parking_array = new String[lengtharr];
		directions_array = new String[lengtharr];

		grndTranspo_dtop_array = new String[lengtharr];
		rentalCarUrl_dtop_array = new String[lengtharr];
		parking_dtop_array = new String[lengtharr];
		directions_dtop_array = new String[lengtharr];

		for (int i = 0; i < lengtharr; i++) {

			try {

				// getString throws if an entry lacks the key, which sends control to the catch
				// block below.
				codes[i] = menuitemArray.getJSONObject(i)
						.getString("s_code");
				citiesarr[i] = menuitemArray.getJSONObject(i)
						.getString("s_city");
				statearr[i] = menuitemArray.getJSONObject(i)
						.getString("s_state");
				countryarr[i] = menuitemArray.getJSONObject(i)
						.getString("s_country");
				// A row looks like "LAX: Los Angeles Intl,\nLos Angeles, USA", built from the
				// code, the title, the city and the country.
				list[i] = codes[i]
						+ ": "
						+ menuitemArray.getJSONObject(i)
								.getString("s_title") + ",\n"
						+ citiesarr[i] + ", " + countryarr[i];

				flight_cityidarr[i] = menuitemArray.getJSONObject(i)
						.getString("s_cityid");
				countrycode_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_countrycode");
				gmtdiff[i] = menuitemArray.getJSONObject(i)
						.getString("s_gmtdiff");

				airport_phonenumber[i] = menuitemArray.getJSONObject(i)
						.getString("s_airport_phone_number");
				airport_email[i] = menuitemArray.getJSONObject(i)
						.getString("s_airport_email");
				airport_wifi[i] = menuitemArray.getJSONObject(i)
						.getString("wifi");

				latitude_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_latitude");
				longitude_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_longitude");

				mobile_arrival_url[i] = menuitemArray.getJSONObject(i)
						.getString("s_mobile_arrival_url");
				desktop_arrival_url[i] = menuitemArray.getJSONObject(i)
						.getString("s_realtime_arrival_url");
				mobile_departure_url[i] = menuitemArray.getJSONObject(i)
						.getString("s_mobile_departure_url");
				desktop_departure_url[i] = menuitemArray.getJSONObject(i)
						.getString("s_realtime_departure_url");
				mobile_url_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_mobile_url");
				s_url_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_url");

				terminal_map_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_mobile_terminal_map_url");
				foodshops_array[i] = menuitemArray.getJSONObject(i)
						.getString("foodshops_mobile");

				terminal_map_dtop_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_terminal_map_url");
				foodshops_dtop_array[i] = menuitemArray.getJSONObject(i)
						.getString("foodshops");

				fb_url_array[i] = menuitemArray.getJSONObject(i)
						.getString("facebook");
				twitter_url_array[i] = menuitemArray.getJSONObject(i)
						.getString("twitter");
				googleplus_url_array[i] = menuitemArray.getJSONObject(i)
						.getString("googleplus");
				wiki_url_array[i] = menuitemArray.getJSONObject(i)
						.getString("wiki");
				grndTranspo_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_mobile_ground_transportation");
				rentalCarUrl_array[i] = menuitemArray.getJSONObject(i)
						.getString("mobile_rental_cars");
				parking_array[i] = menuitemArray.getJSONObject(i)
						.getString("mobile_parking");
				directions_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_mobile_directions");

				grndTranspo_dtop_array[i] = menuitemArray.getJSONObject(i)
						.getString("s_ground_transportation");
				rentalCarUrl_dtop_array[i] = menuitemArray.getJSONObject(i)
						.getString("rental_cars");
				parking_dtop_array[i] = menuitemArray.getJSONObject(i)
						.getString("parking");
				directions_dtop_array[i] = menuitemArray.getJSONObject(i)
						.getString("directions");

			}

			catch (Exception ex) {
				ex.printStackTrace();
				// The list ends before an entry that lacks a field, so every row has its values.
				list = Arrays.copyOf(list, i);
				// Entries after the first bad one are skipped even when complete; the other arrays
				// keep their full length, but rows only index below i.
				break;
			}

		}

		// An empty reply array gives a zero-length list, so the dialog reports zero results.
		return list;

	}

	/*
	 * Download task for AutoCompleteTextview or dialog list
	 */

	private class DownloadImageTask extends AsyncTask<String, Void, String[]> {
		ListView aCtemp;
		TextView texttemp;
		String type;

		// can use UI thread here
		protected void onPreExecute() {

			CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);

		}

		// automatically done on worker thread (separate from UI thread)
		protected String[] doInBackground(String... text) {
			try {
				// As in the location task, a failure leaves the mString value set by
				// updateAdapter, an empty array, so the list shows no rows.
				mString = parse();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mString;
		}

		// can use UI thread here
		protected void onPostExecute(String[] result) {

			postdownload(aCtemp, texttemp);

		}

	}

	/**
	 * Runs on the UI thread after either task. It shows mString in the list, updates the dialog
	 * footer and installs click and scroll handlers that use the current arrays.
	 */
	private void postdownload(final ListView aCtemp, final TextView texttemp) {

		// ArrayAdapter's item id equals its position, so the click handler can use id directly as
		// an index into the parallel arrays.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(da,
				R.layout.list_item, mString);
		/**
		 * Defining Array Adapter for the ListView
		 */

		adapter.setNotifyOnChange(true);

		aCtemp.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		CustomizeDialog.titleProgressBar.setVisibility(View.GONE);

		// The footer shows the row count between two localized strings, for example the found
		// text, then 5, then the results text.
		CustomizeDialog.footer_auto.setText((da.getString(R.string.found))
				+ mString.length + (da.getString(R.string.results)));

		aCtemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// The dialog is closed first, then the chosen airport's fields are saved.
				customizeDialog.dismiss();

				final SharedPreferences.Editor prefsEditor = myPrefs.edit();

				// The parallel arrays are read at click time, so they hold whatever the latest
				// getairports call stored.
				prefsEditor.putString("airport_name_more",
						adapter.getItem((int) id));
				prefsEditor.putString("airport_code_more", codes[(int) id]);
				prefsEditor.putString("airport_cityid_more",
						flight_cityidarr[(int) id]);
				prefsEditor.putString("airport_gmtdiff_more", gmtdiff[(int) id]);
				prefsEditor.putString("airport_countrycode",
						countrycode_array[(int) id]);
				prefsEditor.putString("airport_phoneno",
						airport_phonenumber[(int) id]);

				prefsEditor.putString("airport_latitude", latitude_array[(int) id]);
				prefsEditor.putString("airport_longitude",
						longitude_array[(int) id]);

				prefsEditor.putString("airport_email", airport_email[(int) id]);
				prefsEditor.putString("airport_wifi", airport_wifi[(int) id]);

				prefsEditor.putString("airport_arrival_url",
						mobile_arrival_url[(int) id]);
				prefsEditor.putString("airport_departure_url",
						mobile_departure_url[(int) id]);
				prefsEditor.putString("airport_mobile_url",
						mobile_url_array[(int) id]);
				prefsEditor.putString("airport_arrival_url_dtop",
						desktop_arrival_url[(int) id]);
				prefsEditor.putString("airport_departure_url_dtop",
						desktop_departure_url[(int) id]);
				prefsEditor.putString("airport_dtop_url", s_url_array[(int) id]);

				prefsEditor.putString("airport_cityname", citiesarr[(int) id]);
				prefsEditor.putString("airport_countryname", countryarr[(int) id]);
				prefsEditor.putString("airport_statename", statearr[(int) id]);
				prefsEditor.putString("airport_terminal_map",
						terminal_map_array[(int) id]);

				prefsEditor.putString("airport_foodshops",
						foodshops_array[(int) id]);
				prefsEditor.putString("airport_terminal_map_dtop",
						terminal_map_dtop_array[(int) id]);

				prefsEditor.putString("airport_foodshops_dtop",
						foodshops_dtop_array[(int) id]);
				prefsEditor.putString("fb_url_ap", fb_url_array[(int) id]);
				prefsEditor.putString("twitter_url_ap", twitter_url_array[(int) id]);
				prefsEditor.putString("googleplus_url_ap",
						googleplus_url_array[(int) id]);
				prefsEditor.putString("wiki_url_ap", wiki_url_array[(int) id]);
				prefsEditor.putString("grndTranspo_url_ap",
						grndTranspo_array[(int) id]);
				prefsEditor.putString("grndTranspo_dtop_url_ap",
						grndTranspo_dtop_array[(int) id]);
				prefsEditor.putString("rentalCarUrl_ap",
						rentalCarUrl_array[(int) id]);
				prefsEditor.putString("rentalCarUrl_dtop_ap",
						rentalCarUrl_dtop_array[(int) id]);
				prefsEditor.putString("parking_ap", parking_array[(int) id]);
				prefsEditor.putString("parking_dtop_ap", parking_dtop_array[(int) id]);
				prefsEditor.putString("directions_ap", directions_array[(int) id]);
				prefsEditor.putString("directions_dtop_ap",
						directions_dtop_array[(int) id]);

				// commit writes synchronously, so the values are saved before the text view
				// changes.
				prefsEditor.commit();

				// Puts the same display string that was saved under airport_name_more into the
				// static airport view.
				airport.setText(adapter.getItem((int) id));
			}
		});

		aCtemp.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
				// Any change in scroll state hides the soft keyboard, using the window token of
				// the dialog's text field.
				InputMethodManager imm = (InputMethodManager) da
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(CustomizeDialog.textViewfrom.getWindowToken(),
						0);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

	}

	/**
	 * Back is swallowed, so in this class the Done button is the only way the activity finishes.
	 */
	@Override
	public void onBackPressed() {
	}
}
