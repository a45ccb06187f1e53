/*
 * Lets the user add or edit one trip entry, either a hotel stay or a car rental, chosen by the
 * "from" extra ("ho", "ca", "editho" or "editca"). Edit modes pre-fill the form from intent
 * extras, while new entries start with today's date as check-in. A hotel or car is picked through
 * another activity whose result comes back in onActivityResult. Dates come from a calendar
 * activity shown inside a dialog, and the city from a search dialog that queries a remote service
 * by typed text or current location. The parsed cities land in parallel arrays that the list click
 * reads. Save validates the form, writes the entry through DataBaseHelper, then closes the screen.
 */
package com.zenrevio;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenrevio.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so the calendar activity can be started through the local activity manager
 * and its window shown inside this screen's dialog.
 */
public class MyTripsAddHotels extends ActivityGroup {
	
	Button cancel,save;
	Intent intent;
	EditText hotel,resno;
	/**
	 * These views are static, so they point at the views of the most recently created instance.
	 */
	static TextView chk_in_date,chk_out_date,city_texView;
	/**
	 * Holds the chosen city, set either from edit extras or from a pick in the city list. cityid
	 * is set only by a list pick and is passed only to the insert calls.
	 */
	private static String cityid,city,state,country;		
	TextView header,hotel_label,chk_in_label,chk_out_label,time,car,pick_up_time,drop_off_time;
	String from;
	ImageView icon_search;
	RelativeLayout layout_checkin,layout_checkout,layout_city,layout_car;
	LinearLayout layout_time;
	DataBaseHelper myDbHelper;
	private JSONObject jObject;
	private String jString="";
	/**
	 * Sortable "HH:mm" form of the pick-up time, set only in onTimeSet. It stays null if no
	 * pick-up time was chosen.
	 */
	private String time_sort;
	/**
	 * Points at the most recently created instance; the location code and the list adapter use it
	 * as their Context.
	 */
	public static MyTripsAddHotels addtr;
	private LocationManager lm;
	/**
	 * Tells the shared time listener whether the pick-up or the drop-off field is being set.
	 */
	boolean isPikUp=true;
	/**
	 * Reused popup that hosts the calendar activity's view for both date rows.
	 */
	public static Dialog mDateTimeDialog;
	private ProgressDialog progressDialog;
	public static CustomizeDialog customizeDialog;
	/**
	 * Last search text typed in the city dialog, read by DownloadImageTask on its background
	 * thread.
	 */
	private String key;
	/**
	 * Today's date, set near the end of onCreate; mMonth is zero-based as Calendar returns it.
	 */
	int mYear;
    int mMonth;
    int mDay;
    private String reservation;
    /**
     * Identifier of the picked hotel or car, from the edit extras or the picker result, passed to
     * every database write.
     */
    String code;
    
    
    View calendarview;
    SharedPreferences myPrefs;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripsaddhotels);
		
		// The "database_set" key in these preferences decides on save whether the database must be
		// created first.
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		
		// Set before the LocationManager lookup, which uses it as its context.
		addtr=this;
		lm = (LocationManager) addtr.getSystemService(Context.LOCATION_SERVICE);
		
		mDateTimeDialog = new Dialog(this);
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Must be present: every branch below calls equalsIgnoreCase on it, so a missing extra
		// throws.
		from=getIntent().getStringExtra("from");

		icon_search=(ImageView)findViewById(R.id.icon_search);
		hotel=(EditText)findViewById(R.id.hotel);
		layout_checkin=(RelativeLayout)findViewById(R.id.layout_checkin);
		layout_checkout=(RelativeLayout)findViewById(R.id.layout_checkout);
		layout_city=(RelativeLayout)findViewById(R.id.layout_city);
		layout_car=(RelativeLayout)findViewById(R.id.layout_car);
		layout_time=(LinearLayout) findViewById(R.id.layout_time);
		chk_in_date=(TextView)findViewById(R.id.chk_in_date);
		chk_out_date=(TextView)findViewById(R.id.chk_out_date);
		city_texView=(TextView)findViewById(R.id.city);
		hotel_label=(TextView)findViewById(R.id.hotel_label);
		car=(TextView)findViewById(R.id.car);
		chk_in_label=(TextView)findViewById(R.id.chk_in_label);
		chk_out_label=(TextView)findViewById(R.id.chk_out_label);
		pick_up_time=(TextView)findViewById(R.id.pick_up_time);
		drop_off_time=(TextView)findViewById(R.id.drop_off_time);
		header=(TextView)findViewById(R.id.header);
		cancel=(Button)findViewById(R.id.cancel);
		save=(Button)findViewById(R.id.save);
		resno=(EditText)findViewById(R.id.resno);
		// Car mode relabels the hotel form, shows the time row and car text, and hides the hotel
		// field and search icon. "ho" keeps the layout as inflated.
		if(from.equalsIgnoreCase("ca")){
			header.setText(getString(R.string.add_cars_rental));
			hotel_label.setText(getString(R.string.cars));
			chk_in_label.setText(getString(R.string.pickup_date));
			chk_out_label.setText(getString(R.string.dropoff_date));
			layout_time.setVisibility(View.VISIBLE);
			car.setVisibility(View.VISIBLE);
			hotel.setVisibility(View.GONE);
			icon_search.setVisibility(View.GONE);						
		}
		else if(from.equalsIgnoreCase("editho")){
			header.setText(getString(R.string.edit));
			hotel.setText(getIntent().getStringExtra("hotel"));
			chk_in_date.setText(getIntent().getStringExtra("checkin"));
			chk_out_date.setText(getIntent().getStringExtra("checkout"));
			resno.setText(getIntent().getStringExtra("reservation"));			
			
			city=getIntent().getStringExtra("city");
			state=getIntent().getStringExtra("state");
			country=getIntent().getStringExtra("country");
			// Built in the same "city, state,\n country" shape as the search results, so an edited
			// and a picked city look alike.
			city_texView.setText(city+", "+state+",\n "+country);
			code=getIntent().getStringExtra("code");
		}
		else if(from.equalsIgnoreCase("editca")){
			header.setText(getString(R.string.edit));
			hotel_label.setText(getString(R.string.cars));
			chk_in_label.setText(getString(R.string.pickup_date));
			chk_out_label.setText(getString(R.string.dropoff_date));
			layout_time.setVisibility(View.VISIBLE);
			car.setVisibility(View.VISIBLE);
			hotel.setVisibility(View.GONE);
			icon_search.setVisibility(View.GONE);
			// The hidden hotel field is filled as well, because InputValid checks the hotel text
			// even in car modes.
			hotel.setText(getIntent().getStringExtra("hotel"));	
			car.setText(getIntent().getStringExtra("hotel"));	
			chk_in_date.setText(getIntent().getStringExtra("checkin"));
			chk_out_date.setText(getIntent().getStringExtra("checkout"));
			pick_up_time.setText(getIntent().getStringExtra("pickuptime"));
			drop_off_time.setText(getIntent().getStringExtra("dropofftime"));
			resno.setText(getIntent().getStringExtra("reservation"));	
			
			city=getIntent().getStringExtra("city");
			state=getIntent().getStringExtra("state");
			country=getIntent().getStringExtra("country");
			city_texView.setText(city+", "+state+",\n "+country);
			code=getIntent().getStringExtra("code");
		}
		// Request code 1 with "ho"; the picked title and code come back through onActivityResult.
		icon_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent=new Intent(MyTripsAddHotels.this,MyTripsSelectAirlines.class);
				intent.putExtra("from", "ho");
				startActivityForResult(intent, 1);
			}
		});
		// The car row reacts only in the two car modes and opens the same picker with "ca".
		layout_car.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(from.equalsIgnoreCase("ca") || from.equalsIgnoreCase("editca")){
				intent=new Intent(MyTripsAddHotels.this,MyTripsSelectAirlines.class);
				intent.putExtra("from", "ca");
				startActivityForResult(intent, 1);
				}
					
			}
		});
		cancel.setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		// time records which TextView onTimeSet must fill. Because showDialog caches a dialog per
		// id, each field keeps its own picker.
		pick_up_time.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				time=pick_up_time;
				isPikUp=true;
				showDialog(1);
			}
		});
		drop_off_time.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				isPikUp=false;
				time=drop_off_time;
				showDialog(2);
				
			}
		});
		// On valid input, opens the database, performs one write chosen by mode, and closes the
		// screen.
		save.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				if(InputValid()){
					myDbHelper = new DataBaseHelper(MyTripsAddHotels.this);
					// Creates the database only when the preference lacks "database_set"; an
					// IOException here becomes an Error and ends the app.
					if(!myPrefs.contains("database_set")){
					try {
						myDbHelper.createDataBase();
 
					} catch (IOException e) {
						throw new Error("Unable to create database");
					}
					}
					try {
						myDbHelper.openDataBase();
					}catch(SQLException sqle){
						throw sqle;
					}
					
					// Read once here so every write branch uses the same reservation text.
					reservation=resno.getText().toString();
					// Inserts pass cityid and leave the row id to the database. Updates instead
					// identify the row by the "_id" extra.
					if(from.equalsIgnoreCase("ho")){
						// The write finishes before finish() below. Failures are only logged, so the
						// screen closes either way.
						new Thread(){
							public void run(){
								try {
								myDbHelper.insertTripsHotels(code,hotel.getText().toString(),cityid,city,state,country,reservation,Utils.formattoDbdate(chk_in_date.getText().toString()),Utils.formattoDbdate(chk_out_date.getText().toString()));
								}
 catch(Exception e) {
							    	Log.i(toString()+"SqlException", e.toString());
							    }
							}
						}.run(); // on this thread, so onDestroy cannot close the database first
					}
					else if(from.equalsIgnoreCase("ca")){
						new Thread(){
							public void run(){
								try {
								myDbHelper.insertTripsCars(code,car.getText().toString(),cityid,city,state,country,reservation,Utils.formattoDbdate(chk_in_date.getText().toString()),Utils.formattoDbdate(chk_out_date.getText().toString()),pick_up_time.getText().toString(),drop_off_time.getText().toString(),time_sort);
								}
								catch(Exception e) {
							    	Log.i(toString()+"SqlException", e.toString());
								}
							}
						}.run(); // on this thread, so onDestroy cannot close the database first
					}else if(from.equalsIgnoreCase("editho")){
						new Thread(){
							public void run(){
								try {
									// The "_id" extra is parsed as an int. A missing or
									// non-numeric value throws inside the try, is only logged, and
									// the screen still closes.
									myDbHelper.updateTripsHotels(code,hotel.getText().toString(),city,state,country,reservation,Utils.formattoDbdate(chk_in_date.getText().toString()),Utils.formattoDbdate(chk_out_date.getText().toString()),Integer.parseInt(getIntent().getStringExtra("_id")));
								}catch(Exception e){
								    Log.i(toString()+"SqlException", e.toString());
								}
							}
						}.run(); // on this thread, so onDestroy cannot close the database first
					}else if(from.equalsIgnoreCase("editca")){
						new Thread(){
							public void run(){
								try {
									myDbHelper.updateTripsCars(code,car.getText().toString(),city,state,country,reservation,Utils.formattoDbdate(chk_in_date.getText().toString()),Utils.formattoDbdate(chk_out_date.getText().toString()),pick_up_time.getText().toString(),drop_off_time.getText().toString(),time_sort,Integer.parseInt(getIntent().getStringExtra("_id")));
									}
									catch(Exception e) {
									    Log.i(toString()+"SqlException", e.toString());
									}
							}
						}.run(); // on this thread, so onDestroy cannot close the database first
					}
					// Reached after the chosen write has returned, whatever its outcome.
					finish();
				}
			}
		});
		// Opens the city search dialog. callcustomdialog stores it in the static field so a list
		// click can dismiss it later.
		layout_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
	        		CustomizeDialog customizeDialog=new CustomizeDialog(MyTripsAddHotels.this);
	        		callcustomdialog(customizeDialog,city_texView,getString(R.string.enter_city),"cities");
	        	}catch (Exception e) {
	        		Log.i(toString()+"Exception", e.toString());
				}
			}
		});
		layout_checkin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The minimum date is today in unpadded day-month-year form. For example, day 7
				// with Calendar month 0 gives "7-1-" followed by the year.
				Intent i= new Intent(MyTripsAddHotels.this, SimpleCalendarViewActivity.class);
			        int templyear=mYear;
			        int tempmonth=mMonth+1;
			        int tempday=mDay;
			        String tempstr;
			        tempstr=tempday+"-"+tempmonth+"-"+templyear;

				  i.putExtra("mindate", tempstr);
				  // The field tag and title are passed to the calendar activity; "trips_ho" marks
				  // the check-in row.
				  i.putExtra("field", "trips_ho");
				  if(from.equalsIgnoreCase("ho"))
					  i.putExtra("calendar_title", getString(R.string.checkin_date));
				  else
					  i.putExtra("calendar_title", getString(R.string.pickup_date));
					
					try {
						// The maximum date is derived from the current check-in text by
						// Utils.addayear with 1. On ParseException the extra is left out.
						String maxdate=Utils.addayear(chk_in_date.getText().toString(),1);
						i.putExtra("maxdate", maxdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				  
				  // Starts or restarts the calendar under the id "Calendar" and places its decor
				  // view in the popup dialog.
				  calendarview = getLocalActivityManager().startActivity("Calendar", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		          mDateTimeDialog.setContentView(calendarview);
				  mDateTimeDialog.show();
			}
		});
		layout_checkout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i= new Intent(MyTripsAddHotels.this, SimpleCalendarViewActivity.class);
			        
				  // The check-out calendar's lower bound is the current check-in date, converted
				  // by Utils.formattodate.
				  i.putExtra("mindate", Utils.formattodate(chk_in_date.getText().toString()));
				  i.putExtra("field", "trips_ho_co");
				  if(from.equalsIgnoreCase("ho"))
					  i.putExtra("calendar_title", getString(R.string.checkout_date));
				  else
					  i.putExtra("calendar_title", getString(R.string.dropoff_date));
				  
					try {
						// The upper bound is also counted from check-in, not from check-out.
						String maxdate=Utils.addayear(chk_in_date.getText().toString(),1);
						i.putExtra("maxdate", maxdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				  
				  calendarview =getLocalActivityManager().startActivity("Calendar", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		          mDateTimeDialog.setContentView(calendarview);
				  mDateTimeDialog.show();
			}
		});
		
		// Today's date is read after the listeners are set; the listeners only read mYear, mMonth
		// and mDay when clicked.
		final Calendar c = Calendar.getInstance(new Locale("en", "US"));
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Only new entries get today as check-in; edit modes keep the date from the extras.
        if(from.equalsIgnoreCase("ho") || from.equalsIgnoreCase("ca"))
        	updateDisplay(chk_in_date);
        
        // Paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Both the hotel field and the car text take the picked title, since one of them is hidden.
	 * Filling the hotel field also lets InputValid pass in car mode. A cancelled pick changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			hotel.setText(data.getStringExtra("title"));
			car.setText(data.getStringExtra("title"));
			code=data.getStringExtra("code");	
		}
	}

	/**
	 * Formats today's fields as "d-M-yyyy" and shows the result of Utils.formatfromdate on it.
	 */
	private void updateDisplay(TextView mDateDisplay) {
		String newDateStr;
	        
			int templyear=mYear;
	        int tempmonth=mMonth+1;
	        int tempday=mDay;
	        String dateStr=tempday+"-"+tempmonth+"-"+templyear;
	        newDateStr=Utils.formatfromdate(dateStr);
		    mDateDisplay.setText(
		            newDateStr);
	}
	
	/**
	 * Stores the dialog statically before showing it, so the item click in postdownload can
	 * dismiss it.
	 */
	public void callcustomdialog(CustomizeDialog customizeDialog,TextView txttemp,String txttitle,String type){
		MyTripsAddHotels.customizeDialog=customizeDialog;
		MyTripsAddHotels.customizeDialog.showdialog(txttemp,txttitle,type);
		MyTripsAddHotels.customizeDialog.show();
	}
	private String[] mString;
	/**
	 * Runs a text search only when the typed text has at least three characters. mString is reset
	 * to an empty array first, so a failed lookup lists nothing.
	 */
	public void updateAdapter(CharSequence charSequence, ArrayAdapter<String> adapter, ListView aCT, TextView temptxt, String type) {
		key=charSequence.toString();
		int keylength=key.length();
		try {
				mString = new String[]{};
					if(keylength>=3){
						DownloadImageTask task= new DownloadImageTask();
						task.aCtemp=aCT;
						task.texttemp=temptxt;
						task.type=type;
						task.execute(new String[] { "asd"});
					}
			}
			catch (Exception e) {
				e.printStackTrace();
		}	
	}
	/**
	 * Prefers the network provider, then GPS. Updates are requested at most every 1000 ms and 100
	 * m.
	 */
	public void gpsupdateAdapter(ArrayAdapter<String> adapter, ListView aCT, TextView temptxt, String type) {
	     // Created before the provider check because its constructor shows the progress dialog
	     // that the no-provider branch cancels.
	     LocationListener mlocListener = new LocationBasedService(aCT,temptxt,type);
	     String provider=null;
	     if(addtr.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
	     {provider = LocationManager.NETWORK_PROVIDER;}
	     else if(addtr.lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
	     {provider = LocationManager.GPS_PROVIDER;}
	     else{
	    	 Toast.makeText(addtr, "Provider Not available", Toast.LENGTH_SHORT).show();
	    	 progressDialog.cancel();
	     }
	     if(provider!=null)
	    	 addtr.lm.requestLocationUpdates(provider, 1000, 100, mlocListener);
	}
	/**
	 * Receives location fixes for the city search and starts a lookup for each fix it gets.
	 */
	public class LocationBasedService implements LocationListener {
		
		ListView aCT;
		TextView temptxt;
		String type;
		public LocationBasedService(ListView aCtem,TextView texttem,String typ){
			aCT=aCtem;
			temptxt=texttem;
			type=typ;
			// The dialog is cancelable, and cancelling it removes this listener's location
			// updates.
			progressDialog = ProgressDialog.show(addtr, "Current location", "Fetching current location", true, true,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					addtr.lm.removeUpdates(LocationBasedService.this);
				}
			} );
		}
		@Override
		public void onLocationChanged(Location loc) {
			DownloadGpsTask task= new DownloadGpsTask();
			task.aCtemp=aCT;
			task.texttemp=temptxt;
			task.type=type;
			task.myLocation=loc;
			task.execute(new String[] { "asd"});
			progressDialog.cancel();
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
	/**
	 * Looks up cities near one location. The result goes through mString, which postdownload
	 * reads, not through the returned value.
	 */
	private class DownloadGpsTask extends AsyncTask<String, Void, String[]> {
		ListView aCtemp;
		TextView texttemp;
		String type;
		Location myLocation;
		@Override
		protected void onPreExecute() {
			CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String[] result) {
			postdownload(aCtemp,texttemp);
		}
		@Override
		protected String[] doInBackground(String... params) {
			try{
				// If the lookup throws, no cities are listed.
				mString= parsecitiesgps(myLocation);
			}catch (Exception e) {
					mString = new String[]{};
					e.printStackTrace();
			}
			return mString;
		}
			
	}
	/**
	 * Looks up cities matching key. On failure mString keeps whatever it held before, normally the
	 * empty array set in updateAdapter.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, String[]> {
		ListView aCtemp;
		TextView texttemp;
		String type;
		@Override
		protected void onPreExecute() {
			CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String[] result) {
			postdownload(aCtemp,texttemp);
		}
		@Override
		protected String[] doInBackground(String... params) {
			try{

				mString=parsecities(key);
			
			}catch (Exception e) {
					e.printStackTrace();
			}
			return mString;
		}
			
	}
	/**
	 * Builds a geo query from the fix's latitude and longitude and parses it like a text search.
	 */
	private String[] parsecitiesgps(Location location) throws Exception {
		String urlstr="http://api.tripcities.example/rpc/getcities.php?";
		urlstr+="type=geo&lat=";
		urlstr+=location.getLatitude();
		urlstr+="&long="+location.getLongitude();
		urlstr+="&device=android";
		// Any whitespace left in the query is replaced with %20.
		urlstr = urlstr.replaceAll("\\s", "%20");
		list=getcities(urlstr);
		return list;
	}
	public String[] parsecities(String keyvalue) throws Exception{
		String urlstr="http://api.tripcities.example/rpc/getcities.php?key=";
		// The typed text is URL-encoded as UTF-8 before being appended.
		urlstr+=URLEncoder.encode(keyvalue, "UTF-8");
		urlstr += "&device=android";
		urlstr = urlstr.replaceAll("\\s", "%20");
		list=getcities(urlstr);
		return list;
	}
	/**
	 * list holds display strings. citiesarr, cityidarr, statearr and countryarr are filled at the
	 * same indexes, so list row i maps to entry i in each.
	 */
	public String [] list;
	public String[] citiesarr;
	public String[] statearr;
	public String[] countryarr;
	public String[] cityidarr;
	public String[] countrycodearr;
	public String[] codes;
	public String[] countrycode;
	public String[] flight_cityidarr;
	public String[] countriesarr;
	public String[] latitude;
	public String[] longitude;
	/**
	 * Reads the whole response one byte at a time into a growable buffer. It decodes the bytes
	 * with the platform default charset, then parses the JSON array.
	 */
	private String[] getcities(String urlstr) throws Exception {

			URL updateURL = new URL(urlstr);
			
			URLConnection conn = updateURL.openConnection();
			
			InputStream is = conn.getInputStream();
			
			BufferedInputStream bis = new BufferedInputStream(is);
			
			// The capacity of 100 is only a starting size; append grows the buffer as needed.
			ByteArrayBuffer baf = new ByteArrayBuffer(100);			
					int current = 0;
					while((current = bis.read()) != -1){						
							baf.append((byte)current);						
					}
					String html = new String(baf.toByteArray());	
					// The response is a bare array; wrap it in an object so it can be parsed.
					jString="{ \"popup\": {\"menuitem\":";
					jString+=html;
					jString+="}}";
					jObject=new JSONObject(jString);
					// Each element must be an object with "city", "state", "country" and "cityid"
					// strings.
					JSONArray menuitemArray = jObject.getJSONObject("popup").getJSONArray("menuitem");
					int lengtharr=menuitemArray.length();
					// Every call replaces all arrays, so an earlier search's results are gone once
					// a new one parses.
					list=new String[lengtharr];
					citiesarr=new String[lengtharr];
					cityidarr=new String[lengtharr];
					statearr=new String[lengtharr];
					countryarr=new String[lengtharr];
					for (int i= 0; i < lengtharr; i++) {							
										// A bad entry stops the loop, and list keeps only the
										// entries before it; the other arrays are read at list's
										// positions alone.
										try {																						
											citiesarr[i]=menuitemArray.getJSONObject(i).getString("city");											
											
											// Display form is "city, state,\n country", matching
											// the edit-mode text in onCreate.
											list[i]=citiesarr[i]+", "+menuitemArray.getJSONObject(i).getString("state")+",\n "+menuitemArray.getJSONObject(i).getString("country");											
																			
											cityidarr[i]=menuitemArray.getJSONObject(i).getString("cityid");
											statearr[i]=menuitemArray.getJSONObject(i).getString("state");
											countryarr[i]=menuitemArray.getJSONObject(i).getString("country");												
										} catch (Exception e) {
											e.printStackTrace();
											// For example, if the third of five entries lacks
											// "cityid", list is cut to its first two rows and the
											// loop stops.
											list=Arrays.copyOf(list, i);
											break;
										}
						
					}
			return list;
	}
	/**
	 * Shows mString in the result list, updates the footer count and hides the title spinner. It
	 * then wires the click and scroll handlers.
	 */
	private void postdownload(ListView aCtemp, TextView texttemp) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				addtr, R.layout.list_item, mString);
		adapter.setNotifyOnChange(true);
					aCtemp.setAdapter(adapter);
	                adapter.notifyDataSetChanged();
	                CustomizeDialog.titleProgressBar.setVisibility(View.GONE);
	            	// Footer reads as the found string, the result count, then the results string.
	            	CustomizeDialog.footer_auto.setText(addtr.getString(R.string.found)+mString.length+addtr.getString(R.string.results));
					aCtemp.setOnItemClickListener(new OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {		
						customizeDialog.dismiss();
						// For an ArrayAdapter the row id equals its position, so id indexes the
						// parallel arrays from getcities. The picked values are what save writes.
						cityid=cityidarr[(int)id];
						state=statearr[(int)id];
						country=countryarr[(int)id];
						city=citiesarr[(int)id];
						city_texView.setText(mString[(int)id]);
					}
	
				});
					aCtemp.setOnScrollListener(new OnScrollListener() {
	
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						
						// Any scroll in the results hides the keyboard opened for the search
						// field.
						InputMethodManager imm = (InputMethodManager)addtr.getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(CustomizeDialog.textViewfrom.getWindowToken(),0);
					}
	
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
							
					}
				});
	}
	
	@Override
	protected void onDestroy() {
	try {
		myDbHelper.closeDB();
	}catch (Exception e) {
		
	}
	super.onDestroy();
	}
	
	
	/**
	 * Shared by both time pickers: time selects the field to fill and isPikUp decides whether to
	 * record time_sort.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// time_sort is recorded only for the pick-up time, with the hour and minute
			// zero-padded for sorting. For example, 9:05 gives "09:05".
			if(isPikUp){
				if(hour<10)
					time_sort="0"+hour+(minute<10?":0":":")+minute;
				else
					time_sort=hour+(minute<10?":0":":")+minute;
			}
			// Converts to 12-hour display. For example, 13:05 gives "1:05 PM", 0:30 gives "12:30
			// AM" and 12:00 gives "12:00 PM".
			String ampm="AM";
			if(hour>=12){
				hour=hour-12;
				ampm="PM";
			}
			if(hour==0)
            	hour=12;
			if(minute<10){
				time.setText(hour+":0"+minute+" "+ampm);				
			}
			else{
				time.setText(hour+":"+minute+" "+ampm);	
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
	    case 1:
	        return new TimePickerDialog(this, mTimeSetListener, 0, 0,
	            false);
	    case 2:
	        return new TimePickerDialog(this, mTimeSetListener, 0, 0,
		            false);
		}
		return null;
	}

	/**
	 * Checks the hotel or car, then the city, then the check-out date, in that order, and reports
	 * only the first missing one. The hotel message applies only to "ho"; the other three modes
	 * get the car message.
	 */
	private boolean InputValid() {
		boolean isInputValid = true;
		StringBuilder validationText = new StringBuilder();
		
		if (hotel.getText() == null || hotel.getText().toString().equals("")){
			if(from.equalsIgnoreCase("ho"))
				validationText.append("Please select an Hotel");	
				else
					validationText.append("Please select a Rental car");	
			isInputValid = false;
		}else if(city_texView.getText() == null || city_texView.getText().toString().equals("")){
			validationText.append(getResources().getString(R.string.hotelcity_not_supplied_message));			
			isInputValid = false;
		}else if(chk_out_date.getText() == null || chk_out_date.getText().toString().equals("")){
			validationText.append(getResources().getString(R.string.hotelcheckoutdate_not_supplied_message));			
			isInputValid = false;
		}
				
		// The OK button only dismisses the alert, leaving the form as it was.
		if (!isInputValid) {
			new AlertDialog.Builder(this)
							.setTitle(getResources().getString(R.string.alert_label))
							.setMessage(validationText.toString())									
							.setPositiveButton(getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
		                       public void onClick(DialogInterface dialog, int whichButton) {		                    	 
		                       }
				            }
							).show();
		}
		
		return isInputValid;
	}
	@Override
	protected void onStop() {      
	    EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	  }
}
