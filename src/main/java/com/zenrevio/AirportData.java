/*
 * Shows statistics for one airport, fetched as JSON for the code passed in the intent on a
 * background task. onCreate binds the views, builds the URL and starts AsyncLoad. onPostExecute
 * reveals the basic sections, plus rank, on-time, delay and cancellation sections only when the
 * country extra is 1, then calls bindViewValues to fill them from the first array element. A
 * failed load closes the activity.
 */
package com.zenrevio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirportData extends Activity {
	private TextView title;
	private TextView pasengers;
	private TextView rank;
	private TextView top_destinations;
	private TextView major_airlines;
	private TextView ontime_arr;
	private TextView ontime_dep;
	private TextView delay_arr;
	private TextView delay_dep;
	private TextView cancelation;
	private TextView footnote;
	private TextView avg_delay;
	private View avg_delay_line;
	private TextView ontime;
	private View ontime_line;
	private TextView maj_airline_txt;
	private View maj_airline_line;
	private TextView top_dest;
	private View top_dest_line;
	private ProgressBar progressBar1;
	private RelativeLayout passenger_layout;
	private RelativeLayout rank_layout;
	private RelativeLayout top_dest_layout;
	private RelativeLayout major_airline_layout;
	private RelativeLayout ontime_arr_layout;
	private RelativeLayout ontime_dep_layout;
	private RelativeLayout delay_arr_layout;
	private RelativeLayout delay_dep_layout;
	private RelativeLayout cancelations_layout;
	private ImageView wifi_icon;
	/**
	 * Built in onCreate and read by getAirportData on the worker thread.
	 */
	private String urlstr;
	private JSONArray results;
	private Button back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_data);
		
		title = (TextView)findViewById(R.id.titlead);
		pasengers = (TextView)findViewById(R.id.pasengers);
		rank = (TextView)findViewById(R.id.rank);
		top_destinations = (TextView)findViewById(R.id.top_destinations);
		major_airlines = (TextView)findViewById(R.id.major_airlines);
		ontime_arr = (TextView)findViewById(R.id.ontime_arr);
		ontime_dep = (TextView)findViewById(R.id.ontime_dep);
		delay_arr = (TextView)findViewById(R.id.delay_arr);
		delay_dep = (TextView)findViewById(R.id.delay_dep);
		cancelation = (TextView)findViewById(R.id.cancelation);
		footnote = (TextView)findViewById(R.id.footnote);
		avg_delay = (TextView)findViewById(R.id.avg_delay);
		avg_delay_line = findViewById(R.id.avg_delay_line);
		ontime = (TextView)findViewById(R.id.ontime);
		ontime_line = findViewById(R.id.ontime_line);
		maj_airline_txt = (TextView)findViewById(R.id.maj_airline_txt);
		maj_airline_line = findViewById(R.id.maj_airline_line);
		top_dest = (TextView)findViewById(R.id.top_dest);
		top_dest_line = findViewById(R.id.top_dest_line);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		passenger_layout = (RelativeLayout)findViewById(R.id.passenger_layout);
		rank_layout = (RelativeLayout)findViewById(R.id.rank_layout);
		top_dest_layout = (RelativeLayout)findViewById(R.id.top_dest_layout);
		major_airline_layout = (RelativeLayout)findViewById(R.id.major_airline_layout);
		ontime_arr_layout = (RelativeLayout)findViewById(R.id.ontime_arr_layout);
		ontime_dep_layout = (RelativeLayout)findViewById(R.id.ontime_dep_layout);
		delay_arr_layout = (RelativeLayout)findViewById(R.id.delay_arr_layout);
		delay_dep_layout = (RelativeLayout)findViewById(R.id.delay_dep_layout);
		cancelations_layout = (RelativeLayout)findViewById(R.id.cancelations_layout);
		wifi_icon = (ImageView)findViewById(R.id.wifi_icon);
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AirportData.this.finish();
			}
		});
		
		// A missing code extra is concatenated as the text "null".
		urlstr = "http://www.flyinfo.example/rpc/getairportdata.php?code="+ getIntent().getStringExtra("code");
		new AsyncLoad().execute();
		
	}
	
	/**
	 * Reads the response byte by byte, decodes it with the platform charset, wraps the bare array
	 * in an object to parse it, and stores the result in results. Any network or JSON error
	 * propagates to AsyncLoad.
	 */
	public JSONArray getAirportData() throws Exception {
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
		String html = new String(baf.toByteArray());
		// The server returns a bare array; wrap it in an object to parse it
		String jString = " {\"menuitem\":";
		jString+=html;
		jString+="}";
		results = new JSONObject(jString).getJSONArray("menuitem");
		
		return results;
	}
	
	/**
	 * Uses only element 0. Each getString or getInt throws at the first missing key, so later
	 * views keep their layout text. Passengers are grouped for the default locale, e.g. 1234567
	 * becomes "1,234,567" in English.
	 */
	public void bindViewValues(JSONArray jsonarray) throws JSONException {
		title.setText(jsonarray.getJSONObject(0).getString("s_title"));
		pasengers.setText(NumberFormat.getInstance().format(jsonarray.getJSONObject(0).getInt("s_passengers")));
		top_destinations.setText(jsonarray.getJSONObject(0).getString("s_top_destinations"));
		major_airlines.setText(jsonarray.getJSONObject(0).getString("s_major_carriers"));
		ontime_arr.setText(jsonarray.getJSONObject(0).getString("s_on_time_arrival") + " %");
		ontime_dep.setText(jsonarray.getJSONObject(0).getString("s_on_time_departure") + " %");
		delay_arr.setText(jsonarray.getJSONObject(0).getString("s_arrival_delay") + " min");
		delay_dep.setText(jsonarray.getJSONObject(0).getString("s_departure_delay") + " min");
		
		// An airport without statistics may send an empty value, shown as 0
		float cancel = (float)jsonarray.getJSONObject(0).optDouble("s_cancellations", 0);
		// An asterisk is appended to the rank.
		rank.setText(jsonarray.getJSONObject(0).getString("s_rank") + "*");
		
		// getString throws if wifi is absent, which leaves the icon and the cancellation text
		// unset.
		String wifi = jsonarray.getJSONObject(0).getString("wifi");
		
		// "1" selects the free icon and "2" the paid icon; any other value clears the background
		// with resource 0.
		if(wifi.equalsIgnoreCase("1")) {
			wifi_icon.setBackgroundResource(R.drawable.wifi_free);
		} else if(wifi.equalsIgnoreCase("2")) {
			wifi_icon.setBackgroundResource(R.drawable.wifi_paid);
		} else {
			wifi_icon.setBackgroundResource(0);
		}
		
		// The raw value is divided by 100 before display, e.g. 250 becomes 2.5, shown as "2.5 %".
		cancel = cancel / 100;
		cancelation.setText(String.valueOf(cancel) + " %");
		
	}
	
	/**
	 * Runs getAirportData off the UI thread and turns any exception into null.
	 */
	private class AsyncLoad extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			try {
				return getAirportData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			
			// The progress bar is hidden only on success; a null result skips straight to
			// finish().
			if(result != null) {
				progressBar1.setVisibility(View.GONE);
				passenger_layout.setVisibility(View.VISIBLE);
				top_dest_layout.setVisibility(View.VISIBLE);
				major_airline_layout.setVisibility(View.VISIBLE);
				maj_airline_txt.setVisibility(View.VISIBLE);
				maj_airline_line.setVisibility(View.VISIBLE);
				top_dest.setVisibility(View.VISIBLE);
				top_dest_line.setVisibility(View.VISIBLE);
				
				// The extra defaults to 0, so only an explicit 1 reveals the rank, on-time, delay,
				// cancellation and footnote sections.
				if(getIntent().getIntExtra("country", 0) == 1) {
					rank_layout.setVisibility(View.VISIBLE);
					ontime.setVisibility(View.VISIBLE);
					ontime_line.setVisibility(View.VISIBLE);
					ontime_arr_layout.setVisibility(View.VISIBLE);
					ontime_dep_layout.setVisibility(View.VISIBLE);
					avg_delay.setVisibility(View.VISIBLE);
					avg_delay_line.setVisibility(View.VISIBLE);
					delay_dep_layout.setVisibility(View.VISIBLE);
					delay_arr_layout.setVisibility(View.VISIBLE);
					cancelations_layout.setVisibility(View.VISIBLE);
					footnote.setVisibility(View.VISIBLE);
				}
				
				// Sections are made visible before binding, so a JSON error mid-bind leaves
				// visible rows partly filled.
				try {
					bindViewValues(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			} else {
				AirportData.this.finish();
			}
			
		}
		
	}

}
