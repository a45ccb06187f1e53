/*
 * Shows one directory item's phone number with a call prompt, its saved reward number, and a list
 * of its web actions. onCreate picks the server query from from_sub (ph_fl airline, ph_ho hotel,
 * ph_ca car, anything else agency), and loadSavedDetails fills the phone number, reward number and
 * reward login from the local database. AsyncLoadApdetailArrays then fetches the item's record and
 * builds up to six parallel rows of name, URL, icon key and desktop flag, stores them in
 * TabviewApplication and lists the names. A tap reads the URL and icon back by list position, so
 * the arrays and the list rows must stay in the same order.
 */
package com.zenrevio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.adapters.AirportDetailAdapter;
import com.zenrevio.utils.Utils;
import com.zenrevio.utils.WebkeysEncryption;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Phone, reward number and web actions of one airline, hotel, car company or agency of the phone
 * directory (extras from="ph", from_sub ph_fl/ph_ho/ph_ca/ph_ag, title, al_code). The actions come
 * from the item's server record and are kept in TabviewApplication as MyTripsDetails does; the
 * reward program row logs in with the saved reward account, if there is one.
 */
public class AirportDetails extends ListActivity {
	/**
	 * Holds the row arrays between the task that fills them and onListItemClick, which reads them.
	 */
	private TabviewApplication application;
	private TextView title, phoneno, reward;
	private RelativeLayout layout_phone;
	private ProgressBar progressBar1;
	private String from_sub, al_code, urlstr;
	/**
	 * Parallel arrays: the entries at one index describe one list row, and count in the task says
	 * how many are filled.
	 */
	private String apdetailName[], apdetailUrls[], apdetailRes[];
	private boolean isDtop[];
	/**
	 * Filled only when the database has a reward account for al_code; a non-null t_name is what
	 * lets the reward row receive the login.
	 */
	private String t_name, username, password, thirdfield, field3_label;
	private SharedPreferences myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		setContentView(R.layout.airport_details);
		application = (TabviewApplication) getApplication();

		title = (TextView) findViewById(R.id.title);
		phoneno = (TextView) findViewById(R.id.phoneno);
		reward = (TextView) findViewById(R.id.reward);
		layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		((Button) findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// from_sub is required here, since its equalsIgnoreCase calls below assume it is set.
		from_sub = getIntent().getStringExtra("from_sub");
		al_code = getIntent().getStringExtra("al_code");
		title.setText(getIntent().getStringExtra("title"));

		// The language saved in the prefs, "en" when none, is sent as ml with every query.
		String type, lang = myPrefs.getString("default_language_code", "en");
		if (from_sub.equalsIgnoreCase("ph_fl")) {
			type = "airline";
			urlstr = "http://www.travelhub.example/rpc/getAirlines.php?airline_code=" + al_code;
		} else if (from_sub.equalsIgnoreCase("ph_ho")) {
			type = "hotel";
			urlstr = "http://www.travelhub.example/rpc/gethotels.php?hotel_code=" + al_code;
		} else if (from_sub.equalsIgnoreCase("ph_ca")) {
			type = "car";
			urlstr = "http://www.travelhub.example/rpc/getcars.php?car_code=" + al_code;
		} else {
			type = "agency";
			urlstr = "http://www.travelhub.example/rpc/getagencies.php?agency_code=" + al_code;
		}
		urlstr += "&device=android&ml=" + lang;

		// Runs on the main thread before the fetch, so the phone and reward rows are ready before
		// the list appears.
		loadSavedDetails(type);

		// The dialog title shows the formatted number; OK dials the number after separators and
		// dashes are removed.
		layout_phone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(AirportDetails.this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(getString(R.string.call) + PhoneNumberUtils.formatNumber(phoneno.getText().toString()))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						call(Utils.removedash(PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phoneno.getText().toString()))));
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.show();
			}
		});

		// Runs on the shared thread pool, so the fetch does not wait behind other AsyncTasks on
		// the serial executor.
		new AsyncLoadApdetailArrays().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
	}

	/** The phone number, the reward number and the saved reward account, from the database. */
	private void loadSavedDetails(String type) {
		// The database is created only when the database_set pref is absent; after that it is just
		// opened.
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		if (!myPrefs.contains("database_set")) {
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		Cursor c = myDbHelper.getitemdetails(al_code, type);
		// The phone row is hidden when there is no record or its s_phone is blank, so the call
		// dialog can only open with a number.
		if (c.moveToFirst() && !Utils.isBlank(c.getString(c.getColumnIndex("s_phone"))))
			phoneno.setText(c.getString(c.getColumnIndex("s_phone")));
		else
			layout_phone.setVisibility(View.GONE);
		c.close();

		// The reward number line stays hidden unless the database returns a non-blank number.
		String ff_number = myDbHelper.getrewardid(al_code);
		if (!Utils.isBlank(ff_number)) {
			reward.setText(getString(R.string.directory_reward_number) + " " + ff_number);
			reward.setVisibility(View.VISIBLE);
		}

		c = myDbHelper.getrewardetails(al_code);
		if (c.moveToFirst()) {
			t_name = c.getString(c.getColumnIndex("s_title"));
			// Prefers userid and falls back to username when userid is blank.
			username = Utils.isBlank(c.getString(c.getColumnIndex("userid"))) ? c.getString(c.getColumnIndex("username"))
					: c.getString(c.getColumnIndex("userid"));
			try {
				// When decryption fails, password stays null and the rest of the account still
				// loads.
				password = WebkeysEncryption.getInstance().decrypt(c.getString(c.getColumnIndex("password")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The third login field and its label are read only when the record marks
			// reward_field3 with "y".
			if ("y".equals(c.getString(c.getColumnIndex("reward_field3")))) {
				thirdfield = c.getString(c.getColumnIndex("third_field"));
				field3_label = c.getString(c.getColumnIndex("reward_field3_label"));
			}
		}
		c.close();
		myDbHelper.closeDB();
	}

	/**
	 * ACTION_CALL dials at once; when no activity handles it, the exception is ignored and nothing
	 * happens.
	 */
	private void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(number)));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Reads the whole response one byte at a time into a growing buffer, decodes it with the
	 * platform default charset, and parses it as a JSON array; network or parse errors are thrown
	 * to the caller.
	 */
	private JSONArray getDetailsApi() throws Exception {
		URLConnection conn = new URL(urlstr).openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		return new JSONArray(new String(baf.toByteArray()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the arrays in TabviewApplication, which hold the rows in the same
		// order the adapter shows them.
		Intent intent = new Intent().setClass(this, Webview.class);
		intent.putExtra("url", application.getAirportdetailUrls()[position]);
		intent.putExtra("title", getString(R.string.back));
		// Only the reward-program row carries the saved login, and only when an account was found.
		if (application.getApdetailRes()[position].equals("icon_fflyer") && t_name != null) {
			intent.putExtra("t_name", t_name);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			intent.putExtra("thirdfield", thirdfield);
			intent.putExtra("field3_label", field3_label);
		}
		startActivity(intent);
	}

	private class AsyncLoadApdetailArrays extends AsyncTask<String, Void, JSONArray> {
		private int count;

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray details = null;
			try {
				details = getDetailsApi();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return details;
		}

		// adds a row for the mobile url, or else the desktop one; none when both are empty
		private void add(JSONObject item, String mobileKey, String dtopKey, int name, String res) {
			String mobile = item.optString(mobileKey), dtop = item.optString(dtopKey);
			if (Utils.isBlank(mobile) && Utils.isBlank(dtop))
				return;
			apdetailUrls[count] = Utils.isBlank(mobile) ? dtop : mobile;
			apdetailName[count] = getString(name);
			apdetailRes[count] = res;
			isDtop[count] = Utils.isBlank(mobile);
			count++;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// Six slots are enough: the airline branch adds at most five rows and the other branch
			// at most two.
			apdetailName = new String[6];
			apdetailUrls = new String[6];
			apdetailRes = new String[6];
			isDtop = new boolean[6];
			// Only the first object of the answer is used; a null or empty answer adds no rows.
			JSONObject item = result == null ? null : result.optJSONObject(0);
			if (item != null && from_sub.equalsIgnoreCase("ph_fl")) {
				add(item, "mobile_checkin", "s_web_checkin_url", R.string.directory_check_in, "icon_mobcheckin");
				add(item, "s_mobile_flight_status_url", "s_flight_status_url", R.string.directory_flight_status, "icon_flightstatus");
				add(item, "s_mobile_url", "s_url", R.string.directory_website, "icon_mob_site");
				add(item, "mobile_reward_url", "frequent_flyer_program", R.string.directory_reward_program, "icon_fflyer");
				add(item, "", "wifi", R.string.directory_wifi, "icon_wifi");
			} else if (item != null) {
				add(item, "s_mobile_url", "s_url", R.string.directory_website, "icon_mob_site");
				add(item, "mobile_rewards", "reward_program", R.string.directory_reward_program, "icon_fflyer");
			}
			// Stored before the list is shown, so a tap never finds the arrays missing.
			application.setAirportdetailNames(apdetailName);
			application.setAirportdetailUrls(apdetailUrls);
			application.setApdetailRes(apdetailRes);
			application.setIsDtop(isDtop);

			// The adapter gets only the first count names, so empty slots never become rows.
			String temps[] = new String[count];
			System.arraycopy(apdetailName, 0, temps, 0, count);
			progressBar1.setVisibility(View.GONE);
			setListAdapter(new AirportDetailAdapter(AirportDetails.this, temps));
		}
	}
}
