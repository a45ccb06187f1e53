/*
 * Shows the user's saved flights, hotel stays and car rentals in one list, one kind at a time,
 * with an upcoming/past choice, and opens the add, detail or notification screens from it. Each
 * kind has its own cached cursor. A tab call either reuses that cursor or, when it is null, starts
 * a background task that queries DataBaseHelper with the current past flag. Back on the UI thread,
 * the task stores the cursor, builds a TripsListAdapter and sets the isFl/isHo/isCar flags. Those
 * flags steer clicks, deletes and row binding, so they must always name the kind whose cursor
 * backs the list. onResume opens the database and picks a tab or forwards a pending notification
 * bundle, and onPause closes the database.
 */
package com.zenrevio;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.IOException;
import java.util.Calendar;

public class MyTrips extends ListActivity {

	/**
	 * Preferences file "preference": its "database_set" key decides whether the database is
	 * created before it is opened, and it supplies the language code.
	 */
	private SharedPreferences myPrefs;
	/**
	 * Replaced and opened on every onResume and closed in onPause; the loading tasks and the
	 * delete path all query through whichever instance is current.
	 */
	private DataBaseHelper myDbHelper;
	private Button add, pastB, upcoming, carbutton, htlbutton, flbutton;
	private TextView title;
	/**
	 * One cached cursor per kind. Null means the next tab call for that kind must query again.
	 * Each is assigned only in its task's onPostExecute, and nulled before leaving for another
	 * screen or when the past/upcoming choice changes.
	 */
	private Cursor cursorCa = null;
	private Cursor cursorFl = null;
	private Cursor cursorHo = null;
	private TripsListAdapter adapter;
	/**
	 * Exactly one of isFl, isHo and isCar is true: it starts as flights, and every place that sets
	 * one of them sets all three together. past picks which rows the tasks query.
	 */
	private boolean isCar = false, isFl = true, isHo = false, past = false, tabchange = true;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		Utils.lang = myPrefs.getString("default_language_code", "en");
		setContentView(R.layout.mytrips);
		add = (Button) findViewById(R.id.add);
		pastB = (Button) findViewById(R.id.past);
		upcoming = (Button) findViewById(R.id.upcoming);
		carbutton = (Button) findViewById(R.id.carbutton);
		htlbutton = (Button) findViewById(R.id.htlbutton);
		flbutton = (Button) findViewById(R.id.flbutton);
		title = (TextView) findViewById(R.id.title);

		// Opens the add screen for the kind now shown. Nulling that kind's cursor makes onResume
		// reload it on return, so a new entry appears. Hotels and cars share MyTripsAddHotels and
		// are told apart by the "from" extra, "ho" or "ca".
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFl) {
					intent = new Intent(MyTrips.this, MyTripsAddFlighs.class);
					cursorFl = null;
					tabchange = false;
					startActivity(intent);
				} else if (isHo) {
					intent = new Intent(MyTrips.this, MyTripsAddHotels.class);
					intent.putExtra("from", "ho");
					cursorHo = null;
					tabchange = false;
					startActivity(intent);
				} else {
					intent = new Intent(MyTrips.this, MyTripsAddHotels.class);
					intent.putExtra("from", "ca");
					cursorCa = null;
					tabchange = false;
					startActivity(intent);
				}

			}
		});

		pastB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] params = null;
				// Past is drawn as the selected (white, left) half and upcoming as plain; the
				// upcoming listener below does the mirror image.
				pastB.setBackgroundResource(R.drawable.white_button_left);
				upcoming.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				pastB.setTextColor(getResources().getColor(android.R.color.black));
				upcoming.setTextColor(getResources().getColor(android.R.color.white));
				// Set before the task starts, because the task's doInBackground reads this field
				// when it runs.
				past = true;
				// the other kinds' cached lists were loaded for the other choice
				if (isFl) {
					cursorHo = cursorCa = null;
					startLoadData();
				} else if (isHo) {
					cursorFl = cursorCa = null;
					new AsyncLoadDataHotel().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else {
					cursorFl = cursorHo = null;
					new AsyncLoadDataCar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				}

			}
		});

		upcoming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] params = null;
				pastB.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				upcoming.setBackgroundResource(R.drawable.white_button_right);
				pastB.setTextColor(getResources().getColor(android.R.color.white));
				upcoming.setTextColor(getResources().getColor(android.R.color.black));
				// Same reload as the past button, now querying upcoming rows.
				past = false;
				// the other kinds' cached lists were loaded for the other choice
				if (isFl) {
					cursorHo = cursorCa = null;
					startLoadData();
				} else if (isHo) {
					cursorFl = cursorCa = null;
					new AsyncLoadDataHotel().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else {
					cursorFl = cursorHo = null;
					new AsyncLoadDataCar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				}
			}
		});

		ListView lv = getListView();
		// Item id 1 is the delete entry, handled by case 1 in onMenuItemSelected.
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, 1, 0, getString(R.string.delete_this_item_from_list));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		EasyTracker.getInstance(this).activityStart(this);

		// A new helper is made on each resume because onPause closed the previous one.
		myDbHelper = new DataBaseHelper(this);

		// Without the "database_set" key the database is created first; an IOException there
		// becomes an unchecked Error, so start-up does not go on without a database.
		if (!myPrefs.contains("database_set")) {
			try {

				myDbHelper.createDataBase();

			} catch (IOException ioe) {

				throw new Error("Unable to create database");

			}
		}

		try {

			myDbHelper.openDataBase();

		} catch (SQLException sqle) {
			throw sqle;

		}
		// Tab choice order: hotels, then cars, then flights. The flights load is skipped when a
		// notification bundle is waiting, since that screen is opened next.
		TabviewApplication _application = (TabviewApplication) this.getApplication();
		if (isHo) {
			callhotelstab(null);
		} else if (isCar) {
			callCarsTab(null);
		} else if (_application.getBundle() == null) {
			callFlightsTab(null);
		}
		if (_application.getBundle() != null) {

			showNotificationDetails();
		}
	}

	/**
	 * Opens the flight details screen, or the notification screen, for the bundle held by the
	 * application object, passing the same extras that onListItemClick builds for a flight row.
	 */
	private void showNotificationDetails() {
		Intent intent;
		TabviewApplication _application = (TabviewApplication) this.getApplication();
		Bundle b = _application.getBundle();
		// Cleared before starting the next screen, so the onResume that follows the return takes
		// the normal tab path instead of reopening this notification.
		_application.setBundle(null);
		// notify type 24 opens the details screen, any other the notification screen
		if (b.getInt("notify_type") == 24) {
			intent = new Intent(this, MyTripsDetails.class);
		} else {
			intent = new Intent(this, MyTripsNotification.class);
		}

		intent.putExtra("from_type", "Fl");
		// The bundle holds _id as an int. It is sent as a String to match the list path, which
		// reads the column with getString.
		intent.putExtra("_id", String.valueOf(b.getInt("_id")));
		intent.putExtra("title", b.getString("title"));
		intent.putExtra("s_code", b.getString("s_code"));
		intent.putExtra("date", Utils.formatfromDbdate(b.getString("date")));
		intent.putExtra("flight_no", b.getString("flight_no"));
		intent.putExtra("from_ap_code", b.getString("from_ap_code"));
		intent.putExtra("from_ap_name", b.getString("from_ap_name"));
		intent.putExtra("to_ap_code", b.getString("to_ap_code"));
		intent.putExtra("to_ap_name", b.getString("to_ap_name"));
		intent.putExtra("dep_time", b.getString("dep_time"));
		intent.putExtra("arr_time", b.getString("arr_time"));
		intent.putExtra("record_no", b.getString("record_no"));
		intent.putExtra("icao", b.getString("icao"));
		intent.putExtra("org_lat", b.getString("org_lat"));
		intent.putExtra("org_lon", b.getString("org_lon"));
		intent.putExtra("dest_lat", b.getString("dest_lat"));
		intent.putExtra("dest_lon", b.getString("dest_lon"));
		intent.putExtra("org_gmt_diff", b.getString("org_gmt_diff"));
		intent.putExtra("dest_gmt_diff", b.getString("dest_gmt_diff"));
		intent.putExtra("dep_date", b.getString("dep_date"));
		intent.putExtra("arr_date", b.getString("arr_date"));
		intent.putExtra("org_ap_name", b.getString("org_ap_name"));
		intent.putExtra("dest_ap_name", b.getString("dest_ap_name"));
		// Only this path sends isArr; a tap on a list row does not.
		intent.putExtra("isArr", b.getBoolean("isArr"));
		tabchange = false;
		startActivity(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The connection check comes first; when offline only the dialog appears and no screen
		// opens for any kind.
		if (!isOnline()) {
			noNetwork();
		} else if (isFl) {
			Intent intent = new Intent(this, MyTripsDetails.class);

			// The list position equals the cursor row because the adapter wraps this same cursor.
			cursorFl.moveToPosition(position);
			intent.putExtra("from_type", "Fl");
			intent.putExtra("_id", cursorFl.getString(cursorFl.getColumnIndex("_id")));
			intent.putExtra("title", cursorFl.getString(cursorFl.getColumnIndex("airline_name")));
			intent.putExtra("s_code", cursorFl.getString(cursorFl.getColumnIndex("airline_code")));
			intent.putExtra("date", Utils.formatfromDbdate(cursorFl.getString(cursorFl.getColumnIndex("entry_date"))));
			intent.putExtra("flight_no", cursorFl.getString(cursorFl.getColumnIndex("flight_no")));
			intent.putExtra("from_ap_code", cursorFl.getString(cursorFl.getColumnIndex("from_airport_code")));
			intent.putExtra("from_ap_name", cursorFl.getString(cursorFl.getColumnIndex("from_airport_name")));
			intent.putExtra("to_ap_code", cursorFl.getString(cursorFl.getColumnIndex("to_airport_code")));
			intent.putExtra("to_ap_name", cursorFl.getString(cursorFl.getColumnIndex("to_airport_name")));
			intent.putExtra("dep_time", cursorFl.getString(cursorFl.getColumnIndex("dep_time")));
			intent.putExtra("arr_time", cursorFl.getString(cursorFl.getColumnIndex("arr_time")));
			intent.putExtra("record_no", cursorFl.getString(cursorFl.getColumnIndex("record_no")));
			intent.putExtra("icao", cursorFl.getString(cursorFl.getColumnIndex("airline_icao_code")));
			intent.putExtra("org_lat", cursorFl.getString(cursorFl.getColumnIndex("org_lat")));
			intent.putExtra("org_lon", cursorFl.getString(cursorFl.getColumnIndex("org_lon")));
			intent.putExtra("dest_lat", cursorFl.getString(cursorFl.getColumnIndex("dest_lat")));
			intent.putExtra("dest_lon", cursorFl.getString(cursorFl.getColumnIndex("dest_lon")));
			intent.putExtra("org_gmt_diff", cursorFl.getString(cursorFl.getColumnIndex("org_gmt_diff")));
			intent.putExtra("dest_gmt_diff", cursorFl.getString(cursorFl.getColumnIndex("dest_gmt_diff")));
			intent.putExtra("dep_date", cursorFl.getString(cursorFl.getColumnIndex("dep_date")));
			intent.putExtra("arr_date", cursorFl.getString(cursorFl.getColumnIndex("arr_date")));
			intent.putExtra("org_ap_name", cursorFl.getString(cursorFl.getColumnIndex("org_ap_name")));
			intent.putExtra("dest_ap_name", cursorFl.getString(cursorFl.getColumnIndex("dest_ap_name")));
			// Dropping the cached cursor makes the tab call in onResume query again after the
			// details screen returns.
			cursorFl = null;
			tabchange = false;
			startActivity(intent);
		} else if (isHo) {
			Intent intent = new Intent(this, MyTripsDetails.class);

			cursorHo.moveToPosition(position);
			intent.putExtra("from_type", "ho");
			intent.putExtra("_id", cursorHo.getString(cursorHo.getColumnIndex("_id")));
			intent.putExtra("title", cursorHo.getString(cursorHo.getColumnIndex("hotel_name")));
			intent.putExtra("s_code", cursorHo.getString(cursorHo.getColumnIndex("hotel_code")));
			intent.putExtra("city", cursorHo.getString(cursorHo.getColumnIndex("city")));
			intent.putExtra("state", cursorHo.getString(cursorHo.getColumnIndex("state")));
			intent.putExtra("country", cursorHo.getString(cursorHo.getColumnIndex("country")));
			intent.putExtra("reservation", cursorHo.getString(cursorHo.getColumnIndex("reservation")));
			intent.putExtra("checkin", Utils.formatfromDbdate(cursorHo.getString(cursorHo.getColumnIndex("checkin"))));
			intent.putExtra("checkout", Utils.formatfromDbdate(cursorHo.getString(cursorHo.getColumnIndex("checkout"))));
			// Nulled for the same reason as the flight cursor above, so hotel rows are re-read on
			// return.
			cursorHo = null;
			tabchange = false;
			startActivity(intent);
		} else if (isCar) {
			Intent intent = new Intent(this, MyTripsDetails.class);

			cursorCa.moveToPosition(position);
			intent.putExtra("from_type", "ca");
			intent.putExtra("_id", cursorCa.getString(cursorCa.getColumnIndex("_id")));
			intent.putExtra("s_code", cursorCa.getString(cursorCa.getColumnIndex("car_code")));
			intent.putExtra("title", cursorCa.getString(cursorCa.getColumnIndex("car_name")));
			intent.putExtra("state", cursorCa.getString(cursorCa.getColumnIndex("state")));
			intent.putExtra("city", cursorCa.getString(cursorCa.getColumnIndex("city")));
			intent.putExtra("country", cursorCa.getString(cursorCa.getColumnIndex("country")));
			intent.putExtra("reservation", cursorCa.getString(cursorCa.getColumnIndex("reservation")));
			intent.putExtra("pickupdate", Utils.formatfromDbdate(cursorCa.getString(cursorCa.getColumnIndex("pickupdate"))));
			intent.putExtra("dropoffdate", Utils.formatfromDbdate(cursorCa.getString(cursorCa.getColumnIndex("dropoffdate"))));
			intent.putExtra("pickuptime", cursorCa.getString(cursorCa.getColumnIndex("pickuptime")));
			intent.putExtra("dropofftime", cursorCa.getString(cursorCa.getColumnIndex("dropofftime")));
			// Nulled for the same reason as the flight cursor above, so car rows are re-read on
			// return.
			cursorCa = null;
			tabchange = false;
			startActivity(intent);
		}

	}

	/**
	 * Deletes the long-pressed row of the kind now shown, removes its stored image file, and
	 * reloads that kind's list. For flights it also cancels the reminder alarms, which are keyed
	 * by the flight's _id.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		String[] params = null;
		switch (item.getItemId()) {
		case 1:

			// position is the row in the list, and so in the cursor that backs it.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				if (isHo) {
					cursorHo.moveToPosition(info.position);
					myDbHelper.removeTripsHotels(cursorHo.getInt(cursorHo.getColumnIndex("_id")));
					// The image file is named from the kind and the _id, such as "hotel" plus 12
					// plus ".jpg"; deleteFile returns false when no such file exists.
					this.deleteFile("hotel" + cursorHo.getInt(cursorHo.getColumnIndex("_id")) + ".jpg");
					new AsyncLoadDataHotel().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else if (isCar) {
					cursorCa.moveToPosition(info.position);
					myDbHelper.removeTripsCars(cursorCa.getInt(cursorCa.getColumnIndex("_id")));
					this.deleteFile("car" + cursorCa.getInt(cursorCa.getColumnIndex("_id")) + ".jpg");
					new AsyncLoadDataCar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else {
					cursorFl.moveToPosition(info.position);
					// The flight's _id also keys its alarms. Request code id*1000 is the one set a
					// day ahead. id*1000+201..203 and id*1000+301..303 are the departure and arrival
					// reminders cancelled below; no other flight's codes fall among them.
					int id = cursorFl.getInt(cursorFl.getColumnIndex("_id"));

					// The row is removed before the alarm steps below. The cursor still holds its
					// values, so they can be read afterwards.
					myDbHelper.removeTripsFlights(cursorFl.getInt(cursorFl.getColumnIndex("_id")));
					Calendar calendar = Calendar.getInstance();
					// entry_date is split on "-" into year, month and day. Month minus one gives
					// Calendar's zero-based month, so "03" becomes 2 (March).
					String[] temp = cursorFl.getString(cursorFl.getColumnIndex("entry_date")).split("-");
					calendar.set(Calendar.YEAR, Integer.parseInt(temp[0]));
					calendar.set(Calendar.MONTH, Integer.parseInt(temp[1]) - 1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
					// Steps back one day; the time fields set next keep that earlier day.
					calendar.add(Calendar.HOUR, -24);
					// dep_time such as "7:45 PM" splits on ":" into "7" and "45 PM", giving hour
					// 7. A split on a space then gives minute 45 and the PM marker.
					temp = cursorFl.getString(cursorFl.getColumnIndex("dep_time")).split(":");
					calendar.set(Calendar.HOUR, Integer.parseInt(temp[0]));
					temp = temp[1].split(" ");
					calendar.set(Calendar.MINUTE, Integer.parseInt(temp[0]));
					calendar.set(Calendar.SECOND, 0);
					if (temp[1].equalsIgnoreCase("PM")) {
						calendar.set(Calendar.AM_PM, Calendar.PM);
					} else {
						calendar.set(Calendar.AM_PM, Calendar.AM);
					}

					Time t = new Time();
					t.setToNow();
					// Converts from the origin's offset to the device's. With the device at +1 h
					// (3600 s) and org_gmt_diff "5.5" (19800 s), the net change is -16200 s, or
					// -4.5 hours.
					calendar.add(Calendar.SECOND, (int) t.gmtoff);
					calendar.add(Calendar.SECOND,
							-(int) (Double.parseDouble(cursorFl.getString(cursorFl.getColumnIndex("org_gmt_diff"))) * 60 * 60));

					Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

					// cancel the alarms scheduled for this flight
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
							id * 1000, myIntent, 0);
					alarmManager.cancel(pendingIntent);

					// From the day-before point, +21, +22 and +23 hours are 3, 2 and 1 hours
					// before departure. They pair with id*1000+203, +202 and +201.
					calendar.add(Calendar.HOUR, 21);
					pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id * 1000 + 203, myIntent, 0);
					alarmManager.cancel(pendingIntent);

					calendar.add(Calendar.HOUR, 1);
					pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id * 1000 + 202, myIntent, 0);
					alarmManager.cancel(pendingIntent);

					calendar.add(Calendar.HOUR, 1);
					pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id * 1000 + 201, myIntent, 0);
					alarmManager.cancel(pendingIntent);

					// arr_date uses the order month/day/year, so index 2 is the year, 0 the month
					// (minus one) and 1 the day.
					temp = cursorFl.getString(cursorFl.getColumnIndex("arr_date")).split("/");
					calendar.set(Calendar.YEAR, Integer.parseInt(temp[2]));
					calendar.set(Calendar.MONTH, Integer.parseInt(temp[0]) - 1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[1]));
					// Parsed the same way as dep_time above, such as "11:05 AM" giving hour 11,
					// minute 5 and AM.
					temp = cursorFl.getString(cursorFl.getColumnIndex("arr_time")).split(":");
					calendar.set(Calendar.HOUR, Integer.parseInt(temp[0]));
					temp = temp[1].split(" ");
					calendar.set(Calendar.MINUTE, Integer.parseInt(temp[0]));
					calendar.set(Calendar.SECOND, 0);
					if (temp[1].equalsIgnoreCase("PM")) {
						calendar.set(Calendar.AM_PM, Calendar.PM);
					} else {
						calendar.set(Calendar.AM_PM, Calendar.AM);
					}

					t.setToNow();
					// The same shift as for departure, using the destination's offset this time.
					calendar.add(Calendar.SECOND, (int) t.gmtoff);
					calendar.add(Calendar.SECOND,
							-(int) (Double.parseDouble(cursorFl.getString(cursorFl.getColumnIndex("dest_gmt_diff"))) * 60 * 60));

					// These steps add up: 3, then 5, then 6 hours before arrival, for id*1000+303,
					// +302 and +301.
					calendar.add(Calendar.HOUR, -3);
					pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id * 1000 + 303, myIntent, 0);
					alarmManager.cancel(pendingIntent);

					calendar.add(Calendar.HOUR, -2);
					pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id * 1000 + 302, myIntent, 0);
					alarmManager.cancel(pendingIntent);

					calendar.add(Calendar.HOUR, -1);
					pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id * 1000 + 301, myIntent, 0);
					alarmManager.cancel(pendingIntent);
					// Removes the flight's airline image, named "airline" plus the _id.
					this.deleteFile("airline" + cursorFl.getInt(cursorFl.getColumnIndex("_id")) + ".jpg");
					// Reloads flights for the current past choice; the delete path does not null
					// cursorFl itself.
					startLoadData();
				}

			} catch (Exception f) {
				System.out.println(f);
			}
			break;
		}

		// The base class still receives every item, including the handled delete.
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Shows a one-button alert; the empty listener leaves dismissing to the dialog's default
	 * button handling.
	 */
	public void noNetwork() {
		AlertDialog.Builder gpsDialog = new AlertDialog.Builder(this);
		gpsDialog.setTitle(R.string.network_not_available);
		gpsDialog.setIcon(R.drawable.alert_dialog_icon);
		gpsDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		gpsDialog.show();

	}

	/**
	 * True when an active network exists and is connected or connecting. getActiveNetworkInfo
	 * returns null when there is none, and that case returns false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		try {
			myDbHelper.closeDB();
		} catch (Exception e) {

		}
		// Ends the analytics session that onResume started.
		EasyTracker.getInstance(this).activityStop(this);
		super.onPause();
	}

	/**
	 * Styles the flight tab as selected. It shows the cached flight cursor at once, or loads it in
	 * the background, where the flags switch on completion.
	 */
	public void callFlightsTab(View v) {
		flbutton.setBackgroundResource(R.drawable.airline_selected);
		htlbutton.setBackgroundResource(R.drawable.hotel_unselected);
		carbutton.setBackgroundResource(R.drawable.car_unselected);

		title.setText(getString(R.string.my_trips));
		add.setText(getString(R.string.add_flight));

		if (cursorFl == null) {
			startLoadData();
		} else {
			adapter = new TripsListAdapter(this, cursorFl);
			// The flags change together with the adapter, so bindView reads flight columns from a
			// flight cursor.
			isFl = true;
			isHo = false;
			isCar = false;
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
	}

	/**
	 * Same pattern as callFlightsTab for hotels: reuse cursorHo if cached, otherwise query in the
	 * background.
	 */
	public void callhotelstab(View v) {
		String[] params = null;
		flbutton.setBackgroundResource(R.drawable.airline_unselected);
		htlbutton.setBackgroundResource(R.drawable.hotel_selected);
		carbutton.setBackgroundResource(R.drawable.car_unselected);

		title.setText(getString(R.string.hotels));
		add.setText(getString(R.string.add_hotels));

		if (cursorHo == null) {
			new AsyncLoadDataHotel().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

		} else {
			adapter = new TripsListAdapter(this, cursorHo);
			isHo = true;
			isCar = false;
			isFl = false;
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
	}

	/**
	 * Same pattern for cars, with cursorCa and AsyncLoadDataCar.
	 */
	public void callCarsTab(View v) {
		String[] params = null;
		flbutton.setBackgroundResource(R.drawable.airline_unselected);
		htlbutton.setBackgroundResource(R.drawable.hotel_unselected);
		carbutton.setBackgroundResource(R.drawable.car_selected);

		title.setText(getString(R.string.cars));
		add.setText(getString(R.string.add_cars_rental));

		if (cursorCa == null) {
			new AsyncLoadDataCar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			adapter = new TripsListAdapter(this, cursorCa);
			isCar = true;
			isFl = false;
			isHo = false;
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
	}

	/**
	 * Runs the flight query on the thread pool, so it can overlap a hotel or car load. Whichever
	 * task finishes last decides what is shown.
	 */
	private void startLoadData() {
		String[] params = null;
		// The null array is passed as the varargs parameters; doInBackground does not read them.
		new AsyncLoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * Binds every kind of trip into one row layout. It chooses the fields by the activity's
	 * isHo/isCar flags, not by anything stored in the adapter.
	 */
	private class TripsListAdapter extends CursorAdapter {

		private Cursor mCursor;
		private final LayoutInflater mInflater;

		public TripsListAdapter(Context context, Cursor c) {
			// The third argument turns on auto-requery, so the cursor is re-queried when its
			// content changes.
			super(context, c, true);
			mInflater = LayoutInflater.from(context);
			mCursor = c;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Odd positions (1, 3, 5...) get the tinted background and even ones stay transparent,
			// giving striped rows.
			if (cursor.getPosition() % 2 != 0) {
				view.setBackgroundColor(context.getResources().getColor(R.color.header_color_transp));
			} else {
				view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}
			TextView airline_name = (TextView) view.findViewById(R.id.airline_label);
			TextView airport = (TextView) view.findViewById(R.id.airports_label);
			TextView dep_time = (TextView) view.findViewById(R.id.dep_time);
			TextView arr_time = (TextView) view.findViewById(R.id.arr_time);
			TextView time = (TextView) view.findViewById(R.id.time);
			ImageView dep_image = (ImageView) view.findViewById(R.id.dep_image);
			ImageView arr_image = (ImageView) view.findViewById(R.id.arr_image);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			ImageView wdot = (ImageView) view.findViewById(R.id.wdot);

			// Reads mCursor, the same object as the cursor argument; CursorAdapter has already
			// moved it to this row's position.
			if (isHo) {
				airline_name.setText(mCursor.getString(mCursor.getColumnIndex("hotel_name")) + ", "
						+ mCursor.getString(mCursor.getColumnIndex("city")) + "," + mCursor.getString(mCursor.getColumnIndex("state")));
				dep_time.setText(getString(R.string.reservation_no) + ": " + mCursor.getString(mCursor.getColumnIndex("reservation")));
				time.setText(Utils.formatfromDbdate(mCursor.getString(mCursor.getColumnIndex("checkin"))) + " " + getString(R.string.to) + " "
						+ Utils.formatfromDbdate(mCursor.getString(mCursor.getColumnIndex("checkout"))));
				// Hotel and car rows hide the white dot and show a kind icon; only the flight
				// branch fills in the airline line and the times.
				wdot.setVisibility(android.view.View.GONE);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_hotel));
			} else if (isCar) {
				airline_name.setText(mCursor.getString(mCursor.getColumnIndex("car_name")) + ", "
						+ mCursor.getString(mCursor.getColumnIndex("city")) + "," + mCursor.getString(mCursor.getColumnIndex("state")));
				dep_time.setText(getString(R.string.reservation_no) + ": " + mCursor.getString(mCursor.getColumnIndex("reservation")));
				time.setText(Utils.formatfromDbdate(mCursor.getString(mCursor.getColumnIndex("pickupdate"))) + " " + getString(R.string.to)
						+ " " + Utils.formatfromDbdate(mCursor.getString(mCursor.getColumnIndex("dropoffdate"))));
				wdot.setVisibility(android.view.View.GONE);
				icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_car));
			} else {
				airline_name.setText(mCursor.getString(mCursor.getColumnIndex("from_airport_name")) + " ("
						+ mCursor.getString(mCursor.getColumnIndex("from_airport_code")) + ") " + getString(R.string.to) + " "
						+ mCursor.getString(mCursor.getColumnIndex("to_airport_name")) + " ("
						+ mCursor.getString(mCursor.getColumnIndex("to_airport_code")) + ")");
				airport.setText(mCursor.getString(mCursor.getColumnIndex("airline_name")) + "-"
						+ mCursor.getString(mCursor.getColumnIndex("flight_no")));
				time.setText(Utils.formatfromDbdate(mCursor.getString(mCursor.getColumnIndex("entry_date"))));
				// Flight rows show the departure and arrival images and the dot, and keep the icon
				// from the layout.
				dep_image.setVisibility(android.view.View.VISIBLE);
				dep_time.setText(mCursor.getString(mCursor.getColumnIndex("dep_time")));
				arr_time.setText(mCursor.getString(mCursor.getColumnIndex("arr_time")));
				arr_image.setVisibility(android.view.View.VISIBLE);
				wdot.setVisibility(android.view.View.VISIBLE);
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// One layout serves all three kinds; bindView decides which parts show.
			return mInflater.inflate(R.layout.trips_flights_list, parent, false);
		}
	};

	/**
	 * Loads car rentals for the current past choice and makes them the shown list. The hotel and
	 * flight tasks below follow the same steps with their own cursor and flags.
	 */
	private class AsyncLoadDataCar extends AsyncTask<String[], Void, Cursor> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the query. It repeats onResume's create-if-needed and
			// open steps, so the helper is open when the query starts.
			if (!myPrefs.contains("database_set")) {
				try {
					myDbHelper.createDataBase();
				} catch (IOException ioe) {
					throw new Error("Unable to create database");
				}
			}
			try {
				myDbHelper.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(String[]... urls) {
			// This runs off the UI thread. past is read now, not when the task was created.
			return myDbHelper.getTripsCars(past);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The field takes the new cursor with the adapter, so a tap or delete before then
			// reads the rows still shown. The flags switch to cars only once that cursor exists.
			cursorCa = result;
			adapter = new TripsListAdapter(MyTrips.this, cursorCa);
			isCar = true;
			isFl = false;
			isHo = false;
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
	}

	private class AsyncLoadDataHotel extends AsyncTask<String[], Void, Cursor> {

		@Override
		protected void onPreExecute() {
			if (!myPrefs.contains("database_set")) {
				try {
					myDbHelper.createDataBase();
				} catch (IOException ioe) {
					throw new Error("Unable to create database");
				}
			}
			try {
				myDbHelper.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(String[]... urls) {
			// Runs off the UI thread and reads past when the task starts running.
			return myDbHelper.getTripsHotels(past);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The field, adapter and flags change together on the UI thread, as with cars.
			cursorHo = result;
			adapter = new TripsListAdapter(MyTrips.this, cursorHo);
			isHo = true;
			isCar = false;
			isFl = false;
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
	}

	private class AsyncLoadData extends AsyncTask<String[], Void, Cursor> {

		@Override
		protected void onPreExecute() {
			if (!myPrefs.contains("database_set")) {
				try {
					myDbHelper.createDataBase();
				} catch (IOException ioe) {
					throw new Error("Unable to create database");
				}
			}
			try {
				myDbHelper.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(String[]... urls) {
			// Queries flights for the current past choice off the UI thread.
			return myDbHelper.getTripsFlights(past);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The field, adapter and flags change together, so the flags match the cursor that
			// backs the list.
			cursorFl = result;
			adapter = new TripsListAdapter(MyTrips.this, cursorFl);
			isFl = true;
			isCar = false;
			isHo = false;
			adapter.notifyDataSetChanged();
			setListAdapter(adapter);
		}
	}

}
