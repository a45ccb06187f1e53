/*
 * Hosts up to three search forms (flights, hotels, cars) as child activities inside one
 * ViewFlipper, chosen by preference flags, and keeps the shown form's index in preferences across
 * pause, resume and re-creation. It also serves those forms: it builds their spinners, opens their
 * search, list and date dialogs, and looks up airports or cities by typed text or by current
 * location on background tasks. Each lookup parses a JSON reply into shared parallel arrays, which
 * searched() snapshots at once so a later search can't change rows already shown. The list then
 * fills, and a tap writes the chosen values into static fields of the form activities. onCreate
 * must run first, because the static group, flipper and lm that the other methods use are set
 * there.
 */
package com.zenrevio;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zenrevio.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static group field exposes the running instance, so most state here is shared through
 * statics and instance fields rather than passed along.
 */
public class TravelGroup extends ActivityGroup {
	/**
	 * Index of the flipper child shown at the last onPause, also saved as "currenttravelstab".
	 */
	public static int currenttab;
	/**
	 * Dialog ids for onCreateDialog: 0 is the departure date, 1 the return date, and 3 the
	 * sublocation list.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID_RETURN = 1;
	public static int mYear,mMonth,mDay;
	/**
	 * Set in onCreate; flipper, lm and dialogs are reached through it, so nothing here works
	 * before onCreate.
	 */
	public static TravelGroup group;
	/**
	 * Lowercased "default_language_code" preference (default "en"), sent as the ml parameter of
	 * airport lookups.
	 */
	public static String lang_code;
	public DataBaseHelper myDbHelper;
	public ProgressDialog progressDialog;
	/**
	 * Each of these four is stored by its call* method; postdownload dismisses customizeDialog on
	 * a tap and takes the keyboard token from its text view.
	 */
	public static CustomizeDialog customizeDialog;
	public static CustomListDialog customlistDialog;
	public static HotelRecentSearchDialog hotellistDialog;
	public static CarRecentSearchDialog carlistDialog;
	/**
	 * Reassigned each time a make*Spinner method inflates a layout, so they refer to the spinners
	 * built most recently.
	 */
	public static Spinner spinner,spinnerguests,spinnerrooms,spinnerhoteltype,spinner_pickuptime,spinner_dropofftime;
	/**
	 * Number of form views added in onCreate (0 to 3); children at index VIEWS or above are views
	 * pushed on top of the forms.
	 */
	private int VIEWS;  
    public SharedPreferences myPrefs;
    private JSONObject jObject;
	/**
	 * Scratch for the last JSON reply, rebuilt by every getairports or getcities call.
	 */
	private String jString="";
	public ViewFlipper flipper;
	public LocationManager lm;
	/**
	 * Coordinates of each airport row from the last airport lookup, same length as the reply
	 * array.
	 */
	public String[] latitude,longitude;
	/**
	 * Parallel arrays from the last reply: city arrays come from getcities, countrycode from
	 * getairports.
	 */
	public String[] citiesarr,countriesarr,countryarr,statearr,stateidarr,countryidarr,countrycode,countrycodearr;
	public Cursor countryCursor;
	public String[] codes;
	public String[] flight_cityidarr;
	public String[] cityidarr;
	/**
	 * Last typed search text; a destination tap overwrites it with that airport's city id.
	 */
	private String key;
	/**
	 * Display rows of the last parse; cut short at the first reply entry that lacks a field.
	 */
	public String[] list;
	private ArrayList<View> history;
	/**
	 * Result of the last parse; set to an empty array before each typed search.
	 */
	private String[] mString;
	public ArrayList<String> webviewcodes;
	
	/**
	 * Stores the picked date in FlightsActivity's static date fields and redraws the departure
	 * date display from them.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			FlightsActivity.mYear = year;
			FlightsActivity.mMonth = monthOfYear;
			FlightsActivity.mDay = dayOfMonth;
			FlightsActivity flightsobj = new FlightsActivity();
			flightsobj.updateDisplay(FlightsActivity.mDateDisplay);
		}
	};

	/**
	 * Same as the departure listener, but redraws the return date display.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerreturn =
            new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, 
				int monthOfYear, int dayOfMonth) {
			FlightsActivity.mYear = year;
			FlightsActivity.mMonth = monthOfYear;
			FlightsActivity.mDay = dayOfMonth;
			FlightsActivity flightsobj = new FlightsActivity();
			flightsobj.updateDisplay(FlightsActivity.mDateDisplayreturn);
		}
	};
	
	@Override
    public void onBackPressed()
    {
        // Extra views sit above the forms, so they are all removed at once. With VIEWS=3 and 5
        // children, the 2 views from index 3 go, and back on a bare form closes the group.
        if (group.flipper.getChildCount() > VIEWS) {
        	group.flipper.removeViews(VIEWS, group.flipper.getChildCount() - VIEWS);
            if (myPrefs.contains("currenttravelstab")) {
                // a result list's index (saved while it showed) means the car form under it, the last form
                group.flipper.setDisplayedChild(Math.min(myPrefs.getInt("currenttravelstab", 0), VIEWS - 1));
               }
        } else {	
        	finish();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    	public void onRestoreInstanceState(Bundle savedInstanceState) {
    	   super.onRestoreInstanceState(savedInstanceState);
    	}

    @Override
    protected void onPause() {
       // Saved here so onCreate and onResume can show the same form again; commit writes it before
       // the method returns.
       currenttab = group.flipper.getDisplayedChild();
       SharedPreferences.Editor prefsEditor = myPrefs.edit();
       prefsEditor.putInt("currenttravelstab", currenttab);
       prefsEditor.commit();
    	// Ends the analytics activity started in onResume.
    	EasyTracker.getInstance(this).activityStop(this);
        super.onPause();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // The language preference is applied to resources before any form is started, so the forms
        // inflate in that language.
        conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
        res.updateConfiguration(conf, dm);
        Locale.setDefault(conf.locale);										
        Utils.lang = myPrefs.getString("default_language_code", "en").toLowerCase();
        history = new ArrayList<View>();
        lang_code=myPrefs.getString("default_language_code","en").toLowerCase();	
        webviewcodes = new ArrayList<String>();
        group = this;
        lm = (LocationManager)group.getSystemService(Context.LOCATION_SERVICE);
        flipper = new ViewFlipper(this);
        // Forms take indices in order of their enabled flags. With flights and cars on and hotels
        // off, VIEWS=2, flights is 0 and cars is 1.
        VIEWS = 0;
        if (myPrefs.getInt("show_airline", 0)==1) {
	      	 VIEWS++;
		     View view = getLocalActivityManager().startActivity("FlightsActivity",
		             new Intent(this, FlightsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		             .getDecorView();
		     flipper.addView(view);
    	}
    	if (myPrefs.getInt("show_hotel", 0)==1) {
	    	 VIEWS++;
		     View hotelview = getLocalActivityManager().startActivity("HotelsActivity",
		             new Intent(this, HotelsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		             .getDecorView();
		     flipper.addView(hotelview);
    	 }
    	if (myPrefs.getInt("show_car", 0)==1) {
		  	 VIEWS++;
		     View carview = getLocalActivityManager().startActivity("CarsActivity",
		             new Intent(this, CarsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		             .getDecorView();
		     flipper.addView(carview);
		}
	     // Restores the form shown when the group was last paused.
	     if (myPrefs.contains("currenttravelstab")) {
	        group.flipper.setDisplayedChild(myPrefs.getInt("currenttravelstab", 0));
	   }
	   setContentView(flipper);
    }
    
    @Override
    protected void onResume() {
    	 super.onResume();
     	// The locale is reapplied on every resume, so a language changed elsewhere takes effect
     	// when this group returns.
     	myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
     	Resources res = getResources();
     	DisplayMetrics dm = res.getDisplayMetrics();
     	android.content.res.Configuration conf = res.getConfiguration();
     	conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
     	res.updateConfiguration(conf, dm);
     	Locale.setDefault(conf.locale);		
        if (myPrefs.contains("currenttravelstab")) {
		     group.flipper.setDisplayedChild(myPrefs.getInt("currenttravelstab", 0));
	    }	
        // Pairs with activityStop in onPause.
        EasyTracker.getInstance(this).activityStart(this);
    }
    /*Create Spinner*/
    public View makeSpinner(Context context,String[] items){
    	
    	View v = LayoutInflater.from(context).inflate(R.layout.flightstab, null);
    	
        spinner = (Spinner) v.findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return v;
	}
    /*Create Hotel Spinner*/
    public View makeHotelSpinner(Context context,String[] guests,String[] rooms,String[] hoteltype){

    	View v = LayoutInflater.from(context).inflate(R.layout.hotelstab, null);
    	
        spinnerguests = (Spinner) v.findViewById(R.id.spinnerguests);
        spinnerrooms = (Spinner) v.findViewById(R.id.spinnerrooms);
        spinnerhoteltype = (Spinner) v.findViewById(R.id.spinnerhoteltype);
		ArrayAdapter<String> guestadapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, guests);
		ArrayAdapter<String> roomsadapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, rooms);
		ArrayAdapter<String> hoteltypeadapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, hoteltype);
		hoteltypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		guestadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roomsadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerhoteltype.setAdapter(hoteltypeadapter);
		spinnerguests.setAdapter(guestadapter);
		spinnerrooms.setAdapter(roomsadapter);
		return v;
	}
    /*Create Car Spinner*/
    public View makeCarSpinner(Context context,String[] items){
    	
    	View v = LayoutInflater.from(context).inflate(R.layout.carstab, null);
    	
        spinner_pickuptime = (Spinner) v.findViewById(R.id.spinner_pickuptime);
        spinner_dropofftime = (Spinner) v.findViewById(R.id.spinner_dropofftime);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_pickuptime.setAdapter(adapter);
		spinner_dropofftime.setAdapter(adapter);
		return v;
	}
 
    /*Launch Search Dialog*/
    public void callcustomdialog(CustomizeDialog dialog,TextView txttemp,String txttitle,String type){
    	customizeDialog=dialog;
    	customizeDialog.showdialog(txttemp,txttitle,type);
    	customizeDialog.show();
    }
    /*Launch List Dialog*/
    public void callcustomlistdialog(CustomListDialog dialog,String traveltype,String txttitle){
    	TabviewApplication application = (TabviewApplication) getApplication();
    	customlistDialog=dialog;
    	customlistDialog.showdialog(traveltype,txttitle, application);
    	customlistDialog.show();
    }
    /*Launch Hotel Recent Search Dialog*/
    public void callhotelrecentlistdialog(HotelRecentSearchDialog dialog,String traveltype,String txttitle){
    	TabviewApplication application = (TabviewApplication) getApplication();
    	hotellistDialog=dialog;
    	hotellistDialog.showdialog(traveltype,txttitle, application);
    	hotellistDialog.show();
    }
    /*Launch Car Recent Search Dialog*/
    public void callcarrecentlistdialog(CarRecentSearchDialog dialog,String traveltype,String txttitle){
    	TabviewApplication application = (TabviewApplication) getApplication();
    	carlistDialog=dialog;
    	carlistDialog.showdialog(traveltype,txttitle, application);
    	carlistDialog.show();
    }
    /*DatePicker*/
	public void makedatepicker(int dateid) {
		Calendar c = Calendar.getInstance(new Locale("en","US"));
 		FlightsActivity.mYear = c.get(Calendar.YEAR);
		FlightsActivity.mMonth = c.get(Calendar.MONTH);
		FlightsActivity.mDay = c.get(Calendar.DAY_OF_MONTH);			
        showDialog(dateid);
	}
	/*Show selector Dialog*/
	public void makeSelectordialog(int id) {
        showDialog(id);
	}
	/*DatePicker and PickerDialog*/
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Ids other than 0, 1 and 3 fall through and return null, so showDialog creates no dialog
	    // for them.
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this, mDateSetListener, FlightsActivity.mYear, FlightsActivity.mMonth,FlightsActivity.mDay);
	    case DATE_DIALOG_ID_RETURN:
	        return new DatePickerDialog(this, mDateSetListenerreturn, FlightsActivity.mYear, FlightsActivity.mMonth,FlightsActivity.mDay);
	    case 3:
	        return new AlertDialog.Builder(this)
	            .setTitle("Select Sublocation")
	            .setItems(CarList.items, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                     // Reports the tapped index and its CarList entry in a new alert.
	                     new AlertDialog.Builder(group).setMessage("You selected: " + which + " , " + CarList.items[which]).show();

	                }
	            })
	            .create();
	    }
	    return null;
	}
	
	/*Request location updates to list results near the current location*/
	public void gpsupdateAdapter(ArrayAdapter<String> adapterta,ListView aCT,TextView temptxt,String type) {
		LocationListener mlocListener = new LocationBasedService(aCT,temptxt,type);
        String provider=null;
        if (group.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	provider = LocationManager.NETWORK_PROVIDER;
        } else {
  		  if (group.lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
  		   provider = LocationManager.GPS_PROVIDER;
  		  } else {
  			 Toast.makeText(group, "Provider Not available", Toast.LENGTH_SHORT).show();
  			 progressDialog.cancel();
  		  }
        }
        
        if (provider !=null) {
        group.lm.requestLocationUpdates(provider,1000,100, mlocListener); 
        }
    }
	
	/**
	 * Turns each location fix into a DownloadGpsTask for the stored list, target text view and
	 * search type.
	 */
	public class LocationBasedService implements LocationListener {
		ListView aCT;
		TextView temptxt;
		String type;
		
		public LocationBasedService(ListView aCtem,TextView texttem,String typ) {
	     aCT=aCtem;
	     temptxt=texttem;
	     type=typ;
	     // The dialog can be cancelled, and cancelling it stops this listener's updates.
	     progressDialog = ProgressDialog.show(TravelGroup.group, "Current location", "Fetching current location", true, true, new DialogInterface.OnCancelListener() {
			 public void onCancel(DialogInterface dialog) {
				 group.lm.removeUpdates(LocationBasedService.this);
	    	 }
		 });
		}
		
		public void onLocationChanged(Location location) {
				DownloadGpsTask task = new DownloadGpsTask();
                task.aCtemp = aCT;
                task.texttemp = temptxt;
                task.type=type;
                task.myLocation=location;
                // The argument is not read; the task uses myLocation.
                task.execute("asd");
                // cancel() runs the cancel listener set in the constructor, which removes these
                // updates, so one request normally gives one fix and one search.
                progressDialog.cancel();
          }

		public void onProviderDisabled(String provider) {
	   }
	   
		public void onProviderEnabled(String provider) {
	   }

		public void onStatusChanged(String provider, int status,Bundle extras) {
	   }

	}

	public void updateAdapter(CharSequence s,ArrayAdapter<String> adapterta,ListView aCT,TextView temptxt,String type) {
		this.key=s.toString();
		// A search starts only for 3 or more characters: "par" starts one, "pa" starts none and
		// leaves the list as it was.
		int i = key.length();
		try {
			mString=new String[]{};
        	if (i>=3) {  	
        		DownloadImageTask task = new DownloadImageTask();
        		task.aCtemp = aCT;
        		task.texttemp = temptxt;
        		task.type=type;
        		task.execute(key);
                }
            } catch (Exception exception1) {
			exception1.printStackTrace();
		}
    }
	
	/**
	 * Runs a typed airport or city lookup off the main thread; a type other than "airports" or
	 * "cities" returns the empty mString.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, String[]>{
		 ListView aCtemp;
		 TextView texttemp;
		 String type;
		 // this search's rows and arrays, taken right after its own parse, since the next search
		 // rewrites the fields while these rows may still be shown; a failed search has none
		 String[][] found=new String[9][0];
	     protected void onPreExecute() {
	    	 CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);
	     }
	     protected void onPostExecute(String[] result) {
	    	 postdownload(aCtemp,texttemp,found);
	    	 // postdownload first writes the found-count footer; on failure it is then replaced by
	    	 // the network message, over an empty list.
	    	 if (result==null)
	    		 CustomizeDialog.footer_auto.setText(R.string.network_not_available);
	     }
	     protected String[] doInBackground(String... arg0) {
	         try {
	        	 if (type.equals("airports")) {
	            	mString=parse(arg0[0]);}
	        	 else if (type.equals("cities")){
	            	mString=parsecities(arg0[0]);
	        	 }
	        	 found=searched();
	         }
	         catch (Exception exception) {
	 			exception.printStackTrace();
	 			return null;
	         }  
			return mString;
	     }
	 }
	
	/**
	 * Same as DownloadImageTask, but searches by the fix in myLocation instead of typed text.
	 */
	private class DownloadGpsTask extends AsyncTask<String, Void, String[]>{
		 ListView aCtemp;
		 TextView texttemp;
		 String type;
		 Location myLocation;
		 // this search's rows and arrays, as in DownloadImageTask
		 String[][] found=new String[9][0];
	     protected void onPreExecute() {
	    	 CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);
	     }
	     protected void onPostExecute(String[] result) {
	    	 postdownload(aCtemp,texttemp,found);
	    	 if (result==null)
	    		 CustomizeDialog.footer_auto.setText(R.string.network_not_available);
	     }
	     protected String[] doInBackground(String... arg0) {
	         try {
	        	 if (type.equals("airports")) {
	            	mString=parsegps(myLocation);}
	        	 else if (type.equals("cities")){
	            	mString=parsecitiesgps(myLocation);
	        	 }
	        	 found=searched();
	         }
	         catch (Exception exception) {
	 			exception.printStackTrace();
	 			return null;
	         }  
			return mString;
	     }
	 }
	
	// The rows and arrays the last parse wrote, in the order postdownload reads them.
	private String[][] searched() {
		// Index order is 0 rows, 1 codes, 2 flight_cityidarr, 3 cityidarr, 4 statearr, 5
		// countryarr, 6 citiesarr, 7 stateidarr, 8 countryidarr. Arrays the last parse didn't
		// write keep values from an earlier lookup.
		return new String[][]{list,codes,flight_cityidarr,cityidarr,statearr,countryarr,citiesarr,stateidarr,countryidarr};
	}

	private void postdownload(ListView aCtemp,TextView texttemp,String[][] found){
		// The list and a tap read the rows and arrays of the search that filled it, not the fields.
		final String[] mString=found[0],codes=found[1],flight_cityidarr=found[2],
				cityidarr=found[3],statearr=found[4],countryarr=found[5],citiesarr=found[6],
				stateidarr=found[7],countryidarr=found[8];
        // A new adapter on every search replaces the previous list outright.
        ArrayAdapter<String> adapterta = new ArrayAdapter<String>(group,R.layout.list_item,mString);
        adapterta.setNotifyOnChange(true);	
		aCtemp.setAdapter(adapterta);
		adapterta.notifyDataSetChanged();
		CustomizeDialog.titleProgressBar.setVisibility(View.GONE);
		// For 4 rows the footer reads the "found" string, then 4, then the "results" string.
		CustomizeDialog.footer_auto.setText(group.getString(R.string.found)+mString.length+group.getString(R.string.results));
		aCtemp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
			// For an ArrayAdapter the id equals the position, and rows are cut at the first
			// incomplete entry, so id indexes valid slots in every array. The target is chosen by
			// comparing the TextView itself.
			public void onItemClick(AdapterView<?> p, View v, int position,long id) {
				customizeDialog.dismiss();
				if (texttemp==FlightsActivity.textViewfrom) {
					FlightsActivity.flightfromcode = codes[(int)id];
					FlightsActivity.flightfromcitycode = flight_cityidarr[(int)id];
				} else if (texttemp==FlightsActivity.textViewto) {
					FlightsActivity.flighttocode= codes[(int)id];
					FlightsActivity.flighttocitycode = flight_cityidarr[(int)id];
					// Picking a destination airport looks up its city to prefill the hotel and car
					// forms.
					key=""+flight_cityidarr[(int)id];
					SavecityTask citytask=new SavecityTask();
					citytask.execute(key);
				} else if (texttemp==SettingsActivity.defaultairport) {
					// The default airport is kept as its row text, code and city id.
					SharedPreferences myPrefs = TravelGroup.group.getSharedPreferences("preference", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = myPrefs.edit();
					prefsEditor.putString("defaultairport", mString[(int)id]);
					prefsEditor.putString("defaultairportcode", codes[(int)id]);
					prefsEditor.putString("defaultairportcitycode", flight_cityidarr[(int)id]);
					prefsEditor.commit();
				} else if (texttemp==HotelsActivity.hotel_city) {
					HotelsActivity.hotelcitycode = cityidarr[(int)id];
					HotelsActivity.hotelstate = statearr[(int)id];
					HotelsActivity.hotelcountry = countryarr[(int)id];
					HotelsActivity.hotelcity = citiesarr[(int)id];
					HotelsActivity.hotelsstateid = stateidarr[(int)id];
					HotelsActivity.hotelscountryid = countryidarr[(int)id];
				} else if (texttemp==CarsActivity.cars_city) {
					CarsActivity.carcitycode = cityidarr[(int)id];
					CarsActivity.carstate = statearr[(int)id];
					CarsActivity.carcountry = countryarr[(int)id];
					CarsActivity.carcity = citiesarr[(int)id];
					CarsActivity.carstateid = stateidarr[(int)id];
					CarsActivity.carcountryid = countryidarr[(int)id]; 	
				} else if (texttemp==CarsActivity.cars_dropofflocation) {
					CarsActivity.cardropoffcode = cityidarr[(int)id];
					CarsActivity.cardropoffcity = citiesarr[(int)id];
				}
				// The text view shows the row after the fields behind it are set.
				texttemp.setText(mString[(int)id]);
			}
		});
		aCtemp.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView v, int scrollState) {
				InputMethodManager imm = (InputMethodManager)group.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Scrolling the list hides the keyboard using the dialog's text field token.
				imm.hideSoftInputFromWindow(customizeDialog.textViewfrom.getWindowToken(), 0);
			}

		
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}

		});
	}
	
	/**
	 * Builds the airport lookup by latitude and longitude; spaces are encoded as %20 and the reply
	 * goes through getairports.
	 */
	private String[] parsegps(Location location) throws Exception{
	String url = "http://www.airport-api.example/rpc/getairportfromcodes.php?";
	url=url+"content=listonly&type=geo&lat=";
	url=url+location.getLatitude();
	url = url+"&long=";
	url = url+location.getLongitude();
	url = url+"&ml="+lang_code+"&device=android";
	url = url.replaceAll("\\s","%20");
	list=getairports(url);
	return list;
}
	
	/**
	 * Builds the airport lookup for typed text; spaces in the key become %20.
	 */
	private String[] parse(String keyvalue) throws Exception{
		String url = "http://www.airport-api.example/rpc/getairportfromcodes.php?";
		url=url+"content=listonly&key=";
		url=url+keyvalue;
		url=url+"&ml="+lang_code;
		url =url.replaceAll("\\s","%20");
		url = url+"&ml="+lang_code+"&device=android";
		list=getairports(url);
		return list;
	}
	
	/**
	 * Reads the whole reply and wraps it as the value of popup.menuitem, so a reply that is a bare
	 * JSON array parses as a member of a JSONObject. Any other reply makes getJSONArray throw,
	 * which fails the task.
	 */
	private String[] getairports(String url) throws Exception{
		 
          URL updateURL = new URL(url);
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			// Decodes with the platform default charset.
			String html = new String(baf.toByteArray());
			jString =  "{ \"popup\": {\"menuitem\":";
		    jString = jString + html;
		    jString = jString + "}}";
			jObject = new JSONObject(jString);
			
			JSONArray menuitemArray = jObject.getJSONObject("popup").getJSONArray("menuitem");
			// Fresh arrays are sized to the reply, so an earlier search's arrays are never written
			// into.
			final int lengtharr=menuitemArray.length();
			list=new String[lengtharr];
			flight_cityidarr=new String[lengtharr];
			codes=new String[lengtharr];
			countrycode=new String[lengtharr];
			latitude=new String[lengtharr];
			longitude=new String[lengtharr];
			
			for(int i=0; i<lengtharr; i++) {  
			try {
				codes[i]=menuitemArray.getJSONObject(i).getString("s_code");
				// Row text is "code: title," then a line with "city, country".
				list[i]=(codes[i])+": "+menuitemArray.getJSONObject(i).getString("s_title")+",\n"+
				menuitemArray.getJSONObject(i).getString("s_city")+", "+menuitemArray.getJSONObject(i).getString("s_country");
				flight_cityidarr[i]=menuitemArray.getJSONObject(i).getString("s_cityid");
				countrycode[i]=menuitemArray.getJSONObject(i).getString("s_countrycode");
				latitude[i]=menuitemArray.getJSONObject(i).getString("s_latitude");
				longitude[i]=menuitemArray.getJSONObject(i).getString("s_longitude");
				
			} catch (Exception e) {e.printStackTrace();
			// the list ends before an entry that lacks a field, so every row has its values
			list=Arrays.copyOf(list, i);
			break; }

		    }	
			return list;
		}
	/**
	 * Same read and wrap as getairports, but fills the city arrays with rows of "city, state," and
	 * a line with the country.
	 */
	private String[] getcities(String url) throws Exception{
		
          URL updateURL = new URL(url);
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			String html = new String(baf.toByteArray());
			jString =  "{ \"popup\": {\"menuitem\":";
		    jString = jString + html;
		    jString = jString + "}}";
			jObject = new JSONObject(jString);
			JSONArray menuitemArray = jObject.getJSONObject("popup").getJSONArray("menuitem");
			final int lengtharr=menuitemArray.length();
			list=new String[lengtharr];
			citiesarr=new String[lengtharr];
			cityidarr=new String[lengtharr];
			statearr=new String[lengtharr];
			countryarr=new String[lengtharr];
			stateidarr=new String[lengtharr];
			countryidarr=new String[lengtharr];
			
			
			for(int i=0; i<lengtharr; i++) {  
			try {
				// city, state and country are read first; if any is missing, the entry and all
				// after it are dropped.
				citiesarr[i]=menuitemArray.getJSONObject(i).getString("city");
				
				list[i]=citiesarr[i]+", "+menuitemArray.getJSONObject(i).getString("state")+",\n "+
				menuitemArray.getJSONObject(i).getString("country");
				cityidarr[i]=menuitemArray.getJSONObject(i).getString("cityid");
				statearr[i]=menuitemArray.getJSONObject(i).getString("state");
				countryarr[i]=menuitemArray.getJSONObject(i).getString("country");
				stateidarr[i] = menuitemArray.getJSONObject(i).getString("statecode");
				countryidarr[i] = menuitemArray.getJSONObject(i).getString("countrycode");
			} catch (Exception e) {e.printStackTrace();
			// the list ends before an entry that lacks a field, so every row has its values
			list=Arrays.copyOf(list, i);
			break; }

		    }	
			return list;
		}
	
	/**
	 * Looks up cities for a chosen destination's city id and copies the first match into both the
	 * hotel and the car form.
	 */
	public class SavecityTask extends AsyncTask<String,Void,String[]>{
		 // this lookup's rows and arrays, taken right after its own parse; a failed lookup has none
		 String[][] found=new String[9][0];

     	  protected void onPostExecute(String[] result) {
     	   String[] list=found[0],cityidarr=found[3],statearr=found[4],countryarr=found[5],
     	   		citiesarr=found[6],stateidarr=found[7],countryidarr=found[8];
	      // A failed or empty lookup leaves found with empty arrays; then list[0] throws, the
	      // catch logs it, and the forms keep their values.
	      try {	    
	 	   HotelsActivity.hotel_city.setText(list[0]);
	 	   HotelsActivity.hotelcitycode = cityidarr[0];
	 	   HotelsActivity.hotelstate = statearr[0];
	 	   HotelsActivity.hotelcountry = countryarr[0];
	 	   HotelsActivity.hotelcity = citiesarr[0];
	 	   HotelsActivity.hotelsstateid = stateidarr[0];
	 	   HotelsActivity.hotelscountryid = countryidarr[0];
	 	   
	 	   CarsActivity.cars_city.setText(list[0]);
	 	   CarsActivity.carcitycode = cityidarr[0];
	 	   CarsActivity.carstate = statearr[0];
	 	   CarsActivity.carcountry = countryarr[0];
	 	   CarsActivity.carcity = citiesarr[0];
	 	   CarsActivity.carstateid = stateidarr[0];
	 	   CarsActivity.carcountryid = countryidarr[0];
	      } catch (Exception e) {
	    	  Log.i("Exception",e.toString());
	          }
	        }	  
			@Override
			protected String[] doInBackground(String... params) {
				try {
					parsecities(params[0]);
					found=searched();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}
	
//	LOAD CITIES MATCHING THE GIVEN KEY
	public String[] parsecities(String keyvalue) throws Exception{
		String url = "http://www.airport-api.example/rpc/getcities.php?key=";
		url=url+keyvalue;
		url=url+"&device=android";
		url = url.replaceAll("\\s","%20");
		list = getcities(url);
		return list;
     }
	
	/**
	 * Builds the city lookup by latitude and longitude, without a language parameter.
	 */
	private String[] parsecitiesgps(Location location) throws Exception{
		String url = "http://www.airport-api.example/rpc/getcities.php?";
		url=url+"type=geo&lat=";
		url=url+location.getLatitude();
		url = url+"&long=";
		url = url+location.getLongitude();
		url = url+"&device=android";
		url = url.replaceAll("\\s","%20");
		list = getcities(url);
		return list;
	}
	
	public void callhotelstab(View v) {
		// Fixed indices match the hotel, car and flight forms only when all three are enabled, as
		// onCreate adds them in that order.
		group.flipper.setDisplayedChild(1);
	}
	public void callcarstab(View v) {
		group.flipper.setDisplayedChild(2);
	}
	public void callflightsstab(View v) {
		group.flipper.setDisplayedChild(0);
	}
	
}
