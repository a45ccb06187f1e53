/*
 * Shows the next flights between two airports whose codes and city names arrive as intent extras.
 * onCreate applies the saved language, sets the title and starts AsyncLoad. AsyncLoad builds the
 * request URL on the UI thread, then runs getFlights on a worker thread, which downloads the JSON
 * and fills five parallel per-flight arrays. onPostExecute hands the returned array to
 * JSONAdapter, which draws rows from both the JSON entries and those arrays. Tapping a row sends
 * that row's values to NextFlightDetails.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class NextFlightList extends ListActivity {
	private TextView title, flights, empty;
	private String urlstr;
	private ProgressBar progressBar;
	/**
	 * Parallel arrays with one slot per entry of the "flights" array, in the same order as the
	 * list rows; they are written on the worker thread and read by the adapter and click handler
	 * only after onPostExecute.
	 */
	private String codes[], fl_nos[], airline_name[], dep_time_arr[], arr_time_arr[];
	private SharedPreferences myPrefs;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is set before setContentView so the inflated layout and every later getString
		// use the saved language, defaulting to "en".
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);

		setContentView(R.layout.next_flight_list);
		title = (TextView) findViewById(R.id.title);
		flights=(TextView) findViewById(R.id.flights);
		empty=(TextView) findViewById(R.id.empty);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Builds e.g. "Paris", the localized R.string.to, then "Rome", with single spaces between
		// them.
		title.setText(getIntent().getStringExtra("from_city") + " "+getString(R.string.to)+" "+ getIntent().getStringExtra("to_city"));
		// urlstr is built in AsyncLoad.onPreExecute, on the UI thread, before getFlights reads
		// it.
		new AsyncLoad().execute();

	}

	public void Back(View v) {
		finish();
	}

	
	private JSONArray getFlights() throws Exception {

		URL updateURL = new URL(urlstr);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();

		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		String html = new String(baf.toByteArray());

		
		// A body that is not a JSON object, or one without "flights", or an entry missing any of
		// the five keys, throws out of this method, so doInBackground returns null.
		JSONObject rootObject = new JSONObject(html);

		JSONArray jArray = rootObject.getJSONArray("flights");

		codes = new String[jArray.length()];
		fl_nos = new String[jArray.length()];
		airline_name = new String[jArray.length()];
		dep_time_arr = new String[jArray.length()];
		arr_time_arr = new String[jArray.length()];

		for (int i = 0; i < jArray.length(); i++) {
			codes[i] = jArray.getJSONObject(i).getString("carrier");
			fl_nos[i] = jArray.getJSONObject(i).getString("flightno");
			airline_name[i] = jArray.getJSONObject(i).getString("airline_name");
			dep_time_arr[i] = jArray.getJSONObject(i).getString("dep_time");
			arr_time_arr[i] = jArray.getJSONObject(i).getString("arr_time");
			
			// Reduce "hh:mm:ss" times to "hh:mm"; malformed times are kept as received
			try {
				// Trace for "08:45:00": the first split gives ["08","45","00"], element 1 is "45",
				// so the stored time becomes "08:45"; a value without a colon fails at
				// timesplit[1] and is left as is.
				String timesplit[] = dep_time_arr[i].trim()
						.split("\\s*\\:\\s*", -1);
				String timesplitMnt[] = timesplit[1].trim().split(
						"\\s*\\:\\s*", -1);
				dep_time_arr[i] = timesplit[0] + ":" +timesplitMnt[0];

				timesplit = arr_time_arr[i].trim().split("\\s*\\:\\s*", -1);
				timesplitMnt = timesplit[1].trim().split("\\s*\\:\\s*", -1);
				arr_time_arr[i] = timesplit[0] + ":" +timesplitMnt[0];
			} catch (Exception e) {
			}

		

			
		}
		return jArray;
	}

	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent in=new Intent(NextFlightList.this, NextFlightDetails.class);
		// Position indexes the parallel arrays filled in getFlights.
		in.putExtra("code", codes[position]);
		in.putExtra("fl_no", fl_nos [position]);
		// The origin airport code from the "from" extra is sent under the key "airport".
		in.putExtra("airport",getIntent().getStringExtra("from"));
		in.putExtra("from_city",getIntent().getStringExtra("from_city"));
		in.putExtra("to_city",getIntent().getStringExtra("to_city"));
		in.putExtra("al_name", airline_name[position]);
		in.putExtra("dep_time", dep_time_arr[position]);
		in.putExtra("arr_time", arr_time_arr[position]);
		startActivity(in);
	}
	
	/**
	 * Holds a row's five views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		private TextView name, dep_time, arr_time, term, next_day;
	}

	
	
	private class AsyncLoad extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			urlstr = "http://www.flightinfo.example/ajax/nextflight/from/" + getIntent().getStringExtra("from")
			+ "/to/" + getIntent().getStringExtra("to")
			+ "/response/json";
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray jArray = null;
			try {
				// Any failure, network or parsing, is printed and yields null instead of an array.
				jArray = getFlights();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jArray;

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// The adapter is installed even for a null result so that getCount can show the empty
			// label; the count text is set only when there is data.
			setListAdapter(new JSONAdapter(NextFlightList.this, result));
			if (result != null) {
				flights.setText(result.length() + " "+getString(R.string.flights));
			}
		}

	}
	
	
	private class JSONAdapter extends BaseAdapter implements ListAdapter {

		private JSONArray result;
		private Context context;
		private ViewHolder holder = null;

		public JSONAdapter(Context context, JSONArray result) {
			super();
			this.result = result;
			this.context = context;

		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				// The empty label is hidden first and shown again only for zero entries or a null
				// result, where result.length() throws and the catch returns 0.
				empty.setVisibility(View.GONE);
				if (result.length() == 0) {
					empty.setVisibility(View.VISIBLE);
				}

				count = result.length();
			} catch (Exception e) {
				empty.setVisibility(View.VISIBLE);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the airline name at that position, not the JSON entry.
			return airline_name[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				view = inflater.inflate(R.layout.next_flight_list_item, parent,
						false);

				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.dep_time = (TextView) view.findViewById(R.id.dep_time);
				holder.arr_time = (TextView) view.findViewById(R.id.arr_time);
				holder.term = (TextView) view.findViewById(R.id.term);
				holder.next_day = (TextView) view.findViewById(R.id.next_day);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			try {
				
					
					// Combines the parsed airline name with the flight number read directly from
					// the JSON entry; terminal and extra_day are also read from JSON, not from the
					// parallel arrays.
					holder.name.setText(airline_name[position]+" "+result.getJSONObject(position).getString("flightno"));
					holder.dep_time.setText(dep_time_arr[position]);
					holder.arr_time.setText(arr_time_arr[position]);
					holder.term.setText(result.getJSONObject(position).getString("terminal"));
					// An extra_day of "0" hides the next-day marker; any other string shows it.
					if(result.getJSONObject(position).getString("extra_day").equalsIgnoreCase("0")){
						holder.next_day.setVisibility(View.GONE);
					}else{
						holder.next_day.setVisibility(View.VISIBLE);
					}
					
					
					
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

}
