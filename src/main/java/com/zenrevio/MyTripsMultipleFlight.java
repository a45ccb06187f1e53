/*
 * Shows a list of candidate flights from the application's shared JSON array. When one is tapped,
 * it copies that flight's airports, cities, coordinates, GMT offsets, dates and times into static
 * fields of MyTripsAddFlighs, writes the labels and times into that class's text views, and
 * dismisses MyTripsAddFlighs.muldialog. The adapter constructor stores the array in the outer
 * field result, which onListItemClick reads, so clicks depend on onCreate having built the adapter
 * first. Rows are inflated through the activity passed as MyTripsAddFlighs.addFlOb rather than
 * this one. Both row binding and the click handler turn 24-hour hour strings into 12-hour AM/PM
 * text by the same steps, and both write to the shared time fields.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvero.airport.R;

import org.json.JSONArray;
import org.json.JSONException;

/* multiple flight list */
public class MyTripsMultipleFlight extends ListActivity {

	/**
	 * Reassigned by getView for every row it binds, so it only holds the holder of the row bound
	 * most recently.
	 */
	private ViewHolder holder = null;
	/**
	 * Set by the MulFlightJSONAdapter constructor; onListItemClick indexes it by the clicked
	 * position.
	 */
	private JSONArray result;
	/**
	 * Written both by getView for each bound row and by onListItemClick, so they hold whichever
	 * values were read last.
	 */
	private String dep_hour, dep_mnt, arr_hour, arr_mnt;
	private RelativeLayout title;
	private TabviewApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectairline);
		// The selectairline layout carries a title bar that this screen hides.
		title = (RelativeLayout) findViewById(R.id.title);
		title.setVisibility(View.GONE);

		// get applications object
		application = (TabviewApplication) getApplication();
		// Adapter to display entries
		setListAdapter(new MulFlightJSONAdapter(MyTripsAddFlighs.addFlOb,
				application.getJsArray()));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		try {
			// Every value comes from the clicked row's JSON object. A missing key throws
			// JSONException, which skips the rest of this block, so later static fields keep
			// whatever they held before.
			MyTripsAddFlighs.from_ap_code = result.getJSONObject(position)
					.getString("originIATA");
			MyTripsAddFlighs.to_ap_code = result.getJSONObject(position)
					.getString("destinationIATA");
			MyTripsAddFlighs.from_ap_name = result.getJSONObject(position)
					.getString("originCity");
			MyTripsAddFlighs.to_ap_name = result.getJSONObject(position)
					.getString("destinationCity");

			// Joins the IATA code and the airport name with a colon, e.g. code "ABC" and name
			// "Central" give "ABC:Central".
			MyTripsAddFlighs.from = MyTripsAddFlighs.from_ap_code
					+ ":"
					+ result.getJSONObject(position).getString("originName");
			MyTripsAddFlighs.from_country = result.getJSONObject(position)
					.getString("originCountry");
	
			// City and country are joined by a bare comma with no space, e.g. "Paris,France".
			MyTripsAddFlighs.from_baki = result.getJSONObject(position)
					.getString("originCity")
					+ ","
					+ result.getJSONObject(position).getString("originCountry");
							
							
			MyTripsAddFlighs.to_ap_code = result.getJSONObject(position)
					.getString("destinationIATA");

			MyTripsAddFlighs.to = MyTripsAddFlighs.to_ap_code
					+ ":"
					+ result.getJSONObject(position)
							.getString("destinationName");
			MyTripsAddFlighs.to_country = result.getJSONObject(position)
					.getString("destinationCountry");

			MyTripsAddFlighs.to_baki = result.getJSONObject(position)
					.getString("destinationCity")
					+ ","
					+ result.getJSONObject(position)
							.getString("destinationCountry");
							
			// Coordinates and GMT offsets are stored as the raw strings from the JSON, with no
			// numeric parsing.
			MyTripsAddFlighs.orgLat = result.getJSONObject(position).getString("originLatitude");
			MyTripsAddFlighs.orgLong = result.getJSONObject(position).getString("originLongitude");
			MyTripsAddFlighs.destLat = result.getJSONObject(position).getString("destinationLatitude");
			MyTripsAddFlighs.destLong = result.getJSONObject(position).getString("destinationLongitude");
			MyTripsAddFlighs.orgGmtDiff = result.getJSONObject(position).getString("originGMTDiff");
			MyTripsAddFlighs.destGmtDiff = result.getJSONObject(position).getString("destinationGMTDiff");
			MyTripsAddFlighs.orgApName = result.getJSONObject(position).getString("originName");
			MyTripsAddFlighs.destApName = result.getJSONObject(position).getString("destinationName");
			MyTripsAddFlighs.depDate = result.getJSONObject(position).getString("depDate");
			MyTripsAddFlighs.arrDate = result.getJSONObject(position).getString("arrDate");
			

		} catch (final JSONException e) {
			e.printStackTrace();
		}

		// These views are set even if the block above failed part way, so they show whatever the
		// static fields hold at this point.
		MyTripsAddFlighs.from_ap.setText(MyTripsAddFlighs.from);
		MyTripsAddFlighs.from_ap_baki.setText(MyTripsAddFlighs.from_baki);
		MyTripsAddFlighs.to_ap.setText(MyTripsAddFlighs.to);
		MyTripsAddFlighs.to_ap_baki.setText(MyTripsAddFlighs.to_baki);

		try {
			// Read in a separate try block; if a key is missing, the remaining fields keep their
			// values from the last getView call.
			dep_hour = result.getJSONObject(position).getString("depTimeHour");
			dep_mnt = result.getJSONObject(position).getString("depTimeMin");
			arr_hour = result.getJSONObject(position).getString("arrTimeHour");
			arr_mnt = result.getJSONObject(position).getString("arrTimeMin");

		} catch (final JSONException e) {
			e.printStackTrace();
		}
		
		// the sort key the lookup's single match sets too
		MyTripsAddFlighs.addFlOb.time_sort = (dep_hour.length() < 2 ? "0" : "") + dep_hour + (dep_mnt.length() < 2 ? ":0" : ":") + dep_mnt;
		// SET THE VALUE FOR DEP AND ARR TIME
		int temp = Integer.parseInt(dep_hour);
		// Example for the 12-hour text: hour "15" with minutes "5" prints "3:5 PM", because
		// minutes are not padded here. Only time_sort above pads them, giving "15:05".
		String ampm = "AM";
		if (temp >= 12) {
			temp = temp - 12;
			ampm = "PM";
		}
		// Hours 0 and 12 both reduce to 0, so they are shown as 12: "0" becomes 12 AM and "12"
		// becomes 12 PM.
		if (temp == 0) {
			temp = 12;
		}
		MyTripsAddFlighs.dep_time.setText(temp + ":" + dep_mnt + " "
				+ ampm);

		temp = Integer.parseInt(arr_hour);
		ampm = "AM";
		if (temp >= 12) {
			temp = temp - 12;
			ampm = "PM";
		}
		if (temp == 0) {
			temp = 12;
		}
		MyTripsAddFlighs.arr_time.setText(temp + ":" + arr_mnt + " "
				+ ampm);

		// Closes the dialog that hosts this list, which returns the user to the MyTripsAddFlighs
		// screen with its fields already filled.
		MyTripsAddFlighs.muldialog.dismiss();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/****** HOLDER CLASS FOR THE VIEWS OF A FLIGHT ROW *****/
	public class ViewHolder {
		public TextView arr_time;
		public TextView dep_time;
		public TextView name;

	}

	/**
	 * Binds one row per element of the JSON array. Each row's label reads "City (IATA) to City
	 * (IATA)", with departure and arrival times in 12-hour form.
	 */
	private class MulFlightJSONAdapter extends BaseAdapter implements ListAdapter {
		private final Activity activity;
		private JSONArray jsonarray;

		/***** ADAPTER CONSTRUCTOR *****/
		private MulFlightJSONAdapter(Activity activity, JSONArray jsonarray) {
			assert activity != null;
			this.activity = activity;

			// Publishes the array to the outer activity so that the click handler reads the same
			// rows that are displayed.
			result = jsonarray;
			this.jsonarray = jsonarray;

		}

		@Override
		public int getCount() {
			// Returns 0 when the array is null, because the thrown exception is swallowed and i
			// stays 0.
			int i = 0;
			try {
				i = jsonarray.length();
			} catch (final Exception e) {
			}
			return i;
		}

		/****** GETTING THE VALUE OF EACH ITEM *****/
		public Object getItem(int position) {
			// Returns the row's "s_title", or null when the row has no such key; the displayed
			// rows are built from other keys.
			String s = null;
			try {
				s = jsonarray.getJSONObject(position).getString("s_title");
			} catch (final JSONException e) {
			}

			return s;
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position, so it is not stable if the array changes.
			return position;
		}

		/****** DEPENDS UPON DATA LAYOUT VIEW ACCORDINGLY *****/
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates and caches child views only for a new row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.trips_mul_flights, parent, false);
				holder = new ViewHolder();

				/**** View Holder Object to contain trips_mul_flights.xml file elements ****/
				holder.name = (TextView) convertView
						.findViewById(R.id.airline_label);
				holder.dep_time = (TextView) convertView
						.findViewById(R.id.dep_time);
				holder.arr_time = (TextView) convertView
						.findViewById(R.id.arr_time);

				/************ Keep holder as the row's tag ************/
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// If any key is missing, the views not yet set on a recycled row keep showing the
			// previous row's values.
			try {
				holder.name.setText(jsonarray.getJSONObject(position)
						.getString("originCity")
						+ " ("
						+ jsonarray.getJSONObject(position).getString(
								"originIATA")
						+ ") to "
						+ jsonarray.getJSONObject(position).getString(
								"destinationCity")
						+ " ("
						+ jsonarray.getJSONObject(position).getString(
								"destinationIATA") + ")");
				dep_hour = jsonarray.getJSONObject(position)
						.getString("depTimeHour");
				dep_mnt = jsonarray.getJSONObject(position)
						.getString("depTimeMin");
				arr_hour = jsonarray.getJSONObject(position)
						.getString("arrTimeHour");
				arr_mnt = jsonarray.getJSONObject(position)
						.getString("arrTimeMin");

				// Uses the same conversion as onListItemClick: hour "0" gives "12:… AM", and hour
				// "13" gives "1:… PM".
				int temp = Integer.parseInt(dep_hour);
				String ampm = "AM";
				if (temp >= 12) {
					temp = temp - 12;
					ampm = "PM";
				}
				if (temp == 0) {
					temp = 12;
				}
				holder.dep_time
						.setText(temp + ":" + dep_mnt + " " + ampm);

				temp = Integer.parseInt(arr_hour);
				ampm = "AM";
				if (temp >= 12) {
					temp = temp - 12;
					ampm = "PM";
				}
				if (temp == 0) {
					temp = 12;
				}
				holder.arr_time
						.setText(temp + ":" + arr_mnt + " " + ampm);
			} catch (final JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}
}
