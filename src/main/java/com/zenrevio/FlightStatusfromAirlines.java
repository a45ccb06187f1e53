/*
 * Lists the airlines serving the airport given in the launching intent's "code" extra and opens
 * the chosen airline's flight-status page in the Webview activity. onCreate applies the saved
 * language to the resources, builds the request URL and starts AsyncLoadAirlines. Its background
 * step calls getAirlines, which reads the whole response, parses it, stores the array in results
 * and returns it. onPostExecute hides the progress bar and then either installs a JSONAdapter over
 * that array or shows the no-network dialog. List rows only exist after a successful load, so
 * results is already set when onListItemClick reads it by position.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class FlightStatusfromAirlines extends ListActivity {
	/**
	 * Built once in onCreate and read later by getAirlines on the background thread.
	 */
	private String jsonurlstr;
	/**
	 * One Intent is reused for every row tap, and its "title" and "url" extras are overwritten on
	 * each click.
	 */
	private Intent intent;
	/**
	 * Holds the same array the adapter shows, so a list position indexes it directly.
	 */
	private JSONArray results;
	private ProgressBar progressBar1;
	private Button back;
	private ImageView backi;
	private SharedPreferences myPrefs;
	/**
	 * Shared by every getView call and reassigned for each row; it only ever holds the holder of
	 * the row being bound.
	 */
	private ViewHolder holder = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);		
		Resources res = getResources();
    	DisplayMetrics dm = res.getDisplayMetrics();
    	android.content.res.Configuration conf = res.getConfiguration();
    	// The saved language code is lower-cased, with "en" as the default. It is applied before
    	// setContentView so the layout's strings resolve in that language.
    	conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
    	res.updateConfiguration(conf, dm);
		setContentView(R.layout.airlines);
		back = (Button) findViewById(R.id.back);
		backi = (ImageView) findViewById(R.id.backi);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		intent = new Intent().setClass(FlightStatusfromAirlines.this, Webview.class);
		// The "ml" parameter gets the saved language code as stored, without the lower-casing used
		// for the locale.
		jsonurlstr = "http://www.app-host.example/rpc/getairlines.php?airport=" + getIntent().getStringExtra("code")+"&ml="+myPrefs.getString("default_language_code", "en")+"&device=android";
		System.out.println(" js o " + jsonurlstr);
		// The fetch runs off the main thread, and the progress bar stays visible until
		// onPostExecute.
		new AsyncLoadAirlines().execute();
	}
	
	private class AsyncLoadAirlines extends AsyncTask<String, Void, JSONArray> {	
		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray jArray = null;			
			try {
				// Any failure here, whether I/O, URL or JSON parsing, is swallowed and becomes a
				// null result.
				jArray = getAirlines();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jArray;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);		
			progressBar1.setVisibility(View.GONE);
			// Null covers every fetch or parse failure, not only a lost connection. An empty array
			// still gets an adapter, with zero rows.
			if(result != null) {
				setListAdapter(new JSONAdapter(FlightStatusfromAirlines.this, result));
			} else {
				noNetwork();						
			}
		}				
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The title is the fixed airlines string, not the airline's name.
		intent.putExtra("title", getString(R.string.airlines));
		try {
			// The mobile status URL is used unless it is the empty string; otherwise
			// s_flight_status_url is used. With org.json, a missing key throws JSONException,
			// which lands in the catch below.
			if(!results.getJSONObject(position).getString("s_mobile_flight_status_url").equalsIgnoreCase("")) {
				intent.putExtra("url", results.getJSONObject(position).getString("s_mobile_flight_status_url"));
			} else {
				intent.putExtra("url", results.getJSONObject(position).getString("s_flight_status_url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// no status page for this airline: the last one's is not opened in its place
			return;
		}
		startActivity(intent);
	}
	
	private JSONArray getAirlines() throws Exception {
		JSONArray jArray = null;       
        URL updateURL = new URL(jsonurlstr);
        URLConnection conn = updateURL.openConnection();
        InputStream is = conn.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        // 50 is only the starting capacity; the buffer grows as bytes are appended.
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int current = 0;
        try {
                // Bytes are read one at a time through the buffered stream until read returns -1
                // at end of stream.
                while((current = bis.read()) != -1){
                        baf.append((byte)current);
                }
        } finally {
                bis.close();
        }
        // The bytes are decoded with the platform's default charset.
        String html = new String(baf.toByteArray());
        // The response is a bare array; wrap it in an object to parse it
        String jString = " {\"menuitem\":";
        jString += html;
        jString += "}";
        // For example, a response of [{"s_airline_name":"A"}] becomes
        // {"menuitem":[{"s_airline_name":"A"}]}. A response that is not an array makes
        // getJSONArray throw.
        JSONObject orig = new JSONObject(jString);
        results = orig.getJSONArray("menuitem");
        jArray = orig.getJSONArray("menuitem");
        return jArray;
	}
	
	private void noNetwork() {
		AlertDialog.Builder noNet = new AlertDialog.Builder(FlightStatusfromAirlines.this);
		noNet.setTitle(R.string.network_not_available);
		noNet.setIcon(R.drawable.alert_dialog_icon);
		// OK only closes the dialog; the activity stays open with an empty list.
		noNet.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
			}
		});
		noNet.show();
	}
	
	/**
	 * The adapter reads rows straight from the JSON array: getView shows s_airline_name, while
	 * getItem returns s_title.
	 */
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
    		// If the array is null or length fails, the count stays 0 and the list shows no rows.
    		int countj = 0;
			try {
				countj = jsonarray.length();
			} catch (Exception e) {}
			return countj;
    	}
    	
    	@Override
    	public Object getItem(int position) {
    		String item = null;
			try {
				// Returns null when the row has no s_title.
				item = jsonarray.getJSONObject(position).getString("s_title");
			} catch (JSONException e) {}
			return item;
    	}
    	
    	@Override
    	public long getItemId(int position) {
    		// A row's id is simply its position.
    		return position;
    	}
    	
    	@Override
    	public View getView(int position, View view, ViewGroup parent) {
    		// A null view means there is no recycled row, so one is inflated and its holder is
    		// stored in the tag for reuse.
    		if (view == null) {
    			view = activity.getLayoutInflater().inflate(R.layout.row_airport_hotel, parent, false); 
    			holder = new ViewHolder();
    			holder.name = (TextView) view.findViewById(R.id.names);  
    			holder.sub_cat = (TextView) view.findViewById(R.id.list_subheader);
    			view.setTag(holder);
    		} else {
    			holder = (ViewHolder) view.getTag();
    		}
    		
    		try {
    			holder.name.setText(jsonarray.getJSONObject(position).getString("s_airline_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}  
    		
    		// The subheader is hidden on every bind, including on recycled rows.
    		holder.sub_cat.setVisibility(View.GONE);
			return view;
    	}
	} 

	/**
	 * Caches a row's two text views so they are looked up only when the row is inflated.
	 */
	private class ViewHolder {
		public TextView name,sub_cat;
	}
}
