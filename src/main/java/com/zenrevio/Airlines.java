/*
 * Lists airlines for an airport, or rental cars for a city when no airport extra is given, from a
 * JSON array fetched on a background task. onCreate applies the stored language before inflating
 * the layout, picks the request URL, shows a progress dialog and starts AsyncLoad. The loaded
 * array is stored in results and shown through JSONAdapter. A row tap builds a QuickAction popup
 * whose actions read phone and URL fields from that same array by row position. The web actions
 * check isOnline before opening Webview.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Airlines extends ListActivity{
	/**
	 * Dialog id passed to showDialog when a web action is tapped while offline.
	 */
	private final static int DIALOG_NO_NETWORK = 3;
	private Button back;
	private ImageView backi;
	private TextView title;
	private TextView emptyText;
	private ProgressBar progressBar1;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate before AsyncLoad starts and read by getAirlines on the worker thread.
	 */
	private String urlstr;
	/**
	 * Filled by getAirlines and read again by onListItemClick, so a list position indexes this
	 * array directly.
	 */
	private JSONArray results;
	/**
	 * Kept in a field so the action listeners built for the tapped row can dismiss the popup.
	 */
	private QuickAction qa;
	/**
	 * A null value switches the screen to rental cars, both for the URL and for the name field the
	 * adapter shows.
	 */
	private String airport;
	private SharedPreferences myPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The locale must be updated before setContentView so that the layout and later getString
		// calls use the stored language code, which defaults to "en".
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);
		
		setContentView(R.layout.airlines);
		
		title = (TextView)findViewById(R.id.title);
		emptyText = (TextView)findViewById(R.id.emptytext);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);

		
		backi = (ImageView)findViewById(R.id.backi);
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Airlines.this.finish();
			}
		});
		backi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Airlines.this.finish();
			}
		});
		
		// Stays up until onPostExecute dismisses it, whether or not the load succeeded.
		progressDialog = ProgressDialog.show(this, null, "Flyinfo.example");
		// getExtras() must return a bundle here, or this line throws.
		airport = getIntent().getExtras().getString("airport");
		if(airport != null) {
			title.setText(getString(R.string.airlines_list));
			urlstr = "http://www.flyinfo.example/rpc/getairlines.php?airport="+ airport +"&device=android";
		} else {
			title.setText(R.string.rental_cars_list);
			urlstr = "http://www.flyinfo.example/rpc/getcars.php?cityid="+ getIntent().getExtras().getString("cityid") +"&device=android";
		}
		
		new AsyncLoad().execute();
		
	}
	
	/**
	 * Reads the whole response byte by byte into a growable buffer that starts at 50 bytes, then
	 * parses it. It also stores the array in results as a side effect, which row taps depend on.
	 * Any network or JSON error propagates to AsyncLoad.
	 */
	private JSONArray getAirlines() throws Exception {
		URL updateURL = new URL(urlstr);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		try {
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		} finally {
			bis.close();
		}
		// Decodes with the platform default charset.
		String html = new String(baf.toByteArray());
		// The server returns a bare array; wrap it in an object to parse it
		String jString = " {\"menuitem\":";
		jString+=html;
		jString+="}";
		results = new JSONObject(jString).getJSONArray("menuitem");
		
		return results;
	}
	
	/**
	 * Runs getAirlines off the UI thread and turns any exception into a null result.
	 */
	private class AsyncLoad extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				return getAirlines();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			progressBar1.setVisibility(View.GONE);
			// A null result still reaches the adapter. There, getCount catches the
			// NullPointerException from length(), shows emptyText and reports 0 rows.
			setListAdapter(new JSONAdapter(Airlines.this, result));
		}

	}
	
	private class JSONAdapter extends BaseAdapter implements ListAdapter {
		private final Activity activity;
		private JSONArray jsonarray;
		
		private JSONAdapter(Activity activity, JSONArray jsonarray) {
			assert activity != null;
			this.activity = activity;
			this.jsonarray = jsonarray;
		}

		@Override
		public int getCount() {
			// As a side effect, each call sets emptyText's visibility, hiding it when the array
			// exists and showing it when reading the array fails.
			int count = 0;
			
			try {
				emptyText.setVisibility(View.INVISIBLE);
				count = jsonarray.length();
			} catch (Exception e) {
				emptyText.setVisibility(View.VISIBLE);
			}
			
			return count;
		}

		@Override
		public Object getItem(int position) {
			String item = null;
			try {
				// Returns null when the row has no s_title.
				item = jsonarray.getJSONObject(position).getString("s_title");
			} catch (JSONException e) {
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, which is why onListItemClick can use position to index
			// results.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
			// findViewById lookups.
			if (v == null) {
	            LayoutInflater vi = activity.getLayoutInflater();
	            v = vi.inflate(R.layout.customphone_list, parent, false);
	            holder = new ViewHolder();
	            holder.name = (TextView)v.findViewById(R.id.names);
	            holder.number = (TextView)v.findViewById(R.id.phonenumber);
				holder.image = (ImageView)v.findViewById(R.id.phoneicon);
	            v.setTag(holder);
	        }else {
	            holder = (ViewHolder)v.getTag();
			}
			
			try {
				// Airline rows show s_airline_name; rental car rows show s_title.
				if(airport != null) {
					holder.name.setText(jsonarray.getJSONObject(position).getString("s_airline_name"));
				} else {
					holder.name.setText(jsonarray.getJSONObject(position).getString("s_title"));
				}
				holder.number.setText(jsonarray.getJSONObject(position).getString("s_phone"));
				holder.image.setBackgroundResource(R.drawable.phoneicon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
						
			return v;
		}
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// A new popup is built on every tap, replacing qa. Items are added in this order: website
		// (if any), call, then flight status.
		qa = new QuickAction(v);
		ActionItem call = new ActionItem();
		
		call.setIcon(getResources().getDrawable(R.drawable.phone));
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					qa.dismiss();
					// The phone number is read from results when the action is clicked, not when
					// the popup is built.
					call(results.getJSONObject(position).getString("s_phone"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		try {
			// The website item is added only when s_url exists and Utils.isBlank rejects it. A
			// missing key throws JSONException and skips the item.
			if(!Utils.isBlank(results.getJSONObject(position).getString("s_url"))) {
				ActionItem launch = new ActionItem();
				launch.setIcon(getResources().getDrawable(R.drawable.safari));
				launch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(!isOnline()) {
							showDialog(DIALOG_NO_NETWORK);
						}else {
							Intent i = new Intent().setClass(Airlines.this, Webview.class);
							i.putExtra("title", getString(R.string.back));
							try {
								i.putExtra("url", results.getJSONObject(position).getString("s_url"));
							} catch (JSONException e) {
								e.printStackTrace();
							}					
							qa.dismiss();
							// Opens Webview with request code 1, passing a back-button title and
							// the row's URL.
							startActivityForResult(i, 1);
						}				
					}
				});
				qa.addActionItem(launch);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		qa.addActionItem(call);
		
		try {
			// A row field takes priority. If the value is blank, the else branch opens a fixed
			// flight status page instead. If the key is missing entirely, getString throws and
			// neither branch adds a flight status item.
			if(!Utils.isBlank(results.getJSONObject(position).getString("s_mobile_flight_status_url"))) {
				ActionItem flight_status = new ActionItem();
				flight_status.setIcon(getResources().getDrawable(R.drawable.flight_status));
				flight_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isOnline()) {
							showDialog(DIALOG_NO_NETWORK);
						}else {
							Intent i = new Intent().setClass(Airlines.this, Webview.class);
							i.putExtra("title", getString(R.string.back));						
							try {
								i.putExtra("url", results.getJSONObject(position).getString("s_mobile_flight_status_url"));
							} catch (JSONException e) {
								e.printStackTrace();
							}					
							qa.dismiss();
							startActivityForResult(i, 1);
						}

					}
				});
				qa.addActionItem(flight_status);
			} else {
				ActionItem flight_status = new ActionItem();
				flight_status.setIcon(getResources().getDrawable(R.drawable.flight_status));
				flight_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isOnline()) {
							showDialog(DIALOG_NO_NETWORK);
						}else {
							Intent i = new Intent().setClass(Airlines.this, Webview.class);
							i.putExtra("title", getString(R.string.back));						
							i.putExtra("url", "http://www.flightstats.com/go/Mobile/flightMenu.do");
							qa.dismiss();
							startActivityForResult(i, 1);
						}

					}
				});
				qa.addActionItem(flight_status);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Shown only after all items are added, so the popup includes every action built above.
		qa.show();	
	}
	
	public class ViewHolder{  
		public TextView name;  
		public TextView number;
		public ImageView image;
	}
	/**
	 * Shared by all getView calls and only meaningful during the current call.
	 */
	private ViewHolder holder = null; 
	
	/**
	 * stripSeparators drops formatting characters, e.g. "(555) 123-4567" becomes "5551234567".
	 * ACTION_CALL places the call directly instead of opening the dialer, and the exception when
	 * no activity handles it is swallowed.
	 */
	private void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+PhoneNumberUtils.stripSeparators(number) ));
			startActivity(callIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A null active network means no connection; connecting also counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
}
