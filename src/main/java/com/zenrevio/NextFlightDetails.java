/*
 * Shows live status for one flight. It first applies the saved language, then fills the airline,
 * flight number and route from intent extras. An AsyncTask then requests today's status from a web
 * service keyed by airline code, flight number, date and airport. getFlightDetails reads the reply
 * into a JSONArray and copies status, estimated times, gates and terminals from its first element
 * into fields. setFlightValues later writes those fields to the views on the UI thread. A null
 * result from any failure shows the no_data text instead.
 */
package com.zenrevio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;

public class NextFlightDetails extends Activity {
	private SharedPreferences myPrefs;
	private TextView no_data, actual_time,
			actual_time_arr, gate, gate_arr, terminal, terminal_arr, scheduled_time, scheduled_time_arr, status_tv, al_code, fl_no, al_name,
			fl_route;
	private ProgressBar progressbar;
	private RelativeLayout data_layout;
	private String status;
	private String arr_ftime_api;
	private String dep_ftime_api;
	private String arrGate;
	private String depGate;
	private String arrTerminal;
	private String depTerminal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		final Resources res = getResources();
		final DisplayMetrics dm = res.getDisplayMetrics();
		final Configuration conf = res.getConfiguration();
		// The language code comes from "default_language_code" (default "en") and is lowercased.
		// It must be applied before setContentView so the inflated strings use it.
		conf.locale = new Locale(myPrefs.getString("default_language_code",
				"en").toLowerCase());
		res.updateConfiguration(conf, dm);
		setContentView(R.layout.next_flight_details);
		initViews();
		new AsyncLoadFlightDetails().execute();
	}

	private void initViews() {
		fl_no = (TextView) findViewById(R.id.fl_no);
		al_code = (TextView) findViewById(R.id.al_code);
		fl_route = (TextView) findViewById(R.id.fl_route);
		al_name = (TextView) findViewById(R.id.al_name);
		gate_arr = (TextView) findViewById(R.id.gate_arr);
		gate = (TextView) findViewById(R.id.gate);
		terminal_arr = (TextView) findViewById(R.id.terminal_arr);
		terminal = (TextView) findViewById(R.id.terminal);
		actual_time_arr = (TextView) findViewById(R.id.actual_time_arr);
		actual_time = (TextView) findViewById(R.id.actual_time);
		scheduled_time_arr = (TextView) findViewById(R.id.scheduled_time_arr);
		scheduled_time = (TextView) findViewById(R.id.scheduled_time);
		status_tv = (TextView) findViewById(R.id.status);
		data_layout = (RelativeLayout) findViewById(R.id.data_layout);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		no_data = (TextView) findViewById(R.id.no_data);
		
		al_code.setText(getIntent().getStringExtra("code"));
		fl_no.setText(getIntent().getStringExtra("fl_no"));
		al_name.setText(getIntent().getStringExtra("al_name"));
		fl_route.setText(getIntent().getStringExtra("from_city") + " " + getString(R.string.to) + " "
				+ getIntent().getStringExtra("to_city"));
	}

	public void Back(View v) {
		finish();
	}

	private class AsyncLoadFlightDetails extends
			AsyncTask<String, Void, JSONArray> {
		private String urlstr;

		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
			// Uses the device's current date in its default time zone, not the flight's local
			// date.
			final Calendar cal = GregorianCalendar.getInstance();

			int mon = cal.get(Calendar.MONTH);
			// Calendar.MONTH counts from 0, so March (2) is sent as 3.
			mon = mon + 1;
			urlstr = "http://www.flightapp.example/rpc/fa/fs.php?flight="
					+ getIntent().getStringExtra("code") + "&flightnumber="
					+ getIntent().getStringExtra("fl_no") + "&day="
					+ cal.get(Calendar.DAY_OF_MONTH) + "&month="
					+ mon + "&airport="
					+ getIntent().getStringExtra("airport") + "&year="
					+ cal.get(Calendar.YEAR) + "&device=android";
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray array = null;
			try {
				// Any network, parsing or missing-key exception results in null, which
				// onPostExecute shows as no data.
				array = getFlightDetails(urlstr);
			} catch (final Exception f) {
				f.printStackTrace();
			}
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			if (result != null) {
				data_layout.setVisibility(View.VISIBLE);
				setFlightValues();
			} else {
				no_data.setVisibility(View.VISIBLE);
			}
		}
	}

	private JSONArray getFlightDetails(String urlstr) throws Exception {

		final URL updateURL = new URL(urlstr);

		final URLConnection conn = updateURL.openConnection();
		final InputStream is = conn.getInputStream();
		final BufferedInputStream bis = new BufferedInputStream(is);
		// 100 is only the starting capacity; the buffer grows as bytes are appended.
		final ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current;

		try {
			// Reads one byte at a time through the buffered stream until end of stream (-1).
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		} finally {
			bis.close();
		}
		// The bytes are decoded with the platform default charset.
		final String html = new String(baf.toByteArray());
		final JSONArray jArray = new JSONArray(html);
		// Only the first element is read. A missing key throws, so the whole fetch returns null.
		status = jArray.getJSONObject(0).getString("status");
		dep_ftime_api = jArray.getJSONObject(0).getString(
				"estimatedDepLocalTime");
		arr_ftime_api = jArray.getJSONObject(0).getString(
				"estimatedArrLocalTime");
		arrTerminal = jArray.getJSONObject(0).getString(
				"arrivalTerminal");
		arrGate = jArray.getJSONObject(0).getString(
				"arrivalGate");
		depGate = jArray.getJSONObject(0).getString(
				"departureGate");
		depTerminal = jArray.getJSONObject(0).getString(
				"departureTerminal");
		return jArray;
	}

	public void setFlightValues() {
		status_tv.setText(status);
		scheduled_time_arr.setText(getIntent().getStringExtra("arr_time"));
		scheduled_time.setText(getIntent().getStringExtra("dep_time"));
		scheduled_time.setText(getIntent().getStringExtra("dep_time"));
		gate_arr.setText(arrGate);
		gate.setText(depGate);
		terminal_arr.setText(arrTerminal);
		terminal.setText(depTerminal);
		try {
			// Splits on colons with optional spaces around them, e.g. "14:35:00" gives
			// ["14","35","00"] and the view shows "14:35". The second split acts on a piece that
			// has no colons left, so it returns that piece unchanged.
			String[] timesplit = arr_ftime_api.trim().split("\\s*\\:\\s*", -1);
			String[] timesplitMnt = timesplit[1].trim().split(
					"\\s*\\:\\s*", -1);
			actual_time_arr.setText(timesplit[0] + ":" + timesplitMnt[0]);
			timesplit = dep_ftime_api.trim().split("\\s*\\:\\s*", -1);
			timesplitMnt = timesplit[1].trim().split(
					"\\s*\\:\\s*", -1);
			// Departure is parsed after arrival, so if the arrival string fails, the departure
			// view is not set either.
			actual_time.setText(timesplit[0] + ":" + timesplitMnt[0]);
		}catch (final Exception e) {

		}

	}
}
