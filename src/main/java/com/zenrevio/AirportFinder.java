/*
 * Lets the user drill down from continents to countries, states and then airports, and loads the
 * chosen airport's details into Airport's static fields. The first levels come from a local
 * database through DataBaseHelper: each query runs in AsyncLoadCursorData and AirportCursorAdapter
 * shows the rows. The level field, shared by the click and back handlers and both adapters, says
 * which list is shown. When a level returns no rows, or the state level is passed, the list
 * switches to an airport array downloaded by AsyncLoadJsonData and shown by AirportJSONAdapter.
 * Tapping an airport fetches its full record with getAirportData. Back steps up one level using
 * the stored continent or country, and leaves the activity from the continent list.
 */
package com.zenrevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportFinder extends ListActivity {

	/**
	 * Set by AirportJSONAdapter.getView for each row it binds; this one field serves all rows, and
	 * each call reassigns it before using it.
	 */
	private ViewHolder holder=null;
	/**
	 * continent and country are kept while going down so onBackPressed can requery levels 1 and 2.
	 * country_code is reused to build the state-level URL. urlstr is the airport-list URL read by
	 * getAirports, and data_url the single-airport URL read by loadairportData.
	 */
	private String country, country_code, continent, urlstr, data_url;
	/**
	 * Last downloaded airport list; onListItemClick reads the tapped position's s_code from it, so
	 * its order has to match the shown rows.
	 */
	private JSONArray results;
	private DataBaseHelper myDbHelper;
	private SharedPreferences myPrefs;
	private TextView header_jaba, emptytxt;
	private CursorAdapter cursoradapter;
	private AsyncLoadJsonData loadJson;
	/**
	 * Drill-down depth: 0 continents, 1 countries, 2 states, 3 airports of a state; onBackPressed
	 * can take it to -1 to leave. AsyncLoadCursorData and bindView both branch on its value at the
	 * moment they run.
	 */
	private int level=0;
	/**
	 * True while the list shows downloaded airports rather than database rows; it decides what
	 * onListItemClick does.
	 */
	private boolean isjsondata=false;
	/**
	 * Filled by loadairportData on a background thread and read by getAirportData.onPostExecute.
	 */
	private String a_city, a_code, a_title, a_country;
	private ProgressBar pb1;
	private RelativeLayout bgimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = this.getSharedPreferences("preference", Context.MODE_PRIVATE);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The saved language code, default "en", is applied to the resources before
		// setContentView, so the layout's strings load in that language.
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en"));
		res.updateConfiguration(conf, dm);
		setContentView(R.layout.airportfinder);
		header_jaba = (TextView) findViewById(R.id.header_jaba);
		pb1=(ProgressBar) findViewById(R.id.progressBar1);
		emptytxt=(TextView) findViewById(R.id.emptytxt);
		bgimage=(RelativeLayout) findViewById(R.id.bgimage);		
		
		myDbHelper = new DataBaseHelper(this); 
		// The database is created only while the preferences hold no database_set key; a failed
		// creation stops the activity with an Error.
		if (!myPrefs.contains("database_set")) {
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}	
		}
		try {
			myDbHelper.openDataBase();
		} catch(SQLException sqle) {
			throw sqle;
		}
		// This first task runs at level 0 with no adapter yet and loads the continents.
		startAsyncTask(); 
	}

	private void startAsyncTask() {
		// Runs on the thread pool; the String[] argument is ignored, since doInBackground reads
		// level and the adapter's cursor instead.
		new AsyncLoadCursorData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{null});
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if(!isjsondata){
			// A click on a cursor row goes down one level, capped at 3. The next task reads the
			// clicked value through the adapter's cursor, so the cursor is moved to the clicked
			// row and the level raised before the task starts.
			cursoradapter.getCursor().moveToPosition(position);
			if(level<3) level++;
			startAsyncTask();
		}else{
			// The tapped position indexes the last downloaded array, whose rows match the JSON
			// adapter's rows; that airport's s_code and the lowercased language code form the
			// detail URL.
			try {
				data_url = "http://www.airportdata.example/rpc/getairportfromcodes.php?key=" + results.getJSONObject(position).getString("s_code") +
							"&ml=" + (myPrefs.getString("default_language_code", "en")).toLowerCase();
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			data_url = data_url.replaceAll("\\s","%20");
			// Without an active or connecting network, a dialog is shown and no download starts.
			if(!isOnline()){
				noNetwork();
			}else{
			new getAirportData().execute(data_url);
			}
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// The level is lowered first and then the list for the new level is shown; from 0 it
		// becomes -1 and the default back action runs.
		if(level>-1) level--;
		switch (level) {
		case -1:
			super.onBackPressed();
			break;

		case 0:
			// Continents need no stored key, only the language. changeCursor closes the cursor it
			// replaces.
			cursoradapter.changeCursor(myDbHelper.getContinenets((myPrefs.getString("default_language_code", "en")).toLowerCase()));
			isjsondata=false;
			header_jaba.setVisibility(View.VISIBLE);
			header_jaba.setText(R.string.select_continent);
			emptytxt.setVisibility(View.GONE);
			break;
			
		case 1:
			// Requeries with the continent stored when level 1 was entered; the cursor adapter is
			// attached again because the JSON adapter may be the one on the list.
			cursoradapter.changeCursor(myDbHelper.getCountries(continent, (myPrefs.getString("default_language_code", "en")).toLowerCase()));
			setListAdapter(cursoradapter);
			isjsondata=false;
			header_jaba.setText(R.string.select_country);
			header_jaba.setVisibility(View.VISIBLE);
			emptytxt.setVisibility(View.GONE);
			pb1.setVisibility(View.GONE);
			// Cancels an airport download that may still be running, so its result does not
			// replace this list; loadJson is null before any JSON load has started, and the catch
			// absorbs that.
			try{
				loadJson.cancel(true);
			} catch(Exception e){}
			break;
			
		case 2:
			// Uses the country stored when level 2 was entered.
			cursoradapter.changeCursor(myDbHelper.getStates(country, (myPrefs.getString("default_language_code", "en")).toLowerCase()));
			setListAdapter(cursoradapter);
			header_jaba.setText(R.string.select_state_province);
			header_jaba.setVisibility(View.VISIBLE);
			emptytxt.setVisibility(View.GONE);
			pb1.setVisibility(View.GONE);
			try{
				loadJson.cancel(true);
			} catch(Exception e){}
			isjsondata=false;
			break;

		case 3:
			break;
			
		default:
			break;
		}
	} 

	/**
	 * Called on a background thread by AsyncLoadJsonData. It reads the whole urlstr response one
	 * byte at a time into a growing buffer and decodes it with the platform's default charset. The
	 * parsed array is kept in results as well as returned, and any network or parse failure
	 * propagates as an exception.
	 */
	public JSONArray getAirports() throws Exception {
		URL updateURL = new URL(urlstr);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		while((current = bis.read()) != -1){
			baf.append((byte)current);
		}
		String html = new String(baf.toByteArray());
		// The response is a bare array; wrap it so it can be parsed as an object
		String jString =" {\"menuitem\":"; 
		jString = jString + html;
		jString = jString + "}";
		// A response [{...},{...}] is parsed as {"menuitem":[{...},{...}]}; getJSONArray throws if
		// the response is not an array.
		JSONObject myjson = new JSONObject(jString);
		results = myjson.getJSONArray("menuitem");
		return results;
	}

	
	/**
	 * Runs on getAirportData's background thread and reads the data_url response the same way
	 * getAirports does. It fills the activity's a_ fields and Airport's static fields from the
	 * first record, so its result reaches callers only through those fields.
	 */
	public void loadairportData()  throws Exception {
		URL updateURL = new URL(data_url);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current = 0;
		while((current = bis.read()) != -1){
			baf.append((byte)current);
		}
		String html = new String(baf.toByteArray());

		// Wrapped two levels deep, as {"popup":{"menuitem":[...]}}, and unwrapped again below.
		String jString ="{ \"popup\": {\"menuitem\":"; 
		jString = jString + html;
		jString = jString + "}}";
		JSONObject myjson = new JSONObject(jString);
		// Only the first element is used. Each getString throws on a missing key, so every key is
		// read once before any field is set: a record lacking one leaves the previous airport whole.
		JSONArray menuitemArray = myjson.getJSONObject("popup").getJSONArray("menuitem");
		for (String key : Airport.RECORD_KEYS)
			menuitemArray.getJSONObject(0).getString(key);
		// a_code and Airport.code both take s_code, and a_city and Airport.cityname both take
		// s_city.
		a_city = menuitemArray.getJSONObject(0).getString("s_city");
		Airport.code = menuitemArray.getJSONObject(0).getString("s_code");
		a_code = menuitemArray.getJSONObject(0).getString("s_code");
		a_title = menuitemArray.getJSONObject(0).getString("s_title");
		a_country = menuitemArray.getJSONObject(0).getString("s_country");
		Airport.cityid = menuitemArray.getJSONObject(0).getString("s_cityid");
		Airport.cityname = menuitemArray.getJSONObject(0).getString("s_city");
		Airport.statename = menuitemArray.getJSONObject(0).getString("s_state");
		Airport.countryname = menuitemArray.getJSONObject(0).getString("s_country");
		Airport.gmt = menuitemArray.getJSONObject(0).getString("s_gmtdiff");
		Airport.countrycode = menuitemArray.getJSONObject(0).getString("s_countrycode");
		Airport.latitude = menuitemArray.getJSONObject(0).getString("s_latitude");
		Airport.longitude = menuitemArray.getJSONObject(0).getString("s_longitude");
		Airport.phoneno = menuitemArray.getJSONObject(0).getString("s_airport_phone_number");
		Airport.email = menuitemArray.getJSONObject(0).getString("s_airport_email");
		Airport.wifi = menuitemArray.getJSONObject(0).getString("wifi");
		Airport.arrival_url = menuitemArray.getJSONObject(0).getString("s_mobile_arrival_url");
		Airport.departure_url = menuitemArray.getJSONObject(0).getString("s_mobile_departure_url");
		Airport.mobile_url = menuitemArray.getJSONObject(0).getString("s_mobile_url");
		Airport.dtop_url = menuitemArray.getJSONObject(0).getString("s_url");
		Airport.terminal_map = menuitemArray.getJSONObject(0).getString("s_mobile_terminal_map_url");
		Airport.foodshops = menuitemArray.getJSONObject(0).getString("foodshops_mobile");
		Airport.terminal_map_dtop = menuitemArray.getJSONObject(0).getString("s_terminal_map_url");
		Airport.foodshops_dtop = menuitemArray.getJSONObject(0).getString("foodshops");
		Airport.arrival_url_dtop = menuitemArray.getJSONObject(0).getString("s_realtime_arrival_url");
		Airport.departure_url_dtop = menuitemArray.getJSONObject(0).getString("s_realtime_departure_url");
		Airport.fb_url = menuitemArray.getJSONObject(0).getString("facebook");
		Airport.twitter_url = menuitemArray.getJSONObject(0).getString("twitter");
		Airport.googleplus = menuitemArray.getJSONObject(0).getString("googleplus");
		Airport.wiki_url = menuitemArray.getJSONObject(0).getString("wiki");
		Airport.grndTranspo = menuitemArray.getJSONObject(0).getString("s_mobile_ground_transportation");
		Airport.rentalCarUrl = menuitemArray.getJSONObject(0).getString("mobile_rental_cars");
		Airport.parking = menuitemArray.getJSONObject(0).getString("mobile_parking");
		Airport.directions = menuitemArray.getJSONObject(0).getString("s_mobile_directions");
		Airport.grndTranspo_dtop = menuitemArray.getJSONObject(0).getString("s_ground_transportation");
		Airport.rentalCarUrl_dtop = menuitemArray.getJSONObject(0).getString("rental_cars");
		Airport.parking_dtop = menuitemArray.getJSONObject(0).getString("parking");
		Airport.directions_dtop = menuitemArray.getJSONObject(0).getString("directions");
	}

	
	
	/**
	 * Binds database rows for every level. The column read and the widgets shown depend on the
	 * activity's level at the time each row is bound, so the level has to match the cursor the
	 * adapter holds.
	 */
	private class AirportCursorAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public AirportCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			mInflater = LayoutInflater.from(context);
			return mInflater.inflate(R.layout.airportfinder_list, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String name = "";
			TextView textTitle = (TextView)view.findViewById(R.id.names);
			TextView population = (TextView)view.findViewById(R.id.population);
			ImageView flag = (ImageView)view.findViewById(R.id.flag_icon);
			
			switch (level) {
			case 0:
				name = cursor.getString(cursor.getColumnIndex("s_continent"));
				flag.setVisibility(View.GONE);
				population.setVisibility(View.GONE);
				break;

			case 1:
				name = cursor.getString(cursor.getColumnIndex("s_country"));
				header_jaba.setText(R.string.select_country);
				// Population uses the default locale's grouping, so 1234567 shows as 1,234,567 in
				// English.
				population.setText(NumberFormat.getInstance().format(cursor.getInt(cursor.getColumnIndex("population"))));
				
				// Flags are drawables named by the lowercased country code, so FR looks up
				// drawable/fr. DO uses doit because do is a Java keyword and cannot name a
				// resource.
				if(cursor.getString(cursor.getColumnIndex("s_countrycode")).equalsIgnoreCase("DO")){
					flag.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier("drawable/doit" , "drawable", getPackageName())));
				}else{
					flag.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier("drawable/"+cursor.getString(cursor.getColumnIndex("s_countrycode")).toLowerCase() , "drawable", getPackageName())));
				}
				
				flag.setVisibility(View.VISIBLE);
				population.setVisibility(View.VISIBLE);
				break;

			case 2:
				name = cursor.getString(cursor.getColumnIndex("s_state"));
				header_jaba.setText(R.string.select_state_province);
				flag.setVisibility(View.GONE);
				population.setVisibility(View.GONE);
				break;
			// Level 3 rows keep whatever visibility the reused row view already had.
			case 3:
				name = cursor.getString(cursor.getColumnIndex("s_state"));
				break;

			default:
				break;
			}
			textTitle.setText(name);
		}
	}


	/**
	 * Downloads one airport's full record; the URL passed to execute is ignored, since
	 * loadairportData reads data_url.
	 */
	private class getAirportData extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... strings){
			try { 
				loadairportData();  
			}catch (Exception e) {
				e.printStackTrace(); 
				// A cancelled task skips onPostExecute, so a failed load is not shown as the airport.
				cancel(false);
			} 
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Builds two lines, for example "ABC: T,\nC, N". Runs only after a load that did not
			// throw.
			Airport.airport.setText(a_code+": "+a_title+",\n"+a_city+", "+a_country);
			super.onPostExecute(unused);
		}

		@Override
		protected void onPreExecute() {
			// Switches the tab host to its first tab on the UI thread before the download begins.
			Tabviewapp.tabHost.setCurrentTab(0);
			super.onPreExecute(); 
		}
	}


	/**
	 * Runs the query for the current level off the UI thread. It reads the clicked row from the
	 * adapter's cursor, which onListItemClick has positioned. onPostExecute then shows the rows or
	 * switches to downloading airports.
	 */
	private class AsyncLoadCursorData extends AsyncTask<String[], Void, Cursor> {
		@Override
		protected Cursor doInBackground(String[]... params) {
			Cursor cursor;
	
			switch (level) {
			case 0:
				cursor = myDbHelper.getContinenets(myPrefs.getString("default_language_code", "en").toLowerCase());
				break;
			case 1:
				// The continent is kept so onBackPressed can rebuild this level.
				continent = cursoradapter.getCursor().getString(cursoradapter.getCursor().getColumnIndex("s_continent"));
				cursor = myDbHelper.getCountries(cursoradapter.getCursor().getString(cursoradapter.getCursor().getColumnIndex("s_continent")), 
						myPrefs.getString("default_language_code", "en").toLowerCase());
				break;
			case 2:
				country = cursoradapter.getCursor().getString(cursoradapter.getCursor().getColumnIndex("s_country"));
				country_code = cursoradapter.getCursor().getString(cursoradapter.getCursor().getColumnIndex("s_countrycode"));
				// The country-wide airport URL is prepared here for the case where the country has
				// no states and the JSON path is taken.
				urlstr = "http://www.airportdata.example/rpc/getairports.php?countrycode="+country_code;
				urlstr = urlstr + "&ml=" + (myPrefs.getString("default_language_code", "en")).toLowerCase();
				urlstr = urlstr.replaceAll("\\s","%20");
				cursor = myDbHelper.getStates(cursoradapter.getCursor().getString(cursoradapter.getCursor().getColumnIndex("s_country")), 
						myPrefs.getString("default_language_code", "en").toLowerCase());
				break;
			case 3:
				try {
					// The state name is URL-encoded as UTF-8, so New York becomes New+York;
					// country_code was stored at level 2.
					urlstr = "http://www.airportdata.example/rpc/getairports.php?countrycode=" + country_code + "&state=" + URLEncoder.encode(cursoradapter.getCursor().getString(cursoradapter.getCursor().getColumnIndex("s_state")), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlstr = urlstr + "&ml=" + (myPrefs.getString("default_language_code", "en")).toLowerCase();
				urlstr =  urlstr.replaceAll("\\s","%20");
				// falls through: keep the current cursor
			default:
				// At level 3 and above the adapter's current cursor is returned; onPostExecute
				// never shows it because the level is above 2.
				cursor = cursoradapter.getCursor();
				break;
			}
	
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor cur) {
			// On the first run there is no adapter yet, so the failure is ignored. Later runs
			// close the previous cursor when a new adapter replaces it. The JSON path takes it off
			// the list below, once its count is read.
			try{
			if(cur.getCount() >= 1 && level<=2) cursoradapter.getCursor().close();
			} catch(Exception e){}
			
			
			// Rows are shown only at levels 0 to 2 and only when the query found at least one. An
			// empty level, or level 3, loads airports instead.
			if(cur.getCount() >= 1 && level<=2){
			header_jaba.setVisibility(View.VISIBLE);
			cursoradapter = new AirportCursorAdapter(AirportFinder.this, cur, false);
			setListAdapter(cursoradapter);
			}else{
				// The shown rows go, and their cursor closes, so none is tapped while the airports load.
				if(cursoradapter!=null) cursoradapter.changeCursor(null);
				isjsondata=true;
				pb1.setVisibility(View.VISIBLE);
				header_jaba.setVisibility(View.INVISIBLE);
				loadJson = new AsyncLoadJsonData();
				// Its argument is unused because getAirports reads urlstr.
				loadJson.execute((String) null);
			}
		}
	}

	@Override
	protected void onPause() {
		try {
			// The database is closed at every pause and reopened in onResume; a failed close is
			// ignored.
			myDbHelper.closeDB();
		}catch(Exception e){}
		// The background drawable is cleared while paused and set again in onResume.
		bgimage.setBackgroundResource(0);
		// Analytics tracking stops here and restarts in onResume, so the two calls pair up.
		EasyTracker.getInstance(this).activityStop(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			myDbHelper.openDataBase();
		} catch(SQLException sqle) {
			throw sqle;
		}
		// The background view is looked up again before its drawable is restored.
		bgimage=(RelativeLayout) findViewById(R.id.bgimage);
		bgimage.setBackgroundResource(R.drawable.airportbg);
		EasyTracker.getInstance(this).activityStart(this);
		super.onResume();
	}


	/**
	 * Shows the downloaded airports; jsonarray is null when the download or the parse failed.
	 */
	private class AirportJSONAdapter extends BaseAdapter implements ListAdapter {
		private JSONArray jsonarray;
		private final Activity activity;

		private AirportJSONAdapter(Activity activity, JSONArray jsonarray) {
			assert activity != null;
			this.activity = activity;
			this.jsonarray = jsonarray;
		} 
		
		@Override
		public int getCount() {
			// A null array throws here, so the empty message is shown and the count is 0.
			int i=0;
			try{
				i=jsonarray.length();
			}catch(Exception e){
				emptytxt.setVisibility(View.VISIBLE);
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			String s = null;
			try {
				// Returns the title, or null when the row or key is missing.
				s= jsonarray.getJSONObject(position).getString("s_title");
			} catch (JSONException e) {
			}
			return s;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row view gets a ViewHolder stored as its tag, so reused views skip the
			// findViewById lookups.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.airportfinder_list, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView)view.findViewById(R.id.names);
				holder.wifi_icon = (ImageView)view.findViewById(R.id.wifi_icon);
				holder.mobsite_icon = (ImageView)view.findViewById(R.id.mobsite_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
				
			try {
				holder.name.setText(jsonarray.getJSONObject(position).getString("s_code") + ": " + jsonarray.getJSONObject(position).getString("s_title"));
				String wifi = jsonarray.getJSONObject(position).getString("wifi");
				String mob_site = jsonarray.getJSONObject(position).getString("s_mobile_url");
				
				// A wifi value of "1" shows the free icon and "2" the paid icon, and any other
				// value clears it. Icons are cleared explicitly because row views are reused.
				if(wifi.equalsIgnoreCase("1")){
					holder.wifi_icon.setBackgroundResource(R.drawable.wifi_free);
				}else if(wifi.equalsIgnoreCase("2")){
					holder.wifi_icon.setBackgroundResource(R.drawable.wifi_paid);
				}else{
					holder.wifi_icon.setBackgroundResource(0);
				}
				
				// Mobile URLs of three characters or fewer count as absent.
				if(mob_site.length()>3){
					holder.mobsite_icon.setBackgroundResource(R.drawable.icon_mobilesite);
				}else{
					holder.mobsite_icon.setBackgroundResource(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		
	}

	public class ViewHolder {
		 public TextView name;
		 public ImageView wifi_icon;
		 public ImageView mobsite_icon;
		
	}

	/**
	 * Downloads the airport list off the UI thread. Every failure is swallowed and yields null,
	 * which AirportJSONAdapter shows as the empty message.
	 */
	private class AsyncLoadJsonData extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray jArray = null;
			try {  
				jArray=getAirports(); 
			} catch (Exception e) {
			}
			return jArray;
		}

		@Override
		protected void onPostExecute(JSONArray json) {
			// Hides the progress bar that AsyncLoadCursorData showed before starting this task,
			// then lets the new adapter replace the list.
			pb1.setVisibility(View.GONE);
			AirportJSONAdapter adapt = new AirportJSONAdapter(AirportFinder.this, json);
			setListAdapter(adapt);
			adapt=null;
			super.onPostExecute(json);
		}

	}

	/**
	 * True when an active network exists and is connected or connecting; it does not test whether
	 * the server is reachable.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Shows a titled alert whose only button just dismisses it.
	 */
	public void noNetwork(){
		AlertDialog.Builder noNet = new AlertDialog.Builder(AirportFinder.this);
		noNet.setTitle(R.string.network_not_available);
		noNet.setIcon(R.drawable.alert_dialog_icon);

		noNet.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		noNet.show();
	}

}
