package com.zenrevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search screen. The origin comes from the intent extras, and either airport can be replaced
 * through CustomizeDialog. The origin's code and city live in static fields, the destination's in
 * the screen.
 */
public class NextFlightSearch extends Activity {
	private static CustomizeDialog customizeDialog;
	private String key;
	private String[] list;
	private String[] codes, city;
	private String jString = "";
	private SharedPreferences myPrefs;
	private TextView from_ap, to_ap;
	/**
	 * Each instance sets the origin again; to_code stays null until this screen's destination is
	 * picked.
	 */
	private static String from_code, lang_code, from_city;
	private String to_code, to_city;
	/**
	 * Latest instance, used by postdownload for the adapter context, strings and input service.
	 */
	private static NextFlightSearch nfs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);


		setContentView(R.layout.next_flight_search);
		from_ap=(TextView) findViewById(R.id.autocompleteFrom);
		to_ap=(TextView) findViewById(R.id.autocompleteTo);
		from_ap.setText(getIntent().getStringExtra("name"));
		from_city= getIntent().getStringExtra("city_name");
		from_code= getIntent().getStringExtra("code");
		lang_code = myPrefs.getString("default_language_code", "en").toLowerCase();
		nfs = this;
	}

	public void Back(View v) {
		finish();
	}

	
	public void ChangeTo(View v) {

		try {
			// The tag tells the item click listener whether to update the "to" or the "from" code
			// and city.
			to_ap.setTag("to");
			CustomizeDialog cDialog = new CustomizeDialog(
					this);
			callcustomdialog(cDialog, to_ap, getString(R.string.enter_airport),
					"airports");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ChangeFrom(View v) {

		try {
			from_ap.setTag("from");
			CustomizeDialog cDialog = new CustomizeDialog(
					this);
			callcustomdialog(cDialog, from_ap, getString(R.string.enter_airport),
					"airports");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void ShowFlights(View v){
		Intent in=new Intent(NextFlightSearch.this, NextFlightList.class);
		in.putExtra("from",from_code);
		in.putExtra("to",to_code);
		in.putExtra("from_city",from_city);
		in.putExtra("to_city",to_city);
		startActivity(in);
	}
	
	
	private void callcustomdialog(CustomizeDialog custDialog,
			TextView txttemp, String txttitle, String type) {

		customizeDialog = custDialog;
		customizeDialog.showdialog(txttemp, txttitle, this);
		customizeDialog.show();
	}

	/**
	 * The key is stored in a field that parse reads on the background thread. Each call with three
	 * or more characters starts a new task.
	 */
	public void updateAdapter(CharSequence s, ArrayAdapter<String> adapter,
			ListView aCT, TextView temptxt, String type) {
		key = s.toString();

		int keylength = key.length();
		try {

			// Only search once at least three characters are entered
			if (keylength >= 3) {
				DownloadImageTask task = new DownloadImageTask();
				task.aCtemp = aCT;
				task.texttemp = temptxt;
				task.execute("asd");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	private class DownloadImageTask extends
			android.os.AsyncTask<String, Void, String[]> {
		ListView aCtemp;
		TextView texttemp;
		String[] codes = new String[0], city = new String[0];

		@Override
		protected void onPreExecute() {

			CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(String[] result) {
			postdownload(aCtemp, texttemp, result, codes, city);
		}

		@Override
		protected String[] doInBackground(String... arg0) {
			String[] found = new String[0];
			try {
				// This search keeps its own rows, codes and cities, since the next search replaces
				// the screen's arrays while these rows may still be shown. On failure it has none.
				found = parse();
				codes = NextFlightSearch.this.codes;
				city = NextFlightSearch.this.city;

			} catch (Exception e) {

				e.printStackTrace();
			}
			return found;
		}

	}

	/**
	 * The list ids map directly onto codes, city and mString, because all three are filled by the
	 * same loop in getairports.
	 */
	private void postdownload(ListView aCtemp, final TextView texttemp, final String[] mString,
			final String[] codes, final String[] city) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(nfs,
				R.layout.list_item, mString);
		adapter.setNotifyOnChange(true);
		aCtemp.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		CustomizeDialog.titleProgressBar.setVisibility(View.GONE);
		
		CustomizeDialog.footer_auto.setText(nfs.getString(R.string.found) + mString.length + nfs.getString(R.string.results));
		

		aCtemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

					customizeDialog.dismiss();
					if(texttemp.getTag().toString().equalsIgnoreCase("to")){
						to_code=codes[(int) id];
						to_city=city[(int) id];
					}else{
						from_code=codes[(int) id];
						from_city=city[(int) id];
					}
					texttemp.setText(mString[(int) id]);

					
			
			}

		});

		// Any change in scroll state hides the soft keyboard.
		aCtemp.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				InputMethodManager imm = (InputMethodManager) nfs
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(CustomizeDialog.textViewfrom.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private String[] parse() throws Exception {
		String urlstr = "http://www.flightinfo.example/rpc/getairportfromcodes.php?";
		urlstr += "content=listonly" + "&key=";
		urlstr += URLEncoder.encode(key, "utf-8");
		// The key is form-encoded, so "new york" goes as "new+york"; no whitespace is left for
		// this replacement.
		urlstr = urlstr.replaceAll("\\s", "%20");
		urlstr += "&ml=" + lang_code + "&device=" + "android";

		list = getairports(urlstr);
		return list;
	}

	private String[] getairports(String urlstr) throws Exception {

		URL updateURL = new URL(urlstr);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();

		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int iCharDec = 0;
		while ((iCharDec = bis.read()) != -1) {
			baf.append((byte) iCharDec);
		}
		String html = new String(baf.toByteArray());

		// The response is a bare array; wrap it in an object to parse it
		jString = "{ \"popup\": {\"menuitem\":";
		jString += html;
		jString += "}}";

		JSONObject rootObject = new JSONObject(jString);

		JSONObject popupObject = rootObject.getJSONObject("popup");
		JSONArray menuitemArray = popupObject.getJSONArray("menuitem");

		int lengtharr = menuitemArray.length();
		list = new String[lengtharr];

		codes = new String[lengtharr];

		city = new String[lengtharr];
	
		for (int i = 0; i < lengtharr ; i++) {
			try {

				

				codes[i] = menuitemArray.getJSONObject(i).getString("s_code");
				

				// Builds the row text "CODE: Title,\nCity, Country".
				list[i] = codes[i] + ": "
						+ menuitemArray.getJSONObject(i).getString("s_title") + ",\n"
						+ menuitemArray.getJSONObject(i).getString("s_city") + ", "
						+ menuitemArray.getJSONObject(i).getString("s_country");

				city[i]=menuitemArray.getJSONObject(i).getString("s_city");
	

			} catch (Exception e) {

				e.printStackTrace();

				// The first bad entry stops the loop, and the list ends before it. codes and city
				// keep their full length, but no row reaches their later, null slots.
				list = Arrays.copyOf(list, i);
				break;

			}

		}
		return list;
	}
}
