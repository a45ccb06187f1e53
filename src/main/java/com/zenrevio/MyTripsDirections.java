/*
 * Shows road directions to a trip's airport. onCreate fills the header from the intent extras,
 * builds a Directions API request from the two positions, and starts the background task.
 * doInBackground reads the whole response and returns only the first leg of the first route, or
 * null on any failure. onPostExecute runs on the UI thread, replaces the distance and duration,
 * and lists the steps.
 */
package com.zenrevio;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

// road directions from the user's location to a trip's airport: distance, duration and the steps
public class MyTripsDirections extends Activity {
	private TextView dest, dist, dur;
	private ListView steps;
	/**
	 * The request url is built in onCreate and read by the background task.
	 */
	private String urlstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytrips_directions);
		dest = (TextView) findViewById(R.id.directions_dest);
		dist = (TextView) findViewById(R.id.directions_dist);
		dur = (TextView) findViewById(R.id.directions_dur);
		steps = (ListView) findViewById(R.id.directions_steps);

		// The header shows the airport's name followed by its code in brackets.
		dest.setText(getIntent().getStringExtra("NavDest_name") + " (" + getIntent().getStringExtra("NavDest_code") + ")");
		// The distance and duration passed in are shown until the fetched route replaces them.
		dist.setText(getIntent().getStringExtra("distStr"));
		dur.setText(getIntent().getStringExtra("durStr"));

		// myLoc comes as doubles, the airport as strings
		urlstr = "http://maps.googleapis.com/maps/api/directions/json?origin=" + getIntent().getDoubleExtra("myLoc_lat", 0) + ","
				+ getIntent().getDoubleExtra("myLoc_lon", 0) + "&destination=" + getIntent().getStringExtra("NavDest_lat") + ","
				+ getIntent().getStringExtra("NavDest_lon") + "&sensor=false";
		// The network read runs off the UI thread; the views are only touched in onPostExecute.
		new AsyncLoadDirections().execute();
	}

	// task to get the route; null when there is none
	private class AsyncLoadDirections extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				URLConnection conn = new URL(urlstr).openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// 100 is only the starting capacity; the buffer grows as the bytes are appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(100);
				int current;
				// The response is read one byte at a time through the buffered stream until the
				// end of the stream.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				JSONObject jObject = new JSONObject(new String(baf.toByteArray()));
				// A status other than OK, in any letter case, falls through to null; only the
				// first leg of the first route is used.
				if (jObject.getString("status").equalsIgnoreCase("OK"))
					return jObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
			} catch (Exception e) {
				// Network or JSON errors are printed and give null, which the UI reports as no
				// directions.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject leg) {
			super.onPostExecute(leg);
			// Without a leg, the distance and duration passed in stay on screen and only the toast
			// is added.
			if (leg == null) {
				Toast.makeText(MyTripsDirections.this, "Directions not available", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				dist.setText(leg.getJSONObject("distance").getString("text"));
				dur.setText(leg.getJSONObject("duration").getString("text"));
				JSONArray stepsArr = leg.getJSONArray("steps");
				ArrayList<String> list = new ArrayList<String>();
				// Each step shows its instruction with the HTML markup removed and its own
				// distance in brackets, for example "Turn left (0.5 km)".
				for (int i = 0; i < stepsArr.length(); i++) {
					JSONObject step = stepsArr.getJSONObject(i);
					list.add(Html.fromHtml(step.getString("html_instructions")).toString() + " ("
							+ step.getJSONObject("distance").getString("text") + ")");
				}
				steps.setAdapter(new ArrayAdapter<String>(MyTripsDirections.this, android.R.layout.simple_list_item_1, list));
			} catch (Exception e) {
				// A missing field stops the filling part way; views already set keep their new
				// values.
				e.printStackTrace();
			}
		}
	}
}
