/*
 * Shows a list screen with five tabs of contact entries. Four tabs read database cursors and one
 * reads a JSON array fetched over HTTP. onCreate applies the stored language and opens the
 * database, then starts two background tasks in parallel. AsyncLoadData fills the four cursors and
 * their header-position arrays, and AsyncGetPhoneDirectory downloads the shop array. Each tab
 * handler sets listid and swaps in an adapter built from that tab's data. onListItemClick uses
 * listid to pick which data source to read the clicked row from and which activity to start.
 */
package com.zenrevio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenrevio.adapters.PhoneJsonAdapter;
import com.zenrevio.adapters.PhonelistAdapter;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;

public class PhoneDirectory extends ListActivity {
	private Button albutton;
	private Button hobutton;
	private Button cabutton;
	private Button agbutton;
	private Button shopbutton;
	private RelativeLayout emptytxt;
	private JSONArray sites_array;
	/**
	 * Starts as "sh", so the shop tab is current until a tab handler changes it;
	 * AsyncGetPhoneDirectory only fills the list while it is still "sh".
	 */
	private String listid = "sh";
	private Cursor cursorFl = null;
	private Cursor cursorHo = null;
	private Cursor cursorCa = null;
	private Cursor cursorAg = null;
	private ProgressBar progressBar1;

	/**
	 * Each array holds the row indexes where a new upper-cased first letter of "s_title" begins in
	 * the matching cursor, as built by findheaders.
	 */
	private int[] headerpositionsFl;
	private int[] headerpositionsHo;
	private int[] headerpositionsCa;
	private int[] headerpositionsAg;
	/**
	 * Built by findheadersShopping from sites_array, and passed to PhoneJsonAdapter with that
	 * array.
	 */
	private int[] headerPosShop;
	private PhonelistAdapter curAdapter;
	private DataBaseHelper myDbHelper;
	private boolean tabchange=true;
	private char lastHeaderChar;
	private SharedPreferences myPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same "preference" store supplies the language, the database flag, the region and the
		// country code used elsewhere in this class.
		myPrefs = getSharedPreferences("preference",MODE_PRIVATE);
		Resources res = getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is set before setContentView, so the inflated layout and later string lookups
		// resolve in the stored language, defaulting to "en".
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en"));
		res.updateConfiguration(conf, dm);
		
		setContentView(R.layout.phonedirectory);
		albutton=(Button) findViewById(R.id.albutton);
		hobutton=(Button) findViewById(R.id.hobutton);
		cabutton=(Button) findViewById(R.id.cabutton);
		agbutton=(Button) findViewById(R.id.agbutton);
		shopbutton=(Button) findViewById(R.id.shopbutton);
		emptytxt=(RelativeLayout) findViewById(R.id.emptytxt);
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		lastHeaderChar='%';

		myDbHelper = new DataBaseHelper(this);
		// createDataBase runs only while the preferences lack "database_set"; an IOException there
		// ends the activity with an Error.
		if (!myPrefs.contains("database_set")) {
			try {
				myDbHelper.createDataBase();

			} catch (IOException e) {
				throw new Error("Unable to create database");
			}
		}

		// The database must be open before AsyncLoadData queries it; a SQLException is printed and
		// rethrown.
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			System.out.println(" not open ");
			sqle.printStackTrace();
			throw sqle;
		}
		String[] params=null;
		// THREAD_POOL_EXECUTOR lets the database load and the download run at the same time
		// instead of queuing on AsyncTask's default serial executor.
		new AsyncLoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		new AsyncGetPhoneDirectory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
	}



	/**
	 * Relies on AsyncLoadData having filled cursorFl and headerpositionsFl; the other three
	 * cursor-tab handlers follow the same pattern with their own cursor and header array.
	 */
	public void callPhoneFlTab(View view){
		listid="fl";
		albutton.setBackgroundResource(R.drawable.airline_selected);
		hobutton.setBackgroundResource(R.drawable.hotel_unselected);
		cabutton.setBackgroundResource(R.drawable.car_unselected);
		agbutton.setBackgroundResource(R.drawable.agency_unselected);
		shopbutton.setBackgroundResource(R.drawable.cart_unselected);
		curAdapter = new PhonelistAdapter(this, cursorFl, headerpositionsFl, listid);
		curAdapter.notifyDataSetChanged();
		setListAdapter(curAdapter);
		emptytxt.setVisibility(View.GONE);
	}


	public void callPhoneHoTab(View view){
		emptytxt.setVisibility(View.GONE);
		albutton.setBackgroundResource(R.drawable.airline_unselected);
		hobutton.setBackgroundResource(R.drawable.hotel_selected);
		cabutton.setBackgroundResource(R.drawable.car_unselected);
		agbutton.setBackgroundResource(R.drawable.agency_unselected);
		shopbutton.setBackgroundResource(R.drawable.cart_unselected);
		listid="ho";
		curAdapter = new PhonelistAdapter(this, cursorHo, headerpositionsHo, listid);
		curAdapter.notifyDataSetChanged();
		setListAdapter(curAdapter);
	}

	public void callPhoneCaTab(View view){
		emptytxt.setVisibility(View.GONE);
		albutton.setBackgroundResource(R.drawable.airline_unselected);
		hobutton.setBackgroundResource(R.drawable.hotel_unselected);
		cabutton.setBackgroundResource(R.drawable.car_selected);
		agbutton.setBackgroundResource(R.drawable.agency_unselected);
		shopbutton.setBackgroundResource(R.drawable.cart_unselected);
		listid="ca";
		curAdapter = new PhonelistAdapter(this, cursorCa, headerpositionsCa, listid);
		curAdapter.notifyDataSetChanged();
		setListAdapter(curAdapter);
	}
	public void callPhoneAgTab(View view){
		emptytxt.setVisibility(View.GONE);

		albutton.setBackgroundResource(R.drawable.airline_unselected);
		hobutton.setBackgroundResource(R.drawable.hotel_unselected);
		cabutton.setBackgroundResource(R.drawable.car_unselected);
		agbutton.setBackgroundResource(R.drawable.agency_selected);
		shopbutton.setBackgroundResource(R.drawable.cart_unselected);
		listid="ag";
		curAdapter = new PhonelistAdapter(this, cursorAg, headerpositionsAg, listid);
		curAdapter.notifyDataSetChanged();
		setListAdapter(curAdapter);
	}

	public void callPhoneShopTab(View view){
		emptytxt.setVisibility(View.GONE);
		albutton.setBackgroundResource(R.drawable.airline_unselected);
		hobutton.setBackgroundResource(R.drawable.hotel_unselected);
		cabutton.setBackgroundResource(R.drawable.car_unselected);
		agbutton.setBackgroundResource(R.drawable.agency_unselected);
		shopbutton.setBackgroundResource(R.drawable.cart_selected);
		listid="sh";
		// With no array yet, because the first fetch failed or is still running, this starts
		// another fetch on the default executor; otherwise it rebuilds the adapter from the stored
		// array without a network call.
		if(sites_array==null)
			new AsyncGetPhoneDirectory().execute();
		else{
			setListAdapter(new PhoneJsonAdapter(this,sites_array,headerPosShop));
			((BaseAdapter)getListAdapter()).notifyDataSetChanged();
		}
	}




	/**
	 * Records the list index where each new first letter starts, comparing upper-cased first
	 * characters of "s_title". For titles "Air", "apex", "Beta", "Cab" the result starts 0, 2, 3.
	 * The result has 35 slots, and slots past the last header stay 0. lastHeaderChar starts at '%' in each
	 * call, so the first row always opens a header.
	 */
	private int[] findheaders(Cursor cursor){
		char lastHeaderChar='%';
		int[] headerpositions=new int[35];
		int cursorcount=cursor.getCount();
		if(cursorcount>0){
			char firstchar;
			// Rewinds first, because the loop reads rows with moveToNext and the cursor may have
			// been moved before; afterwards it sits past the last row.
			cursor.moveToFirst();
			int j=0;
			for (int i = 0; i < cursor.getCount(); i++) {
				firstchar=cursor.getString(cursor.getColumnIndex("s_title")).charAt(0);
				firstchar = Character.toUpperCase(firstchar);
				if(firstchar!=lastHeaderChar){
					lastHeaderChar=firstchar;
					headerpositions[j]=i;
					j++;
				}
				cursor.moveToNext();
			}
		}
		return headerpositions;
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);

		// For the four cursor tabs, an offline device gets only the dialog. Online, the cursor is
		// moved to the clicked row and its title and item_code are passed to AirportDetails, with
		// "from_sub" naming the tab.
		if(listid.equalsIgnoreCase("fl")){
			if (!isOnline()) {
				noNetwork();
			}else{
				Intent i=new Intent(this,AirportDetails.class);
				i.putExtra("from","ph");
				i.putExtra("from_sub","ph_fl");
				// the adapter leaves the cursor on the last row it bound
				cursorFl.moveToPosition(position);
				i.putExtra("title", cursorFl.getString(cursorFl.getColumnIndex("s_title")));
				i.putExtra("al_code", cursorFl.getString(cursorFl.getColumnIndex("item_code")));
				tabchange=false;
				startActivity(i);
			}
		} else if(listid.equalsIgnoreCase("ho")){
			if (!isOnline()) {
				noNetwork();
			}else{
				Intent i=new Intent(this,AirportDetails.class);
				i.putExtra("from","ph");
				i.putExtra("from_sub","ph_ho");
				// the adapter leaves the cursor on the last row it bound
				cursorHo.moveToPosition(position);
				i.putExtra("title", cursorHo.getString(cursorHo.getColumnIndex("s_title")));
				i.putExtra("al_code", cursorHo.getString(cursorHo.getColumnIndex("item_code")));
				tabchange=false;
				startActivity(i);
			}
		}else if(listid.equalsIgnoreCase("ca")){
			if (!isOnline()) {
				noNetwork();
			}else{
				Intent i=new Intent(this,AirportDetails.class);
				i.putExtra("from","ph");
				i.putExtra("from_sub","ph_ca");
				// the adapter leaves the cursor on the last row it bound
				cursorCa.moveToPosition(position);
				i.putExtra("title", cursorCa.getString(cursorCa.getColumnIndex("s_title")));
				i.putExtra("al_code", cursorCa.getString(cursorCa.getColumnIndex("item_code")));
				tabchange=false;
				startActivity(i);
			}
		}else if(listid.equalsIgnoreCase("ag")){
			if (!isOnline()) {
				noNetwork();
			}else{
				Intent i=new Intent(this,AirportDetails.class);
				i.putExtra("from","ph");
				i.putExtra("from_sub","ph_ag");
				// the adapter leaves the cursor on the last row it bound
				cursorAg.moveToPosition(position);
				i.putExtra("title", cursorAg.getString(cursorAg.getColumnIndex("s_title")));
				i.putExtra("al_code", cursorAg.getString(cursorAg.getColumnIndex("item_code")));
				tabchange=false;
				startActivity(i);
			}
		}else if(listid.equalsIgnoreCase("sh")){
			// The shop tab has no network check. The clicked position indexes sites_array
			// directly, so it assumes the list rows match the array order.
			Intent i=new Intent(this,PhoneDetails.class);
			// If any key is missing, the JSONException stops the remaining extras from being set,
			// but the activity still starts with those already added.
			try {
				i.putExtra("title", sites_array.getJSONObject(position).getString("s_title"));
				i.putExtra("site", sites_array.getJSONObject(position).getString("s_site"));
				i.putExtra("url", sites_array.getJSONObject(position).getString("s_url"));
				i.putExtra("mob_url", sites_array.getJSONObject(position).getString("s_mobile_url"));
				i.putExtra("phone", sites_array.getJSONObject(position).getString("s_phone"));
				i.putExtra("reward_code", sites_array.getJSONObject(position).getString("reward_code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tabchange=false;
			startActivity(i);
		}
	}


	// Check Network connection availability
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// False when there is no active network (null info) or when it is neither connected nor
		// connecting.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private void noNetwork(){
		AlertDialog.Builder disconnectednet = new AlertDialog.Builder(this);
		disconnectednet.setTitle(R.string.network_not_available);
		disconnectednet.setIcon(R.drawable.alert_dialog_icon);
		// The listener is empty; pressing OK simply dismisses the dialog.
		disconnectednet.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		});
		disconnectednet.show();
	}

	private JSONArray getWebsites() throws Exception{
		// The query carries the "country_of_res" preference (default "wo") and the language code
		// (default "en").
		String url="http://www.directory.example/shoppersapp/rpc/shop_directory.php?countrycode="+myPrefs.getString("country_of_res", "wo")+"&device=android&ml="+myPrefs.getString("default_language_code", "en");
		URL updateURL = new URL(url);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		// The buffer starts at 50 bytes and grows as the loop appends each byte until read returns
		// -1, so the whole body is held in memory.
		ByteArrayBuffer baf = new ByteArrayBuffer(50);

		int current = 0;
		while((current = bis.read()) != -1){
			baf.append((byte)current);
		}
		// Decodes with the platform default charset. A body that is not a JSON array throws
		// JSONException, which doInBackground turns into a null result.
		String html = new String(baf.toByteArray());
		// Also stored in the field, because findheadersShopping and the click handler read
		// sites_array rather than the returned value.
		sites_array=new JSONArray(html);
		return sites_array;
	}

	/**
	 * Uses the same first-letter scheme as findheaders, over the "s_title" of each JSON object.
	 * The slot count is max(35, length): for 50 entries there are 50 slots, and the header count
	 * can never exceed the entry count.
	 */
	private int[] findheadersShopping() throws JSONException{
		char lastHeaderChar='%';
		int initialcursorcount=sites_array.length();
		int[] headerpositions=new int[Math.max(35, initialcursorcount)];
		int cursorcount=initialcursorcount;
		if(cursorcount>0){
			char firstchar;
			int j=0;
			for (int i = 0; i < sites_array.length(); i++) {
				firstchar=sites_array.getJSONObject(i).getString("s_title").charAt(0);
				firstchar = Character.toUpperCase(firstchar);
				if(firstchar!=lastHeaderChar){
					lastHeaderChar=firstchar;
					headerpositions[j]=i;
					j++;
				}
			}
		}
		return headerpositions;
	}


	private class AsyncGetPhoneDirectory extends AsyncTask<String, Void, JSONArray>{

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, showing the spinner in place of the
			// list and the empty message.
			progressBar1.setVisibility(View.VISIBLE);
			emptytxt.setVisibility(View.GONE);
			getListView().setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			// Any exception during the fetch leaves the result null, which onPostExecute treats as
			// no data.
			JSONArray array = null;
			try {
				array=getWebsites();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return array;
		}

		protected void onPostExecute(JSONArray result) {
			// The list is shown again whatever the outcome, so a tab chosen meanwhile stays
			// visible.
			progressBar1.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			// Check if data received
			if(result!=null){
				try {
					// A JSONException here leaves headerPosShop unchanged from before the fetch.
					headerPosShop=findheadersShopping();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// a tab chosen while the fetch ran keeps its list; the shop tab shows the stored array
				if(listid.equals("sh")){
					setListAdapter(new PhoneJsonAdapter(PhoneDirectory.this,sites_array,headerPosShop));
					((BaseAdapter)getListAdapter()).notifyDataSetChanged();
				}
			} else if(listid.equals("sh")){
				// The empty message appears only when the fetch failed and the shop tab is still
				// current.
				emptytxt.setVisibility(View.VISIBLE);
			}
		}

	}


	private class AsyncLoadData extends AsyncTask<String[], Void, Cursor> {

		protected Cursor doInBackground(String[]... param) {
			// Each query passes a category string and the column "phone_" plus the "region"
			// preference. The default region "wo" gives "phone_wo".
			cursorFl = myDbHelper.getphonenumbers("airline", "phone_"+myPrefs.getString("region", "wo"));
			cursorAg = myDbHelper.getphonenumbers("agency", "phone_"+myPrefs.getString("region", "wo"));
			cursorCa = myDbHelper.getphonenumbers("car", "phone_"+myPrefs.getString("region", "wo"));
			cursorHo = myDbHelper.getphonenumbers("hotel", "phone_"+myPrefs.getString("region", "wo"));
			// The header arrays are computed here on the background thread, so each cursor is
			// walked once before any tab shows it.
			headerpositionsFl= findheaders(cursorFl);
			headerpositionsHo= findheaders(cursorHo);
			headerpositionsCa= findheaders(cursorCa);
			headerpositionsAg= findheaders(cursorAg);
			return cursorFl;
		}

		/**
		 * Rewinds cursorFl and stores a new adapter in curAdapter without attaching it to the
		 * list; the tab handlers attach the adapters. Any exception here is ignored.
		 */
		protected void onPostExecute(Cursor cursor) {
			try {
				cursorFl.moveToFirst();
				curAdapter = new PhonelistAdapter(PhoneDirectory.this, cursorFl, headerpositionsFl, listid);
			} catch (Exception e) {
			}

		}
	}

}
