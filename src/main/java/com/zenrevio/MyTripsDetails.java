/*
 * Shows one saved trip (a flight, a hotel stay or a car rental, chosen by the from_type extra)
 * from values passed in the starting Intent, and builds a list of actions for it. After filling
 * its fields, onCreate usually starts a background lookup of the provider's record. The lookup's
 * onPostExecute turns the record's non-empty links into four parallel arrays kept on the
 * application object. The list shows the first count names, and onListItemClick looks the tapped
 * position up in those same arrays. For flights the screen also listens for location fixes and
 * asks the Google Directions service for routes to both airports, showing a directions row when
 * the nearer one is close enough. Replies from the tracker and notification screens come back
 * through onActivityResult.
 */
package com.zenrevio;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevio.adapters.AirportDetailAdapter;
import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTripsDetails extends ListActivity {
	private TextView from_to,from_to_htl,airline,arr_time,date,dep_time,rec_no,reward,hotel;
	private String urlstr;
	private Button back,edit;
	/**
	 * Parallel arrays, matched index for index: row label, target URL ("w" for rows handled on the
	 * device, such as mail and camera), and icon resource name. Each is allocated with 12 slots,
	 * and only the first count entries are filled.
	 */
	private String apdetailName[],apdetailUrls[],apdetailRes[];
	/**
	 * Matches the arrays above: true when the row's URL came from the fallback key (s_url,
	 * s_web_checkin_url and the like) rather than the mobile one, and always true for the wifi
	 * row.
	 */
	private boolean isDtop[];
	private RelativeLayout layout_phone,layout_flighttrack,layout_update,hotel_detail,flight_detail,
	layout_direction;
	private TextView title;
	private TabviewApplication application;
	/**
	 * The *DistStr and *DurStr fields hold the readable text from the directions service. orgValue
	 * and destValue hold its numeric distance as a string. All are written by getDirections on a
	 * worker thread and read on the UI thread after the task finishes.
	 */
	private String destDistStr,orgDistStr,destValue,orgValue,destDurStr,orgDurStr;
	private TextView res_no,chkin_time,chkout_time, phoneno;
	private Intent intent;
	private String reward_code;
	/**
	 * Array parsed by getDetailsApi; onPostExecute of the lookup task reads its first object
	 * through this field.
	 */
	private JSONArray results;
	private ProgressBar progressBar1;
	private ImageView favicon;
	private DownloadImageTask imageTask;
	private LocationManager lm ;
	private LocationListener mlocListener;
	/**
	 * Latest location fix. It is set before the direction tasks start, and is read by their
	 * onPreExecute and by Directions.
	 */
	private Location myLoc;
	/**
	 * navDestOrg true means the origin airport is the navigation target. The two Set flags turn
	 * true when each direction task finishes and are never reset.
	 */
	private boolean navDestOrg=true,orgValueSet=false,destValueSet=false;
	/**
	 * The a_ fields are filled by loadairportData on a worker thread and shown by
	 * getAirportData.onPostExecute.
	 */
	private String a_city,a_code,a_title,a_country,from_type,_id,data_url;
	private SharedPreferences myPrefs;
	private AsyncLoadLoadApdetailArrays asynctask;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "preference" file supplies default_language_code, used for date locales and the ml
		// parameter of server URLs, falling back to "en".
		myPrefs = getSharedPreferences("preference",MODE_PRIVATE);
		setContentView(R.layout.tripsdetail);
		application=(TabviewApplication) this.getApplication();
	
		title=(TextView) findViewById(R.id.title);
		
		from_to=(TextView) findViewById(R.id.from_to);
		from_to_htl=(TextView) findViewById(R.id.from_to_htl);
		airline=(TextView) findViewById(R.id.airline);
		hotel=(TextView) findViewById(R.id.hotel);
		date=(TextView) findViewById(R.id.clock);
		dep_time=(TextView) findViewById(R.id.dep_time);
		chkin_time=(TextView) findViewById(R.id.chkin_time);
		arr_time=(TextView) findViewById(R.id.arr_time);
		chkout_time=(TextView) findViewById(R.id.chkout_time);
		rec_no=(TextView) findViewById(R.id.rec_no);
		res_no=(TextView) findViewById(R.id.res_no);
		reward=(TextView) findViewById(R.id.reward);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		phoneno=(TextView) findViewById(R.id.phoneno);
		favicon= (ImageView) findViewById(R.id.favicon);
		back=(Button) findViewById(R.id.back);
		edit=(Button) findViewById(R.id.edit);
		
		layout_phone=(RelativeLayout) findViewById(R.id.layout_phone);
		layout_flighttrack=(RelativeLayout) findViewById(R.id.layout_flighttrack);
		layout_update=(RelativeLayout) findViewById(R.id.layout_update);
		hotel_detail=(RelativeLayout) findViewById(R.id.hotel_detail);
		
		flight_detail=(RelativeLayout) findViewById(R.id.flight_detail);
		layout_direction=(RelativeLayout) findViewById(R.id.layout_direction);

		// from_type must be present, since every branch calls equalsIgnoreCase on it. "fl" means a
		// flight, "ho" a hotel, and any other value is handled as a car rental.
		from_type=getIntent().getStringExtra("from_type");
		_id=getIntent().getStringExtra("_id");
		
		if(from_type.equalsIgnoreCase("fl"))
		{
			title.setText(getIntent().getStringExtra("title"));
			from_to.setText(getIntent().getStringExtra("from_ap_name")+ " ("+getIntent().getStringExtra("from_ap_code")+") "
					+getString(R.string.to )+" "+getIntent().getStringExtra("to_ap_name")+" ("+getIntent().getStringExtra("to_ap_code")+")");
		airline.setText(getIntent().getStringExtra("title") + " "+getIntent().getStringExtra("flight_no"));
		// Flight dates arrive as "MMM dd, yyyy" and are shown with a weekday and without the year.
		date.setText(addWeekName(getIntent().getStringExtra("date")));
		dep_time.setText(getIntent().getStringExtra("dep_time"));
		arr_time.setText(getIntent().getStringExtra("arr_time"));
		rec_no.setText(getIntent().getStringExtra("record_no"));
		
		// Only flights register for location, so lm and mlocListener stay null for hotels and
		// cars.
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		getLocation();
		
		}
		else if(from_type.equalsIgnoreCase("ho"))
		{
			
		title.setText(getIntent().getStringExtra("title"));
		from_to_htl.setText(getIntent().getStringExtra("title"));
		hotel.setText(getIntent().getStringExtra("city")+", "+getIntent().getStringExtra("state")+", "+getIntent().getStringExtra("country"));
		chkin_time.setText(addWeekNameHtl(getIntent().getStringExtra("checkin")));
		chkout_time.setText(addWeekNameHtl(getIntent().getStringExtra("checkout")));
		res_no.setText(getIntent().getStringExtra("reservation"));
		
			// Hotels reuse the hotel_detail panel and hide the flight panel.
			hotel_detail.setVisibility(View.VISIBLE);
			flight_detail.setVisibility(View.GONE);
		}
		
		else 
		{
						
			// Car rentals share the hotel layout: pickup and drop-off dates with their times fill
			// the check-in and check-out views.
			title.setText(getIntent().getStringExtra("title"));
			from_to_htl.setText(getIntent().getStringExtra("title"));
			hotel.setText(getIntent().getStringExtra("city")+","+getIntent().getStringExtra("state")+","+getIntent().getStringExtra("country"));
			// The pickup time is appended after the date is reformatted, so it must not be part of
			// the date string given to addWeekNameHtl.
			chkin_time.setText(addWeekNameHtl(getIntent().getStringExtra("pickupdate"))+" "+getIntent().getStringExtra("pickuptime"));
			chkout_time.setText(addWeekNameHtl(getIntent().getStringExtra("dropoffdate"))+" "+getIntent().getStringExtra("dropofftime"));
			res_no.setText(getIntent().getStringExtra("reservation"));

			hotel_detail.setVisibility(View.VISIBLE);
			flight_detail.setVisibility(View.GONE);
		}
		
		layout_flighttrack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				// Without dep_date or icao there is nothing to track, so only a notice is shown.
				if(getIntent().getStringExtra("dep_date")==null && getIntent().getStringExtra("icao")==null)
				{
					
					noTracking();
				} 
				else if(getIntent().getStringExtra("dep_date")==null)
				{
					// no schedule to draw the map from: the server's track image needs only the flight
					startActivity(new Intent(MyTripsDetails.this, MyTripsUrlImageView.class).putExtra("icao", getIntent().getStringExtra("icao")).putExtra("flno", getIntent().getStringExtra("flight_no")));
				}
				else
				{
				// A departure date is enough to open the full tracker, which receives the route,
				// coordinates and time-zone offsets.
				Intent in = new Intent().setClass(MyTripsDetails.this, MyTripsFlightTrack.class);
				in.putExtra("flno", getIntent().getStringExtra("flight_no"));
				in.putExtra("ap_code", getIntent().getStringExtra("from_ap_code"));
				in.putExtra("to_ap_code", getIntent().getStringExtra("to_ap_code"));
				in.putExtra("s_code", getIntent().getStringExtra("s_code"));
				in.putExtra("dep_date", getIntent().getStringExtra("dep_date"));
				in.putExtra("arr_date", getIntent().getStringExtra("arr_date"));
				in.putExtra("from_city", getIntent().getStringExtra("from_ap_name"));
				in.putExtra("to_city", getIntent().getStringExtra("to_ap_name"));
				in.putExtra("org_ap_name", getIntent().getStringExtra("org_ap_name"));
				in.putExtra("dest_ap_name", getIntent().getStringExtra("dest_ap_name"));
				// Coordinates and GMT offsets arrive as strings and are parsed here. When dep_date
				// is set, all six must be numeric, or parseDouble throws and the click fails.
				in.putExtra("org_lat", Double.parseDouble(getIntent().getStringExtra("org_lat")));
				in.putExtra("org_lon",Double.parseDouble( getIntent().getStringExtra("org_lon")));
				in.putExtra("dest_lat",Double.parseDouble( getIntent().getStringExtra("dest_lat")));
				in.putExtra("dest_lon",Double.parseDouble( getIntent().getStringExtra("dest_lon")));
				in.putExtra("org_gmt_diff",Double.parseDouble( getIntent().getStringExtra("org_gmt_diff")));
				in.putExtra("dest_gmt_diff", Double.parseDouble(getIntent().getStringExtra("dest_gmt_diff")));	
				// These four are sent as they are displayed, so the date already carries its
				// weekday form.
				in.putExtra("dep_time",dep_time.getText().toString());
				in.putExtra("arr_time", arr_time.getText().toString());	
				in.putExtra("from_to", from_to.getText().toString());
				in.putExtra("airline",airline.getText().toString());
				in.putExtra("date",date.getText().toString());
				in.putExtra("rec_no",rec_no.getText().toString());
				
				// Request code 1. onActivityResult switches on the result code, where 1 means an
				// airport code was chosen.
				startActivityForResult(in,1);
				}
					
				}
		});
		


		// A single Webview intent is reused by every list tap. putExtra replaces a value under the
		// same key, so each tap overwrites the previous extras rather than adding to them.
		intent = new Intent().setClass(this, Webview.class);

		
		layout_phone.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The title shows the formatted number. The number that is dialled is rebuilt
				// separately when OK is pressed.
				new AlertDialog.Builder(MyTripsDetails.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(getString(R.string.call)+PhoneNumberUtils.formatNumber(""+phoneno.getText().toString()))
               .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    

					public void onClick(DialogInterface dialog, int whichButton) {

					    
						// Separators are stripped, the number is formatted again, and the result
						// goes through Utils.removedash. call() then strips separators once more
						// before building the tel: URI.
						call(Utils.removedash(PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phoneno.getText().toString()))));
                        
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        /* User clicked Cancel */
                        removeDialog(1);
                        
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener()
                {

					public void onCancel(DialogInterface dialog) {
						removeDialog(1);
					}
                	
                })
                .show();
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		// Flights pass only their id to the editor. Hotels and cars also pass their current values
		// so the editor can prefill them. Cars map pickup and drop-off dates onto the checkin and
		// checkout keys and add their times.
		edit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent in;
				if(from_type.equalsIgnoreCase("fl"))
				{
				in = new Intent(MyTripsDetails.this,MyTripsAddFlighs.class);
				in.putExtra("from", "edit");
				in.putExtra("_id", _id);
				}
				else if(from_type.equalsIgnoreCase("ho"))
				{
					in = new Intent(MyTripsDetails.this,MyTripsAddHotels.class);
					in.putExtra("from", "editho");
					in.putExtra("_id", _id);
					in.putExtra("hotel", getIntent().getStringExtra("title"));
					in.putExtra("city", getIntent().getStringExtra("city"));
					in.putExtra("state", getIntent().getStringExtra("state"));
					in.putExtra("country", getIntent().getStringExtra("country"));
					in.putExtra("checkin", getIntent().getStringExtra("checkin"));
					in.putExtra("checkout", getIntent().getStringExtra("checkout"));
					in.putExtra("reservation", getIntent().getStringExtra("reservation"));
					// reward_code is assigned below, after the listeners are attached but before
					// any click can run, so it holds the s_code extra by the time this line
					// executes.
					in.putExtra("code",reward_code);
				}
				else
				{
					in = new Intent(MyTripsDetails.this,MyTripsAddHotels.class);
					in.putExtra("from", "editca");
					in.putExtra("_id", _id);
					in.putExtra("hotel", getIntent().getStringExtra("title"));
					in.putExtra("city", getIntent().getStringExtra("city"));
					in.putExtra("state", getIntent().getStringExtra("state"));
					in.putExtra("country", getIntent().getStringExtra("country"));
					in.putExtra("checkin", getIntent().getStringExtra("pickupdate"));
					in.putExtra("checkout", getIntent().getStringExtra("dropoffdate"));
					in.putExtra("pickuptime", getIntent().getStringExtra("pickuptime"));
					in.putExtra("dropofftime", getIntent().getStringExtra("dropofftime"));
					in.putExtra("reservation", getIntent().getStringExtra("reservation"));
					in.putExtra("code",reward_code);
				}
				startActivity(in);
				// This screen is closed after the editor opens, so leaving the editor does not
				// return to these now outdated details.
				finish();
			}
		});
		// The s_code extra identifies the airline, hotel or car company for both the favicon and
		// the record lookup.
		reward_code=getIntent().getStringExtra("s_code");
		// The airline favicon is only fetched for a flight while a network is up. Hotel and car
		// URLs are built without checking the network.
		if(from_type.equalsIgnoreCase("fl")& isOnline()) {
		urlstr = "http://www.travelhub.example/rpc/getAirlines.php?airline_code="+reward_code+"&device=android&ml="+myPrefs.getString("default_language_code", "en");
        String[] params = new String[1];
        params[0] = "http://www.travelhub.example/assets/images/favicons/"+reward_code+".png";
		imageTask = new DownloadImageTask();
        // THREAD_POOL_EXECUTOR lets the favicon and the record lookup run in parallel rather than
        // queue behind each other on the default serial executor.
        imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		}else if(from_type.equalsIgnoreCase("ho")){
			urlstr = "http://www.travelhub.example/rpc/gethotels.php?hotel_code="+reward_code+"&device=android&ml="+myPrefs.getString("default_language_code", "en");	
		}else
		{
			urlstr = "http://www.travelhub.example/rpc/getcars.php?car_code="+reward_code+"&device=android&ml="+myPrefs.getString("default_language_code", "en");
		}
		
		// A hotel without a code gets no lookup: a fixed two-row list (mail and photo) is built at
		// once and the phone row is hidden, since nothing can fill it.
		if(from_type.equalsIgnoreCase("ho") && reward_code==null)
		{
			layout_phone.setVisibility(View.GONE);
			
			int count=0;
			apdetailName=new String[12];
			apdetailUrls=new String[12];
			apdetailRes=new String[12];
			isDtop=new boolean[12];
			// "w" marks a row that onListItemClick handles on the device by its label, so the URL
			// itself is never opened.
			apdetailUrls[count]="w";
			apdetailName[count]=getString(R.string.email);
			apdetailRes[count]="icon_email";
			isDtop[count]=false;
			
			count++;
			apdetailUrls[count]="w";
			apdetailName[count]=getString(R.string.photo_of_reservation);
			apdetailRes[count]="icon_camera";
			isDtop[count]=false;
			count++;
			
			application.setAirportdetailNames(apdetailName);
			application.setAirportdetailUrls(apdetailUrls);
			application.setApdetailRes(apdetailRes);
			application.setIsDtop(isDtop);
			
			// The adapter receives only the filled prefix of the 12-slot array, here the first 2
			// names.
			String temps[] = new String[count];
            for(int i2=0;i2<temps.length;i2++){
            	temps[i2] = application.getAirportdetailNames()[i2];
            }          
			progressBar1.setVisibility(View.GONE);
        	setListAdapter(new AirportDetailAdapter(MyTripsDetails.this, temps));
			
		}else
		{
        // All other cases load rows from the server. The varargs array is null because the task
        // reads urlstr from the activity.
        asynctask = new AsyncLoadLoadApdetailArrays();
        String params[] = null;
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		}

	}
	/**
	 * Parses text in "MMM dd, yyyy" using a locale built from the preferred language with country
	 * US. It then formats the date again with the weekday in front and the year kept. Month names
	 * must match that language. Text that does not parse is returned unchanged.
	 */
	private String addWeekNameHtl(String datestr)
	{
		SimpleDateFormat curFormater = new SimpleDateFormat("MMM dd, yyyy", new Locale (myPrefs.getString("default_language_code", "en"),"US"));
		Date dateObj = null;
		try {
			dateObj = curFormater.parse(datestr);
		} catch (ParseException e) {
			e.printStackTrace();
			return datestr;
		}
		
		SimpleDateFormat postFormater = new SimpleDateFormat("EEE, MMM dd, yyyy", new Locale (myPrefs.getString("default_language_code", "en"),"US"));
		
		return postFormater.format(dateObj);
	}
	/**
	 * Same parsing as addWeekNameHtl, but the output "EEE, MMM dd" drops the year, giving the
	 * shorter flight date.
	 */
	private String addWeekName(String datestr) {
		SimpleDateFormat curFormater = new SimpleDateFormat("MMM dd, yyyy", new Locale (myPrefs.getString("default_language_code", "en"),"US"));
		Date dateObj = null;
		try {
			dateObj = curFormater.parse(datestr);
		} catch (ParseException e) {
			e.printStackTrace();
			return datestr;
		}
		
		SimpleDateFormat postFormater = new SimpleDateFormat("EEE, MMM dd", new Locale (myPrefs.getString("default_language_code", "en"),"US"));
		
		return postFormater.format(dateObj);
		
	}
    /**
     * Starts a direct call to the stripped number. When no app can handle the intent, the
     * exception is swallowed and nothing happens.
     */
    private void call(String number)
    {
        try {
               Intent callIntent = new Intent(Intent.ACTION_CALL);
               callIntent.setData(Uri.parse("tel:"+PhoneNumberUtils.stripSeparators(number)));
               startActivity(callIntent);
        } 
        catch (ActivityNotFoundException e)
        {
         
        }
    }
	
	
    
	/**
	 * Runs on the lookup task's worker thread. It reads the whole response at urlstr byte by byte,
	 * wraps it as the value of "menuitem", and returns that value as an array. It also stores the
	 * array in results, where onPostExecute reads it. A response that is not a JSON array makes
	 * getJSONArray throw.
	 */
	public JSONArray getDetailsApi() throws Exception{
        
			URL updateURL = new URL(urlstr);
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// 50 is only the starting capacity; the buffer grows as bytes are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			
			int current = 0;
			try {
				while((current = bis.read()) != -1){
					baf.append((byte)current);
				}
			} finally {
				// The stream is closed even when reading fails, and the exception still reaches
				// the caller.
				bis.close();
			}
			
			
			/* Convert the Bytes read to a String. */
			String html = new String(baf.toByteArray());
			
			// Wrapping the body in an object lets JSONObject parse a response whose top level is
			// an array.
			String jString = " {\"menuitem\":";
		    jString += html;
		    jString += "}";
			
			JSONObject jObject = new JSONObject(jString);	
			JSONArray menuitemArray = jObject.getJSONArray("menuitem");

			results = menuitemArray;

		return results;
		
	}
    /**
     * Chooses the action by comparing the tapped row's label with string resources, so a label's
     * text decides what the row does. The position indexes the application's arrays, which hold
     * rows in the same order as the list.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
         // Boarding pass (flights) and photo of reservation (hotels and cars) both open the
         // camera. The type key is prefixed by kind and followed by the trip id.
         if(application.getAirportdetailNames()[position].equalsIgnoreCase(getString(R.string.boarding_pass))||
        		 application.getAirportdetailNames()[position].equalsIgnoreCase(getString(R.string.photo_of_reservation)))
         {
        	Intent in = new Intent().setClass(this, CameraActivity.class);
        	if(from_type.equalsIgnoreCase("fl"))
        	{
        		in.putExtra("type", "airline"+_id);
				in.putExtra("title_value", getString(R.string.boarding_pass));
        		intent.putExtra("type_from", "fl");
        	}
        	else if(from_type.equalsIgnoreCase("ho"))
        	{
        		in.putExtra("type", "hotel"+_id);
				in.putExtra("title_value", getString(R.string.photo_of_reservation));
        	}else
        	{
        		in.putExtra("type", "car"+_id);
				in.putExtra("title_value", getString(R.string.photo_of_reservation));
        	}
        	 startActivity(in);
         }
         else if(application.getAirportdetailNames()[position].equalsIgnoreCase(getString(R.string.email))||
        		 application.getAirportdetailNames()[position].equalsIgnoreCase(getString(R.string.share_my_flight)))
         {
        	 // Mail and share rows build a plain-text message. The flight summary is set first.
        	 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("plain/text");
        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Trips");
        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,from_to.getText().toString()+" \n"+airline.getText().toString()
        				+"\nLv: "+dep_time.getText().toString()+" Arr: "+arr_time.getText().toString()+"\nRecord#:"+rec_no.getText().toString()+"\n\n\n travelhub.example");
        		// putExtra under the same EXTRA_TEXT key replaces the flight text, so hotels and
        		// cars send their own summary instead.
        		if(!from_type.equalsIgnoreCase("fl"))
        			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,from_to_htl.getText().toString()+" \n"+hotel.getText().toString()
        				+"\n"+chkin_time.getText().toString()+" - "+chkout_time.getText().toString()+"\nReservation#:"+res_no.getText().toString()+"\n\n\n travelhub.example");
        		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
         }else
         {
        	// Any other row opens its URL in the Webview screen, tagged with the trip kind.
        	if(from_type.equalsIgnoreCase("fl"))
     		{
     			intent.putExtra("from_type", "fl");
     		}else if(from_type.equalsIgnoreCase("ho"))
     		{
     			intent.putExtra("from_type", "ho");
     		}else
     		{
     			intent.putExtra("from_type", "ca");
     		}
         	
         	// The URL comes from the same position in the application's array as the tapped label.
         	intent.putExtra("url",application.getAirportdetailUrls()[position]);
    		intent.putExtra("title",getString(R.string.back));
    		intent.putExtra("from_to", from_to.getText().toString());
    		intent.putExtra("airline",airline.getText().toString());
    		intent.putExtra("date",date.getText().toString());	
    		intent.putExtra("dep_time",dep_time.getText().toString());
    		intent.putExtra("arr_time", arr_time.getText().toString());
    		intent.putExtra("rec_no",rec_no.getText().toString());
    		// Both the flight and hotel views are passed. Views not filled in the current mode
    		// carry whatever text the layout gives them.
    		intent.putExtra("reward", reward.getText().toString());    		
    		intent.putExtra("from_to_htl", from_to_htl.getText().toString());
    		intent.putExtra("hotel",hotel.getText().toString());
    		intent.putExtra("chkin_time",chkin_time.getText().toString());
    		intent.putExtra("chkout_time", chkout_time.getText().toString());
    		intent.putExtra("res_no",res_no.getText().toString());
    		
    		startActivity(intent);
         }
        
         
    }
    /**
     * Stops the record lookup and location updates when the screen goes away.
     */
    @Override
	protected void onDestroy() {
    	try
    	{
    	// asynctask stays null when the fixed hotel list was built. The catch absorbs the
    	// resulting exception along with any other.
    	asynctask.cancel(true);
    	}catch(Exception e)
    	{
    		
    	}
		// location fixes would go on starting direction look-ups for a closed screen
		if(mlocListener!=null)
			lm.removeUpdates(mlocListener);
		super.onDestroy();
	}
    @Override
    protected void onResume() {
    	
    	super.onResume();
    }
    /**
     * True only when an active network exists and is connected or connecting. Otherwise it returns
     * false, including when there is no active network.
     */
    private boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
    /**
     * Informational dialog whose OK button does nothing beyond closing it.
     */
    private void noTracking()
    {
    	  AlertDialog.Builder noNet = new AlertDialog.Builder(this);
          noNet.setTitle("Flight Tracking not available");
          noNet.setIcon(R.drawable.alert_dialog_icon);
          noNet.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {}
          });
          noNet.show();
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The branch is chosen by result code, not request code. Code 1 carries an airport code
		// and code 2 carries updated times.
		switch(resultCode)
		{

		case 1:
			// Builds the airport lookup URL from the returned code and the preferred language.
			// loadairportData reads it from data_url.
			data_url = "http://www.travelhub.example/rpc/getairportfromcodes.php?key="+data.getStringExtra("code")+"&ml="+myPrefs.getString("default_language_code", "en")+"&device=android";
			// This screen is closed and the airport load runs in the background. Its onPreExecute
			// moves the tab host to the first tab.
			finish();
			new getAirportData().execute(data_url);
			break;
		// The notification screen returns new departure and arrival times, which replace the
		// displayed ones.
		case 2:
			dep_time.setText(data.getStringExtra("dep_time"));
			arr_time.setText(data.getStringExtra("arr_time"));
			break;
			
			
		}

		super.onActivityResult(requestCode, resultCode, data);

	}
    /**
     * Runs on a worker thread. It downloads the airport record, wraps it under popup.menuitem, and
     * copies the first element's keys into static Airport fields and the a_ fields. Any missing
     * key or parse error throws to getAirportData.doInBackground.
     */
    private void loadairportData() throws Exception{
		
        String jString = null;
    	URL updateURL = new URL(data_url);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		
		int current = 0;
		while((current = bis.read()) != -1){
			baf.append((byte)current);
		}
		/* Convert the Bytes read to a String. */
		String html = new String(baf.toByteArray());
		
		// Two levels of wrapping give the array a path that
		// getJSONObject("popup").getJSONArray("menuitem") can reach.
		jString = "{ \"popup\": {\"menuitem\":";
	    jString += html;
	    jString += "}}";		
			
		JSONObject jObject = new JSONObject(jString);	
		
		JSONArray menuitemArray = jObject.getJSONObject("popup").getJSONArray("menuitem");
		// every key is read before any field is set, so a record lacking one changes nothing
		for (String key : Airport.RECORD_KEYS)
			menuitemArray.getJSONObject(0).getString(key);
	
		 a_city=menuitemArray.getJSONObject(0).getString("s_city");
		 // The Airport values are static, so they are shared with every screen that reads Airport,
		 // not only this activity.
		 Airport.code=menuitemArray.getJSONObject(0).getString("s_code");
		 a_code=menuitemArray.getJSONObject(0).getString("s_code");
		 a_title=menuitemArray.getJSONObject(0).getString("s_title");
		 a_country=menuitemArray.getJSONObject(0).getString("s_country");
		 
		 Airport.cityid=menuitemArray.getJSONObject(0).getString("s_cityid");
		 Airport.cityname=menuitemArray.getJSONObject(0).getString("s_city");
		 Airport.statename=menuitemArray.getJSONObject(0).getString("s_state");
		 Airport.countryname=menuitemArray.getJSONObject(0).getString("s_country");
		 Airport.gmt=menuitemArray.getJSONObject(0).getString("s_gmtdiff");
		 Airport.countrycode=menuitemArray.getJSONObject(0).getString("s_countrycode");
		 Airport.latitude=menuitemArray.getJSONObject(0).getString("s_latitude");
		 Airport.longitude=menuitemArray.getJSONObject(0).getString("s_longitude");
		 Airport.phoneno=menuitemArray.getJSONObject(0).getString("s_airport_phone_number");
		 Airport.email=menuitemArray.getJSONObject(0).getString("s_airport_email");
		 Airport.wifi=menuitemArray.getJSONObject(0).getString("wifi");
		 
		 Airport.arrival_url=menuitemArray.getJSONObject(0).getString("s_mobile_arrival_url");
		 Airport.arrival_url_dtop=menuitemArray.getJSONObject(0).getString("s_realtime_arrival_url");
		 Airport.departure_url=menuitemArray.getJSONObject(0).getString("s_mobile_departure_url");
		 Airport.departure_url_dtop=menuitemArray.getJSONObject(0).getString("s_realtime_departure_url");
		 Airport.mobile_url=menuitemArray.getJSONObject(0).getString("s_mobile_url");
		 Airport.dtop_url=menuitemArray.getJSONObject(0).getString("s_url");
		 Airport.terminal_map=menuitemArray.getJSONObject(0).getString("s_mobile_terminal_map_url");
		 Airport.foodshops=menuitemArray.getJSONObject(0).getString("foodshops_mobile");
		 Airport.terminal_map_dtop=menuitemArray.getJSONObject(0).getString("s_terminal_map_url");
		 Airport.foodshops_dtop=menuitemArray.getJSONObject(0).getString("foodshops");
		 Airport.fb_url=menuitemArray.getJSONObject(0).getString("facebook");
		 Airport.twitter_url=menuitemArray.getJSONObject(0).getString("twitter");
		 Airport.googleplus=menuitemArray.getJSONObject(0).getString("googleplus");
		 Airport.wiki_url=menuitemArray.getJSONObject(0).getString("wiki");
		 Airport.grndTranspo=menuitemArray.getJSONObject(0).getString("s_mobile_ground_transportation");
		 Airport.rentalCarUrl=menuitemArray.getJSONObject(0).getString("mobile_rental_cars");
		 Airport.parking=menuitemArray.getJSONObject(0).getString("mobile_parking");
		 Airport.directions=menuitemArray.getJSONObject(0).getString("s_mobile_directions");
		 Airport.grndTranspo_dtop=menuitemArray.getJSONObject(0).getString("s_ground_transportation");
		 Airport.rentalCarUrl_dtop=menuitemArray.getJSONObject(0).getString("rental_cars");
		 Airport.parking_dtop=menuitemArray.getJSONObject(0).getString("parking");
		 Airport.directions_dtop=menuitemArray.getJSONObject(0).getString("directions");
		 
		}
	/**
	 * Loads an airport chosen in the tracker. It switches tabs first, loads on a worker thread,
	 * then writes the airport summary into the shared Airport.airport view.
	 */
	private class getAirportData extends AsyncTask<String, Void, Void> {
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the tab switch happens before any network
			// work begins.
			Tabviewapp.tabHost.setCurrentTab(0);

			super.onPreExecute();		
		}
		protected void onPostExecute(Void result) {
			// Produces a two-line summary from the a_ fields: code and title on the first line,
			// city and country on the second.
			Airport.airport.setText(a_code+ ": " + a_title + ",\n" + a_city + ", " + a_country);
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				loadairportData();
			} catch (Exception e) {
				e.printStackTrace();
				// A cancelled task skips onPostExecute, so a failed load is not shown as the airport.
				cancel(false);
			}
			return null;
		}

		
		
	}
	 
 /**
  * Fetches the provider record and rebuilds the action list from it. Flights get up to 7 rows and
  * hotels or cars up to 4, all within the 12 slots allocated.
  */
 private class AsyncLoadLoadApdetailArrays extends AsyncTask<String, Void, JSONArray> {

		@Override
	    protected JSONArray doInBackground(String... params) {
	    	JSONArray details = null;
	    	try {
	    		// Any failure is swallowed and null is returned. onPostExecute then skips both
	    		// branches and shows an empty list.
	    		details = getDetailsApi();
			} catch (Exception e) {}
	        return details;
	    }

	    @Override
	    protected void onPostExecute(JSONArray result) {
	    	// New arrays are allocated on every run, so rows from an earlier build never carry
	    	// over.
	    	int count=0;
			apdetailName=new String[12];
			apdetailUrls=new String[12];
			apdetailRes=new String[12];
			isDtop=new boolean[12];

			try {
				// The phone number is set before the branch. A null result or missing key is only
				// logged, and the phone view keeps its layout text.
				phoneno.setText(result.getJSONObject(0).getString("s_phone"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	if(getIntent().getStringExtra("from_type").equalsIgnoreCase("fl")&&result!=null)
			{
				try {
					
					// Each pair prefers the mobile key. When it is empty, the fallback key is used
					// with isDtop true. When both are empty the row is left out and count does not
					// grow.
					if(!results.getJSONObject(0).getString("mobile_checkin").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("mobile_checkin");
						apdetailName[count]=getString(R.string.check_in);
						apdetailRes[count]="icon_mobcheckin";
						isDtop[count]=false;
						count++;
					}else if(!results.getJSONObject(0).getString("s_web_checkin_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("s_web_checkin_url");
						apdetailName[count]=getString(R.string.check_in);
						apdetailRes[count]="icon_mobcheckin";
						isDtop[count]=true;
						count++;
					}
					
					if(!results.getJSONObject(0).getString("s_mobile_flight_status_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("s_mobile_flight_status_url");
						apdetailName[count]=getString(R.string.flight_status);
						apdetailRes[count]="icon_flightstatus";
						isDtop[count]=false;
						count++;
					}else if(!results.getJSONObject(0).getString("s_flight_status_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("s_flight_status_url");
						apdetailName[count]=getString(R.string.flight_status);
						apdetailRes[count]="icon_flightstatus";						
						isDtop[count]=true;
						count++;
					}
					
					// Share and boarding-pass rows are always added for flights, so a flight list
					// has at least these 2 rows.
					apdetailUrls[count]="w";
					apdetailName[count]=getString(R.string.share_my_flight);
					apdetailRes[count]="icon_email";						
					isDtop[count]=false;
					count++;
					
					if(!results.getJSONObject(0).getString("s_mobile_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("s_mobile_url");
						apdetailName[count]=getString(R.string.mobile_site);
						apdetailRes[count]="icon_mob_site";
						isDtop[count]=false;
						count++;
					}else if(!results.getJSONObject(0).getString("s_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("s_url");
						apdetailName[count]=getString(R.string.launch_site);
						apdetailRes[count]="icon_mob_site";
						isDtop[count]=true;
						count++;
					}
					
					if(!results.getJSONObject(0).getString("mobile_reward_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("mobile_reward_url");
						apdetailName[count]=getString(R.string.frequent_flyer);
						apdetailRes[count]="icon_fflyer";						
						isDtop[count]=false;
						count++;
					}
					else if(!results.getJSONObject(0).getString("frequent_flyer_program").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("frequent_flyer_program");
						apdetailName[count]=getString(R.string.frequent_flyer);
						apdetailRes[count]="icon_fflyer";						
						isDtop[count]=true;
						count++;
					}
					
					apdetailUrls[count]="w";
					apdetailName[count]=getString(R.string.boarding_pass);
					apdetailRes[count]="icon_camera";						
					isDtop[count]=false;
					count++;
					
					
					// The wifi row has no mobile alternative and is always marked isDtop.
					if(!results.getJSONObject(0).getString("wifi").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("wifi");
						apdetailName[count]=getString(R.string.wifi);
						apdetailRes[count]="icon_wifi";						
						isDtop[count]=true;
						count++;
					}
					
									
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Tracking and update rows appear for any flight whose lookup returned an array,
				// even when row building stopped early.
				layout_flighttrack.setVisibility(View.VISIBLE);
				layout_update.setVisibility(View.VISIBLE);
			
			}else if(result!=null)
	    	{
				try{
				
					apdetailUrls[count]="w";
					apdetailName[count]=getString(R.string.email);
					apdetailRes[count]="icon_email";						
					isDtop[count]=false;
					count++;
					
					if(!results.getJSONObject(0).getString("s_mobile_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("s_mobile_url");
						apdetailName[count]=getString(R.string.launch_site);
						apdetailRes[count]="icon_mob_site";
						isDtop[count]=false;
						count++;
					}else if(!results.getJSONObject(0).getString("s_url").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("s_url");
						apdetailName[count]=getString(R.string.launch_site);
						apdetailRes[count]="icon_mob_site";
						isDtop[count]=true;
						count++;
					}
					
					if(getIntent().getStringExtra("from_type").equalsIgnoreCase("ca"))
	        		{
					
						// For cars, mobile_rewards is preferred over reward_program, following the
						// same mobile-then-fallback rule as the other pairs.
						if(!results.getJSONObject(0).getString("mobile_rewards").equalsIgnoreCase(""))
						{
							apdetailUrls[count]=results.getJSONObject(0).getString("mobile_rewards");
							apdetailName[count]=getString(R.string.reward_program);
							apdetailRes[count]="icon_fflyer";						
							isDtop[count]=false;
							count++;
						}
						else if(!results.getJSONObject(0).getString("reward_program").equalsIgnoreCase(""))
						{
							apdetailUrls[count]=results.getJSONObject(0).getString("reward_program");
							apdetailName[count]=getString(R.string.reward_program);
							apdetailRes[count]="icon_fflyer";						
							isDtop[count]=true;
							count++;
						}
					
					}else{
			
					if(!results.getJSONObject(0).getString("mobile_rewards").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("mobile_rewards");
						apdetailName[count]=getString(R.string.reward_program);
						apdetailRes[count]="icon_fflyer";						
						isDtop[count]=false;
						count++;
					}
					else if(!results.getJSONObject(0).getString("reward_program").equalsIgnoreCase(""))
					{
						apdetailUrls[count]=results.getJSONObject(0).getString("reward_program");
						apdetailName[count]=getString(R.string.reward_program);
						apdetailRes[count]="icon_fflyer";						
						isDtop[count]=true;
						count++;
					}
					}					
					
					// The photo row is always appended last unless an earlier key was missing, in
					// which case the catch skips it.
					apdetailUrls[count]="w";
					apdetailName[count]=getString(R.string.photo_of_reservation);
					apdetailRes[count]="icon_camera";						
					isDtop[count]=false;
					count++;
					
				}catch(Exception e)
				{
					
				}
	    	}
	    	
			
			

			
			// The application object keeps the arrays so onListItemClick can resolve a tapped
			// position after this task ends.
			application.setAirportdetailNames(apdetailName);
			application.setAirportdetailUrls(apdetailUrls);
			application.setApdetailRes(apdetailRes);
			application.setIsDtop(isDtop);
			
			// Only the first count labels reach the adapter. With a null result, count is 0 and
			// the list is empty.
			String temps[] = new String[count];
            for(int i=0;i<temps.length;i++){
            	temps[i] = application.getAirportdetailNames()[i];
            }          
			progressBar1.setVisibility(View.GONE);
        	setListAdapter(new AirportDetailAdapter(MyTripsDetails.this, temps));
	    	
	    	super.onPostExecute(result);
	    }
	    	
    	
    }
   /**
    * Downloads the favicon from urls[0] on a worker thread. On any error, null is returned.
    */
   private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        
        @Override
        protected Bitmap doInBackground(String... urls) {
            final String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                final InputStream in = new java.net.URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap clears the image view, so a failed download leaves no icon.
            favicon.setImageBitmap(result);
        }
    }
   
   /**
    * Takes a View so it can serve as a click handler. It forwards the trip's original extras, not
    * the displayed text, to the notification screen with request code 2.
    */
   public void upDate(View v)
   {
	   Intent intent = new Intent(this, MyTripsNotification.class);
	   intent.putExtra("from_type", "Fl");
	   intent.putExtra("_id", getIntent().getStringExtra("_id"));
	   intent.putExtra("title", getIntent().getStringExtra("title"));
	   intent.putExtra("s_code", getIntent().getStringExtra("s_code"));
	   intent.putExtra("date", getIntent().getStringExtra("date"));
	   intent.putExtra("flight_no", getIntent().getStringExtra("flight_no"));
	   intent.putExtra("from_ap_code", getIntent().getStringExtra("from_ap_code"));
	   intent.putExtra("from_ap_name", getIntent().getStringExtra("from_ap_name"));
	   
	   intent.putExtra("to_ap_code", getIntent().getStringExtra("to_ap_code"));
	   intent.putExtra("to_ap_name", getIntent().getStringExtra("to_ap_name"));
	   intent.putExtra("dep_time", getIntent().getStringExtra("dep_time"));
	   intent.putExtra("arr_time", getIntent().getStringExtra("arr_time"));
	   intent.putExtra("record_no", getIntent().getStringExtra("record_no"));
	   intent.putExtra("icao", getIntent().getStringExtra("icao"));
	   
	   intent.putExtra("org_lat", getIntent().getStringExtra("org_lat"));
	   intent.putExtra("org_lon", getIntent().getStringExtra("org_lon"));
	   intent.putExtra("dest_lat", getIntent().getStringExtra("dest_lat"));
	   intent.putExtra("dest_lon", getIntent().getStringExtra("dest_lon"));
	   intent.putExtra("org_gmt_diff", getIntent().getStringExtra("org_gmt_diff"));
	   intent.putExtra("dest_gmt_diff", getIntent().getStringExtra("dest_gmt_diff"));
	   intent.putExtra("dep_date", getIntent().getStringExtra("dep_date"));
	   intent.putExtra("arr_date", getIntent().getStringExtra("arr_date"));
	   intent.putExtra("org_ap_name", getIntent().getStringExtra("org_ap_name"));
	   intent.putExtra("dest_ap_name", getIntent().getStringExtra("dest_ap_name"));
	   
 
	   // A reply with result code 2 updates the displayed times in onActivityResult.
	   startActivityForResult(intent, 2);
   }
    /**
     * Picks a location provider and registers mlocListener. When neither provider is enabled, it
     * offers the system location settings and requests no updates.
     */
    private	void getLocation(){
		
    	mlocListener = new LocationBasedService();
		String provider = null;
		// The network provider is preferred, and GPS is used only when the network provider is
		// off.
		if ( lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
		{
			provider = LocationManager.NETWORK_PROVIDER;

		}else
		{
			Toast.makeText(this, "GPS not available", Toast.LENGTH_LONG).show();
			if ( lm.isProviderEnabled(
					LocationManager.GPS_PROVIDER ))
			{
				provider = LocationManager.GPS_PROVIDER;

			} else
			{

				new AlertDialog.Builder(this)
				.setMessage(R.string.can_t_determine_location)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
							Intent viewIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(viewIntent);
						}
				})
				.setNegativeButton(R.string.no,  new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
				}).show();
			}
		}
		if(provider!= null){
			// Updates arrive at most every 1000 ms, and only after moving at least 100 m.
			lm.requestLocationUpdates( provider, 1000, 100, mlocListener);
		}
	}
    /**
     * Every fix is stored in myLoc. While online, each fix starts a new pair of direction lookups.
     */
    private class LocationBasedService implements LocationListener {

		public void onLocationChanged(Location location) {
			// Called when a new location is found.
			myLoc = location;
			// Offline fixes still update myLoc, but directions are not recalculated.
			if(isOnline())
			{
				takeNearestAirport();
			}
					
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	  }
    /**
     * Runs both direction lookups in parallel. They may finish in either order, and
     * setDirectionsLayout waits until both flags are set.
     */
    private void takeNearestAirport()
	{
		Void[] params=null;
		new AsyncGetDirectionToOrg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		new AsyncGetDirectionToDest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		
	}

	
    /**
     * Finds a route from the current fix to the origin airport. The result arrives through the org
     * fields, not the return value.
     */
    private class AsyncGetDirectionToOrg extends AsyncTask<Void, Void, Void> {
    	private String urlstr;
		@Override
	    protected Void doInBackground(Void... params) {
			try {
				getDirections(urlstr,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			
		}
		
	    @Override
	    protected void onPreExecute() {
	    	// onPreExecute runs on the UI thread, so myLoc is read once here and the worker thread
	    	// only uses the finished URL.
	    	urlstr = "http://maps.googleapis.com/maps/api/directions/json?" +
					"origin="+myLoc.getLatitude()+","+myLoc.getLongitude()+"&" +
					"destination="+getIntent().getStringExtra("org_lat")+","+getIntent().getStringExtra("org_lon")+"&" +
					"sensor=false";
	       
	    	super.onPreExecute();
	    }
	    @Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// The flag is set even when getDirections threw. orgValue may then still be null,
	    	// which setDirectionsLayout checks.
	    	orgValueSet = true;
			setDirectionsLayout();

	    }
    }	
    /**
     * Same as the origin task but toward the destination airport, writing the dest fields. Its
     * String result is not read.
     */
    private class AsyncGetDirectionToDest extends AsyncTask<Void, Void, String> {
    	private String urlstr;
		@Override
	    protected String doInBackground(Void... params) {
			try {
				return getDirections(urlstr,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
			
		}
		
	    @Override
	    protected void onPreExecute() {
	    	urlstr = "http://maps.googleapis.com/maps/api/directions/json?" +
					"origin="+myLoc.getLatitude()+","+myLoc.getLongitude()+"&" +
					"destination="+getIntent().getStringExtra("dest_lat")+","+getIntent().getStringExtra("dest_lon")+"&" +
					"sensor=false";
	       
	    	super.onPreExecute();
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
			destValueSet = true;
			setDirectionsLayout();
	    }
    }
    
   
    /**
     * Downloads a directions response and stores distance and duration in the org fields when
     * direction2org is true, and in the dest fields otherwise. It returns "notNull" on success and
     * null when status is not OK.
     */
    private String getDirections(String urlstr,boolean direction2org) throws Exception {

		URL updateURL = new URL(urlstr);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);

		int current = 0;
		while((current = bis.read()) != -1){
			baf.append((byte)current);
		}

		String html = new String(baf.toByteArray());
		JSONObject jObject = new JSONObject(html);	
		// Any status other than OK, such as no route found, takes the sentinel branch instead of
		// reading routes.
		if(!jObject.getString("status").equalsIgnoreCase("OK"))
		{
			// No route: store huge distances so this airport is never chosen as the nearer one
			if(direction2org){
				orgDistStr="99999999999";
				orgValue="999999999999999999999999";
				orgDurStr="999999999999";
			}else{
				destDistStr="999999999999";
				destValue = "999999999999999999999999999";
				destDurStr="999999999999";
			}
			return null;
		}else
		{
			// Only the first route's first leg is read, giving the whole trip when the request has
			// no waypoints.
			JSONArray jsArr = new JSONArray(jObject.getString("routes"));
			JSONObject jObject1 = new JSONObject(jsArr.getString(0));
			JSONArray legsArr = new JSONArray(jObject1.getString("legs"));
			JSONObject legsObj = new JSONObject(legsArr.getString(0));
			JSONObject legsDist = new JSONObject(legsObj.getString("distance"));
			JSONObject legsDur = new JSONObject(legsObj.getString("duration"));
			if(direction2org){
				orgDistStr=legsDist.getString("text");
				// The directions service reports this value in metres, and setDirectionsLayout
				// compares it with 300000.
				orgValue=legsDist.getString("value");
				orgDurStr=legsDur.getString("text");
				
			}else{
				destDistStr=legsDist.getString("text");
				destValue = legsDist.getString("value");
				destDurStr=legsDur.getString("text");
			}
			
			return "notNull";
		}
	}
    
	// Once both distances are known, picks the nearer airport and shows directions if it is under 300 km away
	private void setDirectionsLayout()
	{
		// No decision is made until both lookups have finished at least once. Later fixes then
		// update whichever value finishes next.
		if(orgValueSet& destValueSet)
		{
			double distance;
			// A value stays null when its lookup failed before writing anything, and in that case
			// the row's visibility is left unchanged.
			if(orgValue!=null&&destValue!=null){
			// Ties go to the origin. For example, orgValue "12000" against destValue "450000"
			// gives navDestOrg true, distance 12000, and a visible row.
			if(Double.parseDouble(orgValue) <= Double.parseDouble(destValue))
			{
				navDestOrg=true;				
				distance = Double.parseDouble(orgValue);
			}
			else 
			{
				navDestOrg=false;
				distance = Double.parseDouble(destValue);
			}
			// If both lookups failed, the origin sentinel (24 nines) is smaller than the
			// destination one (27 nines), so the origin is picked but its distance keeps the row
			// hidden.
			if(distance < 300000.0 )
			{
			   layout_direction.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_direction.setVisibility(View.GONE);
			}
			}
		}	
				

	}
	/**
	 * Opens turn-by-turn directions from the current fix to the airport chosen by
	 * setDirectionsLayout. The directions row only becomes visible after both lookups ran, which
	 * needs a fix, so myLoc is set whenever the row can be tapped.
	 */
	public void Directions(View v){
		Intent intent = new Intent(this, MyTripsDirections.class);
		intent.putExtra("myLoc_lat", myLoc.getLatitude());
		intent.putExtra("myLoc_lon", myLoc.getLongitude());
		if(navDestOrg)
		{
		intent.putExtra("NavDest_lat", getIntent().getStringExtra("org_lat"));
		intent.putExtra("NavDest_lon", getIntent().getStringExtra("org_lon"));
		intent.putExtra("NavDest_name",getIntent().getStringExtra("from_ap_name"));
		intent.putExtra("NavDest_code",getIntent().getStringExtra("from_ap_code"));
		intent.putExtra("distStr", orgDistStr);
		intent.putExtra("durStr", orgDurStr);
		}
		else 
		{
			intent.putExtra("NavDest_lat", getIntent().getStringExtra("dest_lat"));
			intent.putExtra("NavDest_lon", getIntent().getStringExtra("dest_lon"));
			intent.putExtra("NavDest_name",getIntent().getStringExtra("to_ap_name"));
			intent.putExtra("NavDest_code",getIntent().getStringExtra("to_ap_code"));
			intent.putExtra("distStr", destDistStr);
			intent.putExtra("durStr", destDurStr);
		}	
		startActivity(intent);
			
	}
    

	}
