/*
 * Hosts a WebView that loads the page named by the launching Intent, with an optional banner ad
 * and an action dialog. Taps on links whose last path segment contains "wbptapp" are intercepted,
 * and their dot-separated fields fill al_code, fl_no, dep_date and two airport codes, which go to
 * MyTripsNotification before this screen closes. After later pages finish, those fields are
 * escaped and formatted into a z_wbpt_flightstatus call appended to the static script. A
 * background task fetches status, url and script as JSON for an airline code and loads the URL on
 * success. The statics it fills are shared with the page callbacks and cleared in onDestroy.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class FlightInfo extends Activity {
	private WebView arrivalWV;
	private Button web_back, web_action;
	/**
	 * Cleared once the injectCount countdown reaches zero, after which onPageFinished appends
	 * nothing more.
	 */
	private boolean inject = true;
	/**
	 * Static so the static AsynLoadFIScript task can fill them through getScript; they outlive one
	 * page load until onDestroy nulls them.
	 */
	private static String status, url, script;
	/**
	 * How many finished pages still get a call appended; set from the script header in
	 * AsynLoadFIScript and decremented in onPageFinished.
	 */
	private static int injectCount = 1;
	private SharedPreferences myPrefs;
	private String siteurl;
	/**
	 * Set only by shouldOverrideUrlLoading; onPageFinished does nothing while dep_date is still
	 * null.
	 */
	private String dep_date, al_code, fl_no, ap_code_dep, ap_code_arr;
	
		/**
		 * Index-aligned with icaoCodes, 52 entries each: the code at position i here maps to
		 * position i there, so both arrays must be edited together.
		 */
		private String[] iataCodes = { "AI", "06", "2N", "2P", "3K", "4O", "4U", "5J",
			"6E", "7C", "8Q", "9C", "9W", "A3", "A5", "AB", "AM", "AR",
			"AT", "B6", "BR", "BT", "CA", "CX", "CZ", "EK", "DD", "FD",
			"FZ", "G3", "G4", "G8", "G9", "GF", "H2", "HO", "HU", "J9",
			"JL", "K5", "MM", "MU", "NH", "OZ", "P9", "QR", "S2", "S7",
			"SG", "U2", "W6", "Y4" };

	private String[] icaoCodes = { "AIC", "ONE", "NTJ", "GAP", "JSA", "AIJ", "GWI",
			"CEB", "IGO", "JJA", "OHY", "CQH", "JAI", "AEE", "HOP", "BER",
			"AMX", "ARG", "RAM", "JBU", "EVA", "BTI", "CCA", "CPA", "CSN",
			"UAE", "NOK", "AIQ", "FDB", "GLO", "AAY", "GOW", "ABY", "GFA",
			"SKU", "DKH", "CHH", "JZR", "JAL", "SQH", "APJ", "CES", "ANA",
			"AAR", "PAL", "QTR", "JLL", "SBI", "SEJ", "EZY", "WZZ", "VOI" };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightinfo);

		arrivalWV = (WebView) findViewById(R.id.helloWebView);
		myPrefs = getSharedPreferences("preference",
				MODE_PRIVATE);
		siteurl = getIntent().getStringExtra("url");
		String pkg_name = this.getPackageName();
		// A fourth package-name segment equal to "pro", in any case, stores removeAd=false; the
		// length check keeps shorter names from reading index 3.
		String[] pkg_name1 = pkg_name.split("[.]");

		if (pkg_name1.length > 3) {
			if (pkg_name1[3].equalsIgnoreCase("pro")) {
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putBoolean("removeAd", false);
				prefsEditor.commit();
			}
		}
		try {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			// True here means ads are requested; the default true applies until something writes
			// false, as the "pro" branch does.
			if (myPrefs.getBoolean("removeAd", true)) {
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else {
				mAdView.destroy();
				mAdView.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
		}
		arrivalWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		arrivalWV.getSettings().setJavaScriptEnabled(true);
		arrivalWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		arrivalWV.getSettings().setSavePassword(false);
		arrivalWV.getSettings().setSaveFormData(false);
		String useragent = "";
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { // Android Versions upto 4.3.x
            useragent = "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus One Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        } else {
            useragent = "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
        }
		arrivalWV.getSettings().setUserAgentString(useragent);
		arrivalWV.setWebViewClient(new HelloWebViewClient());
		arrivalWV.setWebChromeClient(new WebChromeClient() {
			// Shows the page's alert text natively. The dialog cannot be cancelled, so OK is the
			// only exit and always confirms the JsResult, letting the script continue; returning
			// true keeps the WebView from showing its own alert.
			public boolean onJsAlert(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				new AlertDialog.Builder(FlightInfo.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			};
		});

		web_back = (Button) findViewById(R.id.web_back);

		web_back.setText(getIntent().getStringExtra("title"));
		web_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		web_action = (Button) findViewById(R.id.web_action);
		// The action button keeps its layout visibility unless the launcher passes a non-null
		// "actionB" extra.
		if (getIntent().getStringExtra("actionB") != null) {
			web_action.setVisibility(View.VISIBLE);
		}
		// Built once and reused on every tap; its buttons are wired below.
		final Dialog dialog = new Dialog(FlightInfo.this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.web_action_dialog);
		web_action.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.show();
			}
		});
		arrivalWV.loadUrl(getIntent().getStringExtra("url"));
		Button from_flights = (Button) dialog.findViewById(R.id.from_flight);
		from_flights.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Tab 2 when shopper_app_enabled is set, tab 3 otherwise, the preference
				// defaulting to false.
				if (myPrefs.getBoolean("shopper_app_enabled", false))
					Tabviewapp.tabHost.setCurrentTab(2);
				else
					Tabviewapp.tabHost.setCurrentTab(3);
				// Copies the current airport's code, city id and shown name into FlightsActivity's
				// static fields and resets currenttravelstab to 0 before closing.
				FlightsActivity.flightfromcode = Airport.code;
				FlightsActivity.flightfromcitycode = Airport.cityid;
				FlightsActivity.textViewfrom.setText(Airport.airport.getText().toString());
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putInt("currenttravelstab", 0);
				prefsEditor.commit();
				dialog.cancel();
				finish();

			}
		});
		Button to_flights = (Button) dialog.findViewById(R.id.to_flight);
		to_flights.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (myPrefs.getBoolean("shopper_app_enabled", false))
					Tabviewapp.tabHost.setCurrentTab(2);
				else
					Tabviewapp.tabHost.setCurrentTab(3);
				// Same steps as the departure button, but fills the destination fields.
				FlightsActivity.flighttocode = Airport.code;
				FlightsActivity.flighttocitycode = Airport.cityid;
				FlightsActivity.textViewto.setText(Airport.airport.getText().toString());
				dialog.cancel();
				SharedPreferences.Editor prefsEditor = myPrefs.edit();
				prefsEditor.putInt("currenttravelstab", 0);
				prefsEditor.commit();
				finish();

			}
		});
		// A launcher whose title equals the back string, ignoring case, gets only the browser,
		// reload and cancel choices.
		if (getIntent().getStringExtra("title")
				.equalsIgnoreCase(getString(R.string.back))) {
			from_flights.setVisibility(View.GONE);
			to_flights.setVisibility(View.GONE);
		}

		Button view_browser = (Button) dialog.findViewById(R.id.view_browser);
		view_browser.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
				// Opens the URL this screen was launched with, not the page now shown, in whatever
				// app handles ACTION_VIEW.
				Intent browse = new Intent(Intent.ACTION_VIEW, Uri
						.parse(siteurl));
				startActivity(browse);
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		Button reload = (Button) dialog.findViewById(R.id.reload);
		reload.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				arrivalWV.reload();
				dialog.cancel();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps a later instance from reusing this run's status, URL or script; injectCount keeps
		// its value.
		status = null;
		url = null;
		script = null;
		// Detaching the client stops further override and injection callbacks after the activity
		// is gone.
		arrivalWV.setWebViewClient(null);
		arrivalWV.loadUrl("");
	}

	private static String escapeJs(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Sends a bodiless POST with a JSON content type to a URL built around al_code, reads the
	 * whole response byte by byte into a buffer that grows from 100 bytes, and decodes it with the
	 * platform charset. Network errors and JSON errors, including a missing key, propagate to the
	 * caller.
	 */
	private static void getScript(String al_code) throws Exception {

		String urlstring = "http://www.flightportal.example/ajax/getFlightStatusAppScript"
				+ "/airline/" + al_code + "/type/mobile";
		HttpParams my_httpParams = new BasicHttpParams();
		DefaultHttpClient httpclient = new DefaultHttpClient(my_httpParams);
		HttpPost httppost = new HttpPost(urlstring);
		httppost.setHeader("Content-type", "application/json");
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();
		InputStream is = entity.getContent();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		String html = new String(baf.toByteArray());
		JSONObject jsObject = new JSONObject(html);
		status = jsObject.getString("status");
		url = jsObject.getString("url");
		script = jsObject.getString("script");

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String icao_code;

			boolean b = false;

			Calendar calNow = Calendar.getInstance();
			int depmonth = calNow.get(Calendar.MONTH) + 1;
			// Text after the last slash; a URL ending in a slash gives an empty string, which
			// never matches.
			String urlsub = url.substring(url.lastIndexOf('/') + 1, url
					.length());

			if (urlsub.contains("wbptapp")) {
				// Indexes 1 to 5 are read, so fewer than six parts throws. Example:
				// x.AI.101.D.AAA.BBB gives al_code AI, fl_no 101, dep_date D and airports AAA and
				// BBB; D does not parse, so the date stays today.
				String[] al_name = urlsub.split("[.]");
				al_code = al_name[1];
				fl_no = al_name[2];
				dep_date = al_name[3];
				// The flight's day, as onPageFinished reads it; today when it does not parse
				try {
					calNow.setTime(new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "US")).parse(dep_date));
					depmonth = calNow.get(Calendar.MONTH) + 1;
				} catch (ParseException e) {
				}
				ap_code_dep = al_name[4];
				ap_code_arr = al_name[5];
				// AI sits at index 0 of iataCodes, so icao_code becomes AIC; codes not in the
				// table pass through unchanged.
				if (Arrays.asList(iataCodes).contains(al_code)) {
					icao_code = icaoCodes[Arrays.asList(iataCodes).indexOf(al_code)];
				} else {
					icao_code = al_code;
				}
				Intent intent = new Intent(FlightInfo.this,
						MyTripsNotification.class);
				intent.putExtra("from_type", "Fb");
				intent.putExtra("_id", "1");
				intent.putExtra("title", al_code);
				intent.putExtra("s_code", al_code);
				// Calendar.MONTH is zero-based, so month index 2 with day 5 gives 3/5/ followed by
				// the year.
				intent.putExtra("date", depmonth + "/" + calNow.get(Calendar.DAY_OF_MONTH) + "/" + calNow.get(Calendar.YEAR));
				intent.putExtra("flight_no", fl_no);
				intent.putExtra("from_ap_code", ap_code_dep);
				intent.putExtra("from_ap_name", ap_code_dep);
				intent.putExtra("to_ap_code", ap_code_arr);
				intent.putExtra("to_ap_name", ap_code_arr);
				intent.putExtra("dep_time", al_code);
				intent.putExtra("arr_time", al_code);
				intent.putExtra("record_no", al_code);
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", al_code);
				intent.putExtra("org_lon", al_code);
				intent.putExtra("dest_lat", al_code);
				intent.putExtra("dest_lon", al_code);
				intent.putExtra("org_gmt_diff", al_code);
				intent.putExtra("dest_gmt_diff", al_code);
				intent.putExtra("dep_date", depmonth + "/" + calNow.get(Calendar.DAY_OF_MONTH) + "/" + calNow.get(Calendar.YEAR));
				intent.putExtra("arr_date", depmonth + "/" + calNow.get(Calendar.DAY_OF_MONTH) + "/" + calNow.get(Calendar.YEAR));
				intent.putExtra("org_ap_name", al_code);
				intent.putExtra("dest_ap_name", al_code);
				FlightInfo.this.startActivity(intent);
				finish();
				
				// Returning true keeps the WebView from loading the intercepted URL; any other
				// link returns false and loads normally.
				b = true;
			}
			return b;

		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			int slashslash = url.indexOf("//") + 2;
			if (url.substring(slashslash, url.indexOf('/', slashslash)).
					contains("flightportal.example"))
				return;
			if (!inject) {
				return;
			}
			if (dep_date == null) {
				return;
			}

			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd",
					new Locale("en", "US"));
			Date dateObj;
			try {
				dateObj = curFormater.parse(dep_date);
			} catch (ParseException e) {
				dateObj = new Date();
			}
			Calendar cal = Calendar.getInstance(new Locale("en", "US"));
			cal.setTime(dateObj);
			int depmonth = cal.get(Calendar.MONTH) + 1;
			// With AI, 101, day 5, month 3 and airports AAA and BBB this builds
			// z_wbpt_flightstatus('AI','101','5','3','<year>','AAA','BBB','android','',''). Only
			// the string fields pass through escapeJs, because the numbers cannot hold quotes.
			String functioncall = "z_wbpt_flightstatus(" + "'" + escapeJs(al_code) + "'"
					+ "," + "'" + escapeJs(fl_no) + "'" + "," + "'"
					+ cal.get(Calendar.DAY_OF_MONTH) + "'" + "," + "'"
					+ depmonth + "'" + "," + "'" + cal.get(Calendar.YEAR) + "',"
					+ "'" + escapeJs(ap_code_dep) + "'" + "," + "'" + escapeJs(ap_code_arr) + "',"
					+ "'" + "android" + "','','');";
			script += functioncall;
			// With the default count of 1, the first qualifying page turns injection off; a
			// declared count of 3 allows three pages.
			if (--injectCount == 0) {
				inject = false;
			}

		}

	}

	private static class AsynLoadFIScript extends
			AsyncTask<Void, Void, Void> {
		/**
		 * onPostExecute loads the fetched URL into this view, and al_code is the code handed to
		 * getScript.
		 */
		WebView view;
		String al_code;
		private boolean scriptNull = false;

		@Override
		protected Void doInBackground(Void... params) {

			try {

				FlightInfo.getScript(al_code);

			} catch (Exception e) {
				e.printStackTrace();
				// Marks the fetch as failed so onPostExecute leaves injectCount unchanged.
				scriptNull = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!scriptNull) {
				// A script may declare how many times it is to be injected
				if (script.length() > 21) {
					// The length test guarantees index 21 exists. The count is the single
					// character after the 21-character prefix, so only 0 to 9 fit:
					// //z_wbpt_times_count_3 gives 3, and a non-digit there throws
					// NumberFormatException.
					if (script.substring(0, 21).equalsIgnoreCase(
							"//z_wbpt_times_count_")) {
						injectCount = Integer.parseInt(script.substring(21, 22));
					} else {
						injectCount = 1;
					}

				} else {
					injectCount = 1;
				}
			}

			// The page loads only when status equals "success" in any case; otherwise the view
			// stays as it is.
			if (FlightInfo.status != null
					&& FlightInfo.status.equalsIgnoreCase("success")) {
				view.loadUrl(FlightInfo.url);

			}

		}
	}
}
