/*
 * Shows one saved trip, reading the flight, route, times and airport coordinates from the
 * launching intent's string extras, and offers live status pages for the flight in four web views
 * switched by a row of buttons. The pages load only when a network is up and the departure is at
 * most 24 hours away, or when from_type is "Fb"; otherwise a static scroll view is shown instead.
 * Each location fix starts two background directions look-ups, one to each airport, and once both
 * have reported, setDirectionsLayout offers the nearer airport in a panel that the Directions
 * button opens. The airline page is driven by a static task that fetches a page address and a
 * script from a server, loads the page and injects the script with the flight's details, sharing
 * its state through static fields. On leaving, the shown departure and arrival times go back to
 * the caller with result code 2.
 */
package com.zenrevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyTripsNotification extends Activity{
	private WebView google_wv,flightradar_wv,fa_wv,airline_wv;					// webviews
	private ProgressBar progressBar;						// progress bar show when loading webviews
	private Button go_but,fa_but,al_but,fr_but;				// buttons for different sources 
	private RelativeLayout layout_direction,bottom_bar;
	private int current_page;								// integer to tell which webview is shown to the user
	private boolean navDestOrg;								// whether user navigate to org or dest
	private TextView from_city,to_city,airline,departs_date,term,gate,status_tv,time,dist,ap_code,dep_time,arr_time;
	/**
	 * Static so that the static AsynLoadFIScript task, which holds no reference to this activity,
	 * can read them when building the injected call; onCreate overwrites them on each launch.
	 */
	private static String dep_date,fl_no,ap_code_dep,ap_code_arr;
	private ImageView prev,next,favicon,chkbox,chkbox1;
	private ImageButton web_redo;
	/**
	 * orgValue and destValue hold the road distance in metres as text from the directions
	 * response, while the ...Str fields hold the readable distance and duration shown in the panel
	 * and passed on to the directions screen.
	 */
	private String urlstr,status,dep_date_api,arr_ftime_api,estDeptime,orgDistStr,orgDurStr,destDistStr,destDurStr,orgValue,destValue,depTerminal,depGate;
	private DataBaseHelper myDbHelper;  
	private static final String LAST_CALL_KEY = "trips_details_update_lastcall_time"; 
	private TextView from,to,title;
	private ProgressDialog progressDialog;
	/**
	 * Each flag is set when its directions task finishes and is never cleared, so after the first
	 * pair of results every later completion re-runs the nearest-airport choice with the newest
	 * values.
	 */
	private boolean orgValueSet,destValueSet;
	private Location myLoc;
	private LinearLayout scroll_view;
	private LocationManager lm;
	private LocationListener mlocListener;
	private int _id;
	/**
	 * inject stays true while the airline page still needs the script run when a page finishes;
	 * injectCount counts the remaining runs and is reset from the script's marker in
	 * onPostExecute.
	 */
	private static boolean inject = true;
	private static int injectCount=1;
	/**
	 * Written by getScript on a background thread and read on the main thread: inject_status is
	 * the server's status (null after a failed fetch), url is the page loaded on "success",
	 * al_flightstatus the page loaded otherwise, and script the JavaScript to inject.
	 */
	private static String inject_status,al_flightstatus,url,script;
    private SharedPreferences myPrefs; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
    	// The same "preference" file supplies the language code here and the last-update time read
    	// by has5MinutesPassed.
    	myPrefs = getSharedPreferences("preference", MODE_PRIVATE);  
        
    	Resources res = getResources();	
        DisplayMetrics dm = res.getDisplayMetrics();	
        Configuration conf = res.getConfiguration();
        // The locale is applied before setContentView so the layout and its string resources
        // inflate in the chosen language; a missing preference falls back to "en".
        conf.locale = new Locale(myPrefs.getString("default_language_code", "en")); 
        res.updateConfiguration(conf, dm);	
        setContentView(R.layout.trips_notifiation);
		
		orgValueSet = false;
		destValueSet = false;
		navDestOrg = true;
		current_page=0;								// Set to google search page in beginning
		
		// initiate views,textviews & buttons
		from = (TextView) findViewById(R.id.from);
		to =  (TextView) findViewById(R.id.to);
		from_city = (TextView) findViewById(R.id.from_city);
		to_city = (TextView) findViewById(R.id.to_city);
		title =  (TextView) findViewById(R.id.title);
		airline = (TextView) findViewById(R.id.airline);
		departs_date = (TextView) findViewById(R.id.date);
		term = (TextView) findViewById(R.id.term);
		gate = (TextView) findViewById(R.id.gate);
		status_tv = (TextView) findViewById(R.id.status);
		time = (TextView) findViewById(R.id.time);
		dist = (TextView) findViewById(R.id.dist);
		ap_code = (TextView) findViewById(R.id.ap_code);
		dep_time = (TextView) findViewById(R.id.dep_time);
		arr_time = (TextView) findViewById(R.id.arr_time);
		prev = (ImageView) findViewById(R.id.prev);
		next = (ImageView) findViewById(R.id.next);
		layout_direction = (RelativeLayout) findViewById(R.id.layout_direction);
		favicon =(ImageView) findViewById(R.id.favicon);
		chkbox = (ImageView) findViewById(R.id.chkbox);
		chkbox1 = (ImageView) findViewById(R.id.chkbox1);
		web_redo = (ImageButton) findViewById(R.id.web_redo);
		go_but = (Button) findViewById(R.id.go_but);
		fa_but = (Button) findViewById(R.id.fa_but);
		al_but = (Button) findViewById(R.id.al_but);
		fr_but = (Button) findViewById(R.id.fr_but);
		scroll_view = (LinearLayout) findViewById(R.id.scroll_view);
		bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);

		google_wv =  (WebView) findViewById(R.id.google_wv);
		flightradar_wv =  (WebView) findViewById(R.id.flightradar_wv);
		fa_wv =  (WebView) findViewById(R.id.fa_wv);
		airline_wv =  (WebView) findViewById(R.id.airline_wv);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// _id arrives as a string extra, and Integer.valueOf throws if it is missing or not a
		// number; it is the row key that AsyncUpdateDbTime updates.
		_id = Integer.valueOf(this.getIntent().getStringExtra("_id"));

		// display title with airline code, flight number & route
		title.setText(this.getIntent().getStringExtra("s_code")+" "+this.getIntent().getStringExtra("flight_no") +" "+this.getIntent().getStringExtra("from_ap_code")+"-"+this.getIntent().getStringExtra("to_ap_code"));
		
		al_but.setText(getIntent().getStringExtra("title"));

		from.setText(this.getIntent().getStringExtra("from_ap_code"));
		ap_code.setText(this.getIntent().getStringExtra("from_ap_code"));
		from_city.setText(this.getIntent().getStringExtra("from_ap_name"));
		to_city.setText(this.getIntent().getStringExtra("to_ap_name"));
		to.setText(this.getIntent().getStringExtra("to_ap_code"));
		airline.setText(this.getIntent().getStringExtra("s_code")+" "+this.getIntent().getStringExtra("flight_no"));
		dep_time.setText(this.getIntent().getStringExtra("dep_time"));
		arr_time.setText(this.getIntent().getStringExtra("arr_time"));
		
		Utils.lang = myPrefs.getString("default_language_code", "en");
		
		departs_date.setText(Utils.notificationDetailsDate(this.getIntent().getStringExtra("dep_date"))); 
		
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);					// initiate location 
		getLocation();								// the directions panel follows the user's location
		
		dep_date = this.getIntent().getStringExtra("dep_date");						// for injecting scripts
		fl_no = this.getIntent().getStringExtra("flight_no");						// for injecting scripts
		ap_code_arr = this.getIntent().getStringExtra("to_ap_code");				// for injecting scripts
		ap_code_dep = this.getIntent().getStringExtra("from_ap_code");				// for injecting scripts

		setClickListeners();

		// if user is online and departure is within 24 hours load webpages
		if(isOnline()&&is24HoursLeft()){
 			// is24HoursLeft was evaluated only because isOnline returned true, since && stops at
 			// the first false; the four pages then load in parallel, each finishing on its own.
 			LoadWebview(google_wv,"https://www.google.com/search?q="+this.getIntent().getStringExtra("s_code")+"+"+this.getIntent().getStringExtra("flight_no")+" flight status");
			LoadWebview(fa_wv,"https://flightaware.com/live/flight/"+this.getIntent().getStringExtra("icao")+this.getIntent().getStringExtra("flight_no"));
			LoadWebview(flightradar_wv,"http://www.flightradar24.com/data/flights/"+this.getIntent().getStringExtra("s_code")+this.getIntent().getStringExtra("flight_no"));
			// For s_code "u2" the airline page is a fixed tracker address built from icao and
			// flight_no; every other code goes through the server script task.
			if(this.getIntent().getStringExtra("s_code").equalsIgnoreCase("u2")){
				LoadWebview(airline_wv,"http://www.easyjet.com/en/flight-tracker/"+this.getIntent().getStringExtra("icao")+this.getIntent().getStringExtra("flight_no"));		
			}
			else{
				// The task's fields must be set before execute, because its onPreExecute reads
				// view to install the injecting web view client.
				AsynLoadFIScript task = new AsynLoadFIScript();
				task.al_code = this.getIntent().getStringExtra("s_code");
				task.view = airline_wv;
				task.but = al_but;
	 			task.execute();
			}
		}
		// else show scroll view and hide web navigation
		else{
			scroll_view.setVisibility(View.VISIBLE);
			web_redo.setVisibility(View.GONE);
			prev.setVisibility(View.GONE);
			next.setVisibility(View.GONE);
		}
		
		// task to get favicon of airline logo based on airline code
 		DownloadImageTask task = new DownloadImageTask();
 		// Only the first array element is used by DownloadImageTask.
 		String values[] = { "http://www.flightinfo.example/assets/images/favicons/"+this.getIntent().getStringExtra("s_code")+".png"};
 		// Runs on the thread pool so it does not wait behind other tasks on the default serial
 		// executor; offline, no request is made.
 		if(isOnline())
 			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,values);
		
	}
	
	// When user leaves this activity cancel out any webView/webviewclient to prevent any leaks
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing each client before loadUrl("") stops its onPageFinished from touching this
		// screen's views while the current page is halted.
		airline_wv.setWebViewClient(null);
		airline_wv.loadUrl("");
		google_wv.setWebViewClient(null);
		google_wv.loadUrl("");
		fa_wv.setWebViewClient(null);
		fa_wv.loadUrl("");
		flightradar_wv.setWebViewClient(null);
		flightradar_wv.loadUrl("");
		// location fixes would go on starting direction look-ups for a closed screen
		lm.removeUpdates(mlocListener);
	}
	
	// method used to load webviews with custom settings & user agent & takes webview track && url as parameter
    @SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
	private void LoadWebview(WebView webV,String url) {
		// Caching is off so each load fetches fresh status; saved passwords and form data are off,
		// JavaScript is on for the status pages, and zoom controls are shown.
		WebSettings ws = webV.getSettings();
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setDisplayZoomControls(true);
		String useragent;
		// The user agent is chosen by API level: 18 (JELLY_BEAN_MR2) or lower gets the first
		// string, newer devices the second; both present a mobile browser.
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
			useragent = "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus One Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		else
			useragent ="Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";		
		ws.setUserAgentString(useragent);

		webV.setWebViewClient(new WebViewClient(){
			@Override
	         public void onPageFinished(WebView view, String url)
	         {
	             super.onPageFinished(view, url);
	 			// The view's tag decides the extra step: the "google" view is made visible only
	 			// once its page finishes, and the "airline" view reveals its button.
	 			if(webV.getTag().toString().equalsIgnoreCase("google"))
	 				webV.setVisibility(View.VISIBLE);
	 			else if(webV.getTag().toString().equalsIgnoreCase("airline"))
	 				al_but.setVisibility(View.VISIBLE);
	             // Whichever page finishes first shows the bottom bar and hides the progress bar;
	             // later finishes repeat this harmlessly.
	             bottom_bar.setVisibility(View.VISIBLE);
	 			progressBar.setVisibility(View.GONE);
	 		}
	 	});
		webV.loadUrl(url);
    }
	
	// flight timing hour check
	private boolean is24HoursLeft(){
		// Trips whose from_type is "Fb" skip the check and count as within 24 hours.
		boolean is24hoursLeft = true;
		
		if(!this.getIntent().getStringExtra("from_type").equalsIgnoreCase("Fb")){
		Calendar cal = Calendar.getInstance();
		// dep_date is split as month/day/year, so separated[0] is the month, reduced by 1 for
		// Calendar's zero-based months.
		String[] separated = this.getIntent().getStringExtra("dep_date").split("/");
		cal.set(Calendar.MONTH, Integer.parseInt(separated[0]) -1);
		cal.set(Calendar.DATE, Integer.parseInt(separated[1]));
		cal.set(Calendar.YEAR, Integer.parseInt(separated[2]));
		
		// The 24 hours are taken off before the clock fields are set, so the date moves back one
		// day while the hour, minute and AM/PM set below stay the departure's; the result is the
		// departure clock time on the previous day.
		cal.add(Calendar.HOUR, -24);			// set cal to 24 hours before departure
		
    	// dep_time must look like "7:05 PM": hour, colon, minutes, a space and AM or PM, or this
    	// throws. Calendar.HOUR is the 12-hour field (0 to 11), which is why 12 is set as 0 and
    	// AM_PM is set separately.
    	separated = dep_time.getText().toString().split(":");
    	cal.set(Calendar.HOUR, Integer.parseInt(separated[0]) % 12);
    	separated = separated[1].split(" ");
    	cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
    	cal.set(Calendar.SECOND,0);
    	
       	if(separated[1].equalsIgnoreCase("PM"))
        	cal.set(Calendar.AM_PM, Calendar.PM);
       	else
        	cal.set(Calendar.AM_PM, Calendar.AM);
        
        // Time.gmtoff is the device zone's current offset from UTC in seconds.
        Time t = new Time();
        t.setToNow();

        // dep_time is airport local time: subtracting org_gmt_diff hours moves it to UTC and
        // adding the device offset moves it to device local time. Example: org_gmt_diff "5.5"
        // takes off 19800 seconds and a device at gmtoff 3600 adds 3600, a net shift of -16200
        // seconds.
        cal.add(Calendar.SECOND, -(int) (Double.parseDouble(this.getIntent().getStringExtra("org_gmt_diff")) * 60 *60));
        cal.add(Calendar.SECOND,(int) t.gmtoff);

		Calendar cal_now = Calendar.getInstance();
		// True once now has reached the threshold and it stays true after departure; for a 7:05 PM
		// departure the threshold is 7:05 PM the day before, adjusted by the zone shift.
		is24hoursLeft = cal_now.getTimeInMillis() >= cal.getTimeInMillis();
		}
		return is24hoursLeft;
	}
	
	// Get directions to current location of airport
	public void Directions(View v){
		// MyTripsDirections gets the current fix plus the airport chosen by setDirectionsLayout
		// through navDestOrg, with that airport's coordinates passed as the original strings.
		Intent intent = new Intent(this,MyTripsDirections.class);
		// The bar shows only once both direction tasks have finished, so myLoc holds their fix.
		intent.putExtra("myLoc_lat", myLoc.getLatitude());
		intent.putExtra("myLoc_lon",myLoc.getLongitude());

		// navDestOrg starts true in onCreate, so the origin is used until a comparison picks the
		// destination.
		if(navDestOrg){
		intent.putExtra("NavDest_lat", this.getIntent().getStringExtra("org_lat"));
		intent.putExtra("NavDest_lon", this.getIntent().getStringExtra("org_lon"));
		intent.putExtra("NavDest_name", this.getIntent().getStringExtra("from_ap_name"));
		intent.putExtra("NavDest_code", this.getIntent().getStringExtra("from_ap_code"));
		intent.putExtra("distStr", orgDistStr);
		intent.putExtra("durStr", orgDurStr);				
		}
		else{
		intent.putExtra("NavDest_lat", this.getIntent().getStringExtra("dest_lat"));
		intent.putExtra("NavDest_lon", this.getIntent().getStringExtra("dest_lon"));					
		intent.putExtra("NavDest_name", this.getIntent().getStringExtra("to_ap_name"));
		intent.putExtra("NavDest_code", this.getIntent().getStringExtra("to_ap_code"));
		intent.putExtra("distStr", destDistStr);
		intent.putExtra("durStr", destDurStr);	
		}
		startActivity(intent);
	}

	// just return directly to calling activity
	public void finishActivity(View v){
		// onBackPressed also calls this, so Back and the close button return the same times under
		// result code 2.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("dep_time",dep_time.getText().toString());
		returnIntent.putExtra("arr_time",arr_time.getText().toString());
		setResult(2, returnIntent);
		finish();
	}
	
	// reload webview
	public void Update(View v){
		// Offline taps do nothing; the same holds for webBack and webForward, which use the same
		// page mapping.
		if(isOnline()){
		// current_page: 0 is google_wv (go_but), 1 is fa_wv (fa_but), 2 is airline_wv (al_but)
		// and 3 is flightradar_wv (fr_but). Keep the click listeners and
		// these three switches in step.
		switch (current_page) {
		case 0:
			google_wv.reload();
			break;
		case 1:
			fa_wv.reload();		
			break;
		case 2:
			airline_wv.reload();
			break;
		case 3:
			flightradar_wv.reload();
			 break;
		default:
			break;
		}
		}
	}

	// history go back
	public void webBack(View v){
		if(isOnline()){
		switch (current_page) {
		case 0:
			google_wv.goBack();
			break;
		case 1:
			fa_wv.goBack();		
			break;
		case 2:
			airline_wv.goBack();
			break;
		case 3:
			flightradar_wv.goBack();
			 break;
		default:
			break;
		}
		}
	}

	// history go forward
	public void webForward(View v){
		if(isOnline()){
		switch (current_page) {
		case 0:
			google_wv.goForward();
			break;
		case 1:
			fa_wv.goForward();		
			break;
		case 2:
			airline_wv.goForward();
			break;
		case 3:
			flightradar_wv.goForward();
			 break;
		default:
				break;
		}
		}
	}

	// helper method to check if 5 minutes is passed for dialog to be shown
	private boolean has5MinutesPassed(){
		// The stored time defaults to 0, so with no saved call five minutes count as passed.
		boolean is5MinutesPassed = true;
		Calendar today = Calendar.getInstance(new Locale("en", "US"));
		long timenow = today.getTimeInMillis();
		// 5*60*1000 is 300000 ms; within that window a progress dialog flashes for 400 ms and
		// false is returned, and nothing here stores a new time.
		if(timenow - myPrefs.getLong(LAST_CALL_KEY, 0) < (5*60*1000)){
		Handler handler = new Handler();
		final Dialog dialog = ProgressDialog.show(MyTripsNotification.this, null, null, true, true);
		handler.postDelayed(new Runnable(){
	        public void run()
	            {dialog.dismiss();}}, 400);

		is5MinutesPassed = false;
		}
		return is5MinutesPassed;
	}
	
	// Go to Flight Tracking activity
	public void FlightTrack(View v){
		// No departure date, or coordinates and GMT offsets that are not numbers (a flight link
		// gives the airline code in their place), means no tracking.
		if(this.getIntent().getStringExtra("dep_date")==null){
			noTracking();					// departure date is missing
		}
		else{
			try{

			Intent in = new Intent().setClass(this, MyTripsFlightTrack.class);
			in.putExtra("flno", this.getIntent().getStringExtra("flight_no"));
			in.putExtra("ap_code", this.getIntent().getStringExtra("from_ap_code"));
			in.putExtra("to_ap_code", this.getIntent().getStringExtra("to_ap_code"));

			in.putExtra("s_code", this.getIntent().getStringExtra("s_code"));
			in.putExtra("dep_date", this.getIntent().getStringExtra("dep_date"));
			in.putExtra("arr_date", this.getIntent().getStringExtra("arr_date"));
			in.putExtra("from_city", this.getIntent().getStringExtra("from_ap_name"));
			in.putExtra("to_city", this.getIntent().getStringExtra("to_ap_name"));
			in.putExtra("org_ap_name", this.getIntent().getStringExtra("org_ap_name"));
			in.putExtra("dest_ap_name", this.getIntent().getStringExtra("dest_ap_name"));

			// Parsing the coordinates and GMT offsets is what throws NumberFormatException and
			// routes to noTracking; the tracking screen gets them as doubles while dates and times
			// stay strings.
			in.putExtra("org_lat", Double.parseDouble(this.getIntent().getStringExtra("org_lat")));
			in.putExtra("org_lon", Double.parseDouble(this.getIntent().getStringExtra("org_lon")));

			in.putExtra("dest_lat", Double.parseDouble(this.getIntent().getStringExtra("dest_lat")));
			in.putExtra("dest_lon", Double.parseDouble(this.getIntent().getStringExtra("dest_lon")));

			in.putExtra("org_gmt_diff", Double.parseDouble(this.getIntent().getStringExtra("org_gmt_diff")));
			in.putExtra("dest_gmt_diff", Double.parseDouble(this.getIntent().getStringExtra("dest_gmt_diff")));

			in.putExtra("dep_time", this.getIntent().getStringExtra("dep_time"));
			in.putExtra("arr_time", this.getIntent().getStringExtra("arr_time"));
			// Builds "Name (CODE) to Name (CODE)" with the localised word for "to" from
			// R.string.to.
			in.putExtra("from_to",this.getIntent().getStringExtra("from_ap_name")+" ("+this.getIntent().getStringExtra("from_ap_code")+") "+getString(R.string.to)+" "+this.getIntent().getStringExtra("to_ap_name")+" ("+this.getIntent().getStringExtra("to_ap_code")+")");
			in.putExtra("airline", this.getIntent().getStringExtra("title")+" "+this.getIntent().getStringExtra("flight_no"));
			in.putExtra("date", this.getIntent().getStringExtra("date"));
			in.putExtra("rec_no", this.getIntent().getStringExtra("record_no"));

			startActivity(in);		
			}catch(NumberFormatException e){
				noTracking();				// no numeric coordinates
			}
		}
	}

	// display message noTracking available
	private void noTracking() {
		AlertDialog.Builder noNet = new AlertDialog.Builder(this);
        noNet.setTitle("Flight Tracking not available");
        noNet.setIcon(R.drawable.alert_dialog_icon);
        // The OK listener is empty; the dialog closes on the tap by itself.
        noNet.setPositiveButton(R.string.alert_dialog_ok,	new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {
		  }});	
        noNet.show();
	}
	
	// checks wheather online or not
	private boolean isOnline() {
		ConnectivityManager cm =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting also accepts a network that is still connecting, so a load
		// started on true can still fail.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	// gets location based on LocationService using Location Manager.
	// if user wants to use GPS then activate GPS from settings or check for internet connection
	private void getLocation(){
		// The listener is created before any provider check, so onDestroy has it to pass to
		// removeUpdates even when no updates were requested.
		mlocListener =  new LocationBasedService();
		String provider = null;
		// The network provider is preferred and GPS is the fallback; with neither, the dialog
		// offers the system location settings, no updates are requested and the directions panel
		// never appears.
		if(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			provider = LocationManager.NETWORK_PROVIDER;
		}
		else{
			Toast.makeText(this, "GPS not available",Toast.LENGTH_LONG).show();
			if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				provider = LocationManager.GPS_PROVIDER;
			}
			else{
				new AlertDialog.Builder(this)
				.setMessage(R.string.can_t_determine_location)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent viewIntent =	new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(viewIntent);
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();						
			}
		}
		
		// Updates come at most every 1000 ms and after a move of 100 metres or more, each one
		// starting a new pair of look-ups while online.
		if(provider != null)
			lm.requestLocationUpdates(provider, 1000, 100, mlocListener);
	}
	
	// Task to get directions to org & dest airport
	private class AsyncGetDirectionToOrg extends AsyncTask<Void,Void,Void>{
		/**
		 * Built in onPreExecute on the main thread from myLoc and the origin coordinates, so it
		 * uses the fix current when the task starts.
		 */
		private String urlstr;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Errors are only logged; onPostExecute still marks the origin result as set.
				getDirections(urlstr,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	    @Override
	    protected void onPreExecute()
	    {     
	    	// The request asks the directions service for a route from the current
	    	// latitude,longitude to the origin airport's coordinates, taken as the raw extra
	    	// strings.
	    	urlstr ="http://maps.googleapis.com/maps/api/directions/json?origin="+myLoc.getLatitude()+","+myLoc.getLongitude()+"&destination="+getIntent().getStringExtra("org_lat")+","+getIntent().getStringExtra("org_lon")+"&sensor=false";
	        super.onPreExecute();
	    }
	    
	    @Override
		protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
			// Runs on the main thread; setDirectionsLayout then acts only if the destination
			// result has also arrived.
			orgValueSet = true;
	        setDirectionsLayout();
		}	
	}
	
	// Task to get directions to org & dest airport
	private class AsyncGetDirectionToDest extends AsyncTask<Void,Void,String>{
		private String urlstr;

		@Override
		protected String doInBackground(Void... params) {
			// Holds getDirections' return value, which onPostExecute ignores when setting
			// destValueSet.
			String result = null;
			try {
				result = getDirections(urlstr,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		
	    @Override
	    protected void onPreExecute()
	    {     

	    	urlstr ="http://maps.googleapis.com/maps/api/directions/json?origin="+myLoc.getLatitude()+","+myLoc.getLongitude()+"&destination="+getIntent().getStringExtra("dest_lat")+","+getIntent().getStringExtra("dest_lon")+"&sensor=false";
	        super.onPreExecute();
	    }
	    
	    @Override
		protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
			destValueSet = true;
	        setDirectionsLayout();
		}		
	}

	// Location Listener class
	private class LocationBasedService implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// myLoc is replaced on every fix and read by both tasks' onPreExecute and by
			// Directions.
			myLoc =  location;
			// Offline fixes only update myLoc and start no look-ups.
			if(isOnline())
				takeNearestAirport();
		}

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

	// Helper method to set layout request based on distance & time from current location
	// It shows org airport details based on nearest airport
	private void setDirectionsLayout() {
		// Nothing happens until both flags are true; the two distances are compared as doubles
		// parsed from the stored text.
		if(orgValueSet && destValueSet){
			// The airport with the shorter road distance is offered, and a tie goes to the origin.
			// The panel shows from here on, and is hidden when that distance is 300000 metres
			// (300 km) or more.
			layout_direction.setVisibility(View.VISIBLE);
			// Example: orgValue "350000" and destValue "820000" choose the origin, then 350000 is
			// not below 300000, so the panel shown just above is hidden again in the same call.
			if(Double.parseDouble(orgValue)<=Double.parseDouble(destValue)){
				time.setText(orgDurStr);
				dist.setText(orgDistStr);
				navDestOrg = true;
				ap_code.setText(getIntent().getStringExtra("from_ap_code"));
				if(!(Double.parseDouble(orgValue)<300000)){
					layout_direction.setVisibility(View.GONE);
				}
			}
			else{
				time.setText(destDurStr);
				dist.setText(destDistStr);
				navDestOrg = false;
				ap_code.setText(getIntent().getStringExtra("to_ap_code"));
				if(!(Double.parseDouble(destValue)<300000)){
					layout_direction.setVisibility(View.GONE);
				}
			}
		}
	}

	// helper method to get distance & duration value using google api for dest & org airports from user's location
	// saves it to the org/dest fields
	private  String getDirections(String urlstr,boolean direction2org) throws Exception {

			// The response is read one byte at a time into a growing buffer and decoded with the
			// platform default charset before JSON parsing.
			URL url = new URL(urlstr);
			URLConnection conn = url.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
		    ByteArrayBuffer baf = new ByteArrayBuffer(100);
		    int current;
		    while ((current = bis.read()) != -1) {
		        baf.append((byte) current);
		    }
		    String html = new String(baf.toByteArray());
		    JSONObject jObject = new JSONObject(html);
		    // Only a status of "OK" in any case is parsed; the first leg of the first route
		    // supplies distance and duration, each as a text and value pair.
		    String status =jObject.getString("status");
		    if(status.equalsIgnoreCase("OK")){
			    JSONArray jsArr = new JSONArray(jObject.getString("routes"));
			    JSONObject jObject1 = new JSONObject(jsArr.getString(0));
			    JSONArray legsArr = new JSONArray(jObject1.getString("legs"));
			    JSONObject legsObj = new JSONObject(legsArr.getString(0));
			    JSONObject legsDist = new JSONObject(legsObj.getString("distance"));
			    JSONObject legsDur = new JSONObject(legsObj.getString("duration"));
	    		// direction2org picks which field set is written; these writes happen on a
	    		// background thread and are read on the main thread after onPostExecute.
	    		if(direction2org){
			        orgDistStr = legsDist.getString("text");
			        orgValue = legsDist.getString("value");
			        orgDurStr = legsDur.getString("text");
	    		}
	    		else{
			        destDistStr = legsDist.getString("text");
			        destValue = legsDist.getString("value");
			        destDurStr = legsDur.getString("text");
	    		}
		    	return "notNull";
		    }
		    else{
	    		// On any other status the chosen fields get long digit strings whose value parses
	    		// to a very large number, so the other airport wins the comparison; if both fail,
	    		// the shorter origin string is smaller, the origin is chosen and the panel is
	    		// hidden.
	    		if(direction2org){
	    			orgDistStr ="99999999999";
	    			orgValue="999999999999999999999999";
	    			orgDurStr="999999999999";
	    		}
	    		else{
	    			destDistStr = "999999999999";
	    			destValue="999999999999999999999999999";
	    			destDurStr = "999999999999";
	    		}		    	
		    	return null;
		    }
	}

	// helper method to start AsyncGetDirectionToOrg
	private void takeNearestAirport(){
		// Both tasks run in parallel on the thread pool, so their finish order varies;
		// setDirectionsLayout waits for both flags.
		AsyncGetDirectionToOrg task = new AsyncGetDirectionToOrg();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		AsyncGetDirectionToDest task1 = new AsyncGetDirectionToDest();
		task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	@Override
	public void onBackPressed() {
		// finishActivity sets result code 2 and calls finish before super handles Back.
		finishActivity(null);
		super.onBackPressed();
	}


	// click listener for android buttons (go_but,fa_but,al_bur,fr_but)
	private void setClickListeners() {
		// Each listener shows its own web view, hides the other three, highlights its button, dims
		// the rest and stores the page index read by Update, webBack and webForward.
		go_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				google_wv.setVisibility(View.VISIBLE);
				fa_wv.setVisibility(View.GONE);
				airline_wv.setVisibility(View.GONE);
				flightradar_wv.setVisibility(View.GONE);
				selectButton(go_but);
				deSelectButton(fa_but);
				deSelectButton(al_but);
				deSelectButton(fr_but);
				current_page = 0;
			}
		});
		fa_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fa_wv.setVisibility(View.VISIBLE);
				google_wv.setVisibility(View.GONE);
				airline_wv.setVisibility(View.GONE);
				flightradar_wv.setVisibility(View.GONE);
				selectButton(fa_but);
				deSelectButton(al_but);
				deSelectButton(fr_but);
				deSelectButton(go_but);
				current_page = 1;
			}
		});
		al_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				airline_wv.setVisibility(View.VISIBLE);
				fa_wv.setVisibility(View.GONE);
				google_wv.setVisibility(View.GONE);
				flightradar_wv.setVisibility(View.GONE);
				deSelectButton(go_but);
				deSelectButton(fa_but);
				selectButton(al_but);
				deSelectButton(fr_but);
				current_page = 2;
			}
		});
		fr_but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flightradar_wv.setVisibility(View.VISIBLE);
				fa_wv.setVisibility(View.GONE);
				google_wv.setVisibility(View.GONE);
				airline_wv.setVisibility(View.GONE);
				deSelectButton(go_but);
				deSelectButton(fa_but);
				deSelectButton(al_but);
				selectButton(fr_but);
				current_page = 3;
			}
		});
	}

	// helper method to select a button (changes UI)
	private void selectButton(Button button){
			// Selected look: black text on a yellow background.
			button.setTextColor(Color.BLACK);
			button.setBackgroundColor(Color.YELLOW); 
	}

	// helper method to dselect a button (changes UI)
	private void deSelectButton(Button button){
		// Deselected look: white text on a transparent background.
		button.setTextColor(Color.WHITE); 
		button.setBackgroundColor(Color.TRANSPARENT);
	}


		int scaleForDensity(int y)
		{
		// Converts y from dp to pixels for this screen's density, truncated to int; 10 dp at
		// density 1.5 gives 15 px.
		return (int) TypedValue.applyDimension(
		TypedValue.COMPLEX_UNIT_DIP, y,
		getResources().getDisplayMetrics());
		}


		// static method to get the script injected into the airline webview from the server
	private static void getScript(String al_code) throws Exception{
	// The airline code forms a path segment; the POST carries a JSON content-type header and no
	// body.
	String urlstring = "https://www.flightinfo.example/ajax/getFlightStatusAppScript/airline/"+al_code+"/type/mobile";

	DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
	HttpPost httppost = new HttpPost(urlstring);
	httppost.setHeader("Content-type", "application/json");
	HttpResponse response = httpclient.execute(httppost);
	HttpEntity entity = response.getEntity();
	InputStream js = entity.getContent();
	BufferedInputStream bis = new BufferedInputStream(js);
	ByteArrayBuffer baf = new ByteArrayBuffer(100);
	int current;
	while ((current = bis.read()) != -1) {
		baf.append((byte) current);
	}
	String html = new String(baf.toByteArray());
	JSONObject jsObject = new JSONObject(html);
	// "status" must be present; "fail" in any case reads only flightstatus, any other status reads
	// url and script, and a missing key throws JSONException, which the task catches.
	inject_status = jsObject.getString("status");
	if(inject_status.equalsIgnoreCase("fail"))	
		al_flightstatus = jsObject.getString("flightstatus");
	else{
		url = jsObject.getString("url");
		script = jsObject.getString("script");
	}
	}

	// encodes a value for use inside a quoted JavaScript string literal
	private static String jsEscape(String value) {
		// String.valueOf turns a null argument into the text "null", so a missing extra still
		// yields a string.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
				sb.append(c);
			else
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
		}
		return sb.toString();
	}

	// task to fetch the airline flight status script and inject it into the webview
	private static class AsynLoadFIScript extends AsyncTask<Void,Void,Void>{
	/**
	 * but and view are set by onCreate before execute; al_code also feeds the injected call.
	 */
	private Button but;
	WebView view;
	String al_code;
	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			getScript(al_code);
		} catch (Exception e) {
			// a failed fetch leaves no status, so onPostExecute loads nothing
			inject_status = null;
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		WebSettings ws = view.getSettings();
		// Blocks network images for this view only; the other settings match LoadWebview without
		// the zoom controls.
		ws.setBlockNetworkImage(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		String useragent;
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
			useragent = "Mozilla/5.0 (Linux; U; Android 2.3.6; en-us; Nexus One Build/GRK39F) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		else
			useragent ="Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
		// Resets the shared flag for this run, since an earlier task may have left the static
		// inject false.
		inject = true;
		ws.setUserAgentString(useragent);

		view.setWebViewClient(new WebViewClient(){
			@Override
	         public void onPageFinished(WebView view, String url)
	         {
	             super.onPageFinished(view, url);
	            // A null dep_date skips injection; an unparseable one falls back to today's date.
	            if(inject && dep_date!=null) {
	            	SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy",
	            			new Locale("en", "US"));
	            	Date dateObj;
	            	try {
	            		dateObj = curFormater.parse(dep_date);
	            	} catch (ParseException e) {
	            		dateObj = new Date();
	            	}
	            	Calendar cal = Calendar.getInstance(new Locale("en", "US"));
	            	cal.setTime(dateObj);
	            	// Calendar months are zero-based, hence +1; day, month and year are passed
	            	// unpadded, so the 5th of July gives '5' and '7'.
	            	int depmonth = cal.get(Calendar.MONTH) + 1;
	            	// The call passes airline code, flight number, day, month, year, departure and
	            	// arrival codes and "android", then two empty strings; text values go through
	            	// jsEscape because each sits inside a single-quoted literal.
	            	String functioncall = "z_wbpt_flightstatus('" + jsEscape(al_code)
	            			+ "','" + jsEscape(fl_no) + "','" + cal.get(Calendar.DAY_OF_MONTH) + "','"
	            					+ depmonth + "','" + cal.get(Calendar.YEAR) + "','"
	            							+ jsEscape(ap_code_dep) + "','" + jsEscape(ap_code_arr) + "','android','','');";
	            	// The call is appended to the shared script and the whole string is run
	            	// through a javascript: URL on the page that just finished.
	            	script += functioncall;
	            	// With injectCount 3 the script runs on the first three page finishes, after
	            	// which inject turns false and later loads in this view are left alone.
	            	injectCount--;
	            	if(injectCount==0)
	            		inject = false;
	            	view.loadUrl("javascript:"+script);
	            	// The airline button appears only after an injection on this path.
	            	but.setVisibility(View.VISIBLE);
	            }
	         }
	     });
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A null status means the fetch failed, so nothing is loaded and the airline button stays
		// hidden.
		if(inject_status==null)
			return;
        // the script may start with a marker giving how many times it is injected
        if(script!=null){
            // The marker is the 21-character prefix "//z_wbpt_times_count_" and the one character
            // after it is read as the count, so a script starting "//z_wbpt_times_count_2" is
            // injected twice; without the marker the count is 1.
            if(script.length()>21){
                if(script.substring(0, 21).equalsIgnoreCase("//z_wbpt_times_count_"))
                    injectCount = Integer.parseInt(script.substring(21, 22));
                else
                    injectCount = 1;
            }
            else
                injectCount = 1;
        }
        // On "success" the page at url loads and onPageFinished injects; any other status turns
        // injection off, shows the button at once and loads al_flightstatus.
        if(inject_status.equalsIgnoreCase("success"))
        	view.loadUrl(url);
        else{
        	inject = false;
        	but.setVisibility(View.VISIBLE);
        	view.loadUrl(al_flightstatus);
        }
	}	
	}

	// class to download favicon of airline logo based on code
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap bitmap = null;
		try {
		InputStream in = new java.net.URL(urldisplay).openStream();
		// Any failure leaves bitmap null, as does data BitmapFactory cannot decode.
		bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
		Log.e("Error", e.getMessage());
		e.printStackTrace();
		}
		return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
		// A null result clears the favicon image.
		favicon.setImageBitmap(result);
		}
	}

    /**
     * Writes new departure and arrival times to trip row _id: the helper is created and opened on
     * the main thread, the update runs in the background and the database is closed in
     * onPostExecute.
     */
    private class AsyncUpdateDbTime extends AsyncTask<Void, Void, Void> {

        private String dep_time_loc;
        private String arr_time_loc;

        public AsyncUpdateDbTime(String dep_time,String arr_time) {
            dep_time_loc = dep_time;
            arr_time_loc = arr_time;
        }

        @Override
        protected void onPreExecute() {
            // create the database helper
            myDbHelper = new DataBaseHelper(
                    MyTripsNotification.this);
            // check if database is already set
            if (!myPrefs.contains("database_set")) {
                // createDataBase runs only when the preferences lack "database_set"; an
                // IOException becomes an Error that stops the app.
                try {
                    myDbHelper.createDataBase();
                } catch (IOException e) {
                    throw new Error("Unable to create database");
                }
            }
            // open database
            try {
                myDbHelper.openDataBase();
            } catch (SQLException sqle) {
                // The SQLException is rethrown unchanged, so a failed open stops the task before
                // doInBackground runs.
                throw sqle;
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // update the trip's departure & arrival times
            myDbHelper.updateDbTripsTime(dep_time_loc,arr_time_loc,_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closing here, on the main thread after the update, releases the connection opened in
            // onPreExecute.
            myDbHelper.closeDB();
            super.onPostExecute(result);
        }
    }
}
