/*
 * Lets the user add a flight to their trips or edit a saved one, stores it through DataBaseHelper
 * and schedules reminder alarms for it. The user picks an airline in another activity and enters a
 * flight number and date. A search then downloads the schedule JSON, and its first entry fills
 * static route, coordinate, offset and date fields; when several flights come back, a selection
 * view opens in a dialog instead. Airports can also be chosen by hand from a text or location
 * search, whose results fill parallel arrays indexed by list position. Saving inserts or updates
 * the row, and the row id then drives SendAlarmNotification, which registers up to seven
 * AlarmManager broadcasts with request codes derived from that id.
 */
package com.zenrevio;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ActivityGroup so the calendar and multiple-flight screens can be started through
 * getLocalActivityManager and shown as views inside dialogs owned by this activity.
 */
public class MyTripsAddFlighs extends ActivityGroup {
	/**
	 * These view references are read by callbacks that run later, such as the time-set listener
	 * through time. They are nulled in onDestroy so a finished instance's views are not kept
	 * reachable from the class.
	 */
	public static TextView date, dummy_from_ap, from_ap_baki, from_ap,
			to_ap_baki, to_ap, dep_time, arr_time;
	/**
	 * Departure date as yyyy-MM-dd with zero-padded month and day. It is set by updateDisplay or
	 * from the entry_date column in edit mode. Every alarm calculation splits it on '-', so it
	 * must keep that shape.
	 */
	public static String Dbdate;
	/**
	 * The airport picker currently on screen, kept so an item click in postdownload can dismiss
	 * it.
	 */
	static CustomizeDialog customizeDialog;
	private TextView airline, title, email_tv;
	private EditText flightNo, rec_no, email_et;
	private Button save, cancel;
	/**
	 * The field the next onTimeSet writes into. The four time tap handlers set it just before
	 * opening a dialog.
	 */
	public static TextView time;
	private JSONObject jObject;
	/**
	 * Parallel arrays filled by getairports: index i of codes, citiesarr, countryarr, latarr,
	 * longarr and gmtDiffArr all describe the airport shown as list[i].
	 */
	private String[] list, citiesarr, countryarr, gmtDiffArr, codes, latarr,
			longarr;
	/**
	 * key holds the last airport search text and is replaced by its URL-encoded form inside parse.
	 * urlstr is the schedule query built by the search button and read by getFlightSchedule.
	 */
	private String key, urlstr;
	/**
	 * Entries shown by postdownload. Both download tasks assign this field directly rather than
	 * passing their result through onPostExecute.
	 */
	private String mString[];
	/**
	 * The running instance, used as the context by postdownload and the location classes; nulled
	 * in onDestroy.
	 */
	public static MyTripsAddFlighs addFlOb;
	private LocationManager lm;
	private ProgressDialog progressDialog;
	private Intent intent;
	/**
	 * Route fields for the flight being added or edited. They are written by getFlightSchedule, by
	 * an airport pick in postdownload or by AsyncLoadEditData, and then passed unchanged to the
	 * database and to every alarm intent.
	 */
	public static String from_ap_code, to_ap_code, from_ap_name, to_ap_name,
			from, from_baki, to, to_baki, from_country, to_country;
	/**
	 * orgGmtDiff and destGmtDiff are UTC offsets in hours, parsed as doubles so fractional values
	 * such as 5.5 work. arrDate is split on '/' as month/day/year.
	 */
	static String orgLat, orgLong, depDate, arrDate, destLat, destLong,
			orgGmtDiff, destGmtDiff, orgApName, destApName;
	/**
	 * Latest date offered by the calendar: the shown day and month, one year later.
	 */
	private String maxdate;
	public static String lang_code;
	View calendarview;
	/**
	 * Title-less dialog that hosts the embedded calendar view; created once in onCreate and reused
	 * for each date pick.
	 */
	public static Dialog mDateTimeDialog;
	public static Dialog muldialog;
	/**
	 * Used to hand a multi-flight result to MyTripsMultipleFlight through setJsArray.
	 */
	private TabviewApplication application;
	private RelativeLayout layout_airlines, layout_date, layout_from, layout_to,
			email_layout;
	private ImageView icon_search, spinner_dep, spinner_arr;
	/**
	 * Reassigned on each save and by the edit loader; onDestroy closes whichever helper was
	 * assigned last.
	 */
	private DataBaseHelper myDbHelper;
	private SharedPreferences myPrefs;
	private CheckBox chk_box;
	private Cursor cur;
	/**
	 * Hour and minute strings from the schedule, the airline's ICAO code, and time_sort, the
	 * 24-hour HH:mm departure time stored next to the 12-hour text.
	 */
	String dep_hour, dep_mnt, arr_hour, arr_mnt, icao_code, time_sort;
	/**
	 * True while the departure time is being picked; only then does onTimeSet rewrite time_sort.
	 */
	private boolean isDep = true;
	private ProgressBar progressBar1;
	private AsyncLoadEditData loadEdit;
	/**
	 * Chooses which side an airport pick fills: true after the departure row is tapped, false
	 * after the arrival row.
	 */
	private static boolean isfrmAp = true;
	private TextView upgrade_note;
	private Button upgrade;
	/**
	 * Gate for the save button. It becomes true after a schedule lookup returns data or when
	 * editing, and false after a failed lookup. In the false case, save shows a dialog that closes
	 * the screen.
	 */
	private boolean validFlightinfo = false;
	View mulFlightsView;
	/**
	 * Airline code returned by the airline picker or read from the saved row; sent in both the
	 * schedule and the notify queries.
	 */
	String code;

	/**
	 * Today's date at start-up; mMonth is zero-based as Calendar returns it.
	 */
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * Ids for showDialog. The activity builds each id's dialog once through onCreateDialog and
	 * reuses it afterwards.
	 */
	static final int TIME_DIALOG_ID = 1;
	static final int TIME_DIALOG_IDARR = 2;

	/**
	 * Applies the saved language, binds all views and tap handlers, and chooses add or edit mode
	 * from the "from" extra. It also shows today's date as the default departure date.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);

		Resources res = getResources(); // Resource object to get Drawables
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// The locale is swapped before setContentView so that strings inflated from the layout use
		// the language saved under default_language_code, with en as the fallback.
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en"));
		res.updateConfiguration(conf, dm);
		setContentView(R.layout.tripsaddfligts);
		// Published before any listener can run, because postdownload and the location classes use
		// addFlOb as their context.
		addFlOb = this;

		lm = (LocationManager) addFlOb.getSystemService(Context.LOCATION_SERVICE);
		mDateTimeDialog = new Dialog(MyTripsAddFlighs.this);
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		application = (TabviewApplication) getApplication();

		layout_airlines = (RelativeLayout) findViewById(R.id.layout_airlines);
		layout_date = (RelativeLayout) findViewById(R.id.layout_date);
		layout_from = (RelativeLayout) findViewById(R.id.layout_from);
		layout_to = (RelativeLayout) findViewById(R.id.layout_to);
		email_layout = (RelativeLayout) findViewById(R.id.email_layout);

		airline = (TextView) findViewById(R.id.airline);
		from_ap = (TextView) findViewById(R.id.from_ap);
		from_ap_baki = (TextView) findViewById(R.id.from_ap_baki);
		to_ap = (TextView) findViewById(R.id.to_ap);
		dep_time = (TextView) findViewById(R.id.dep_time);
		arr_time = (TextView) findViewById(R.id.arr_time);
		to_ap_baki = (TextView) findViewById(R.id.to_ap_baki);
		dummy_from_ap = (TextView) findViewById(R.id.dummy_from_ap);
		title = (TextView) findViewById(R.id.title);
		email_tv = (TextView) findViewById(R.id.email_tv);

		email_et = (EditText) findViewById(R.id.email_et);
		flightNo = (EditText) findViewById(R.id.flightno);
		rec_no = (EditText) findViewById(R.id.recno);
		icon_search = (ImageView) findViewById(R.id.icon_search);
		spinner_dep = (ImageView) findViewById(R.id.spinner_dep);
		spinner_arr = (ImageView) findViewById(R.id.spinner_arr);

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		date = (TextView) findViewById(R.id.dep_date);

		upgrade_note = (TextView) findViewById(R.id.upgrade_note);
		upgrade = (Button) findViewById(R.id.upgrade);
		chk_box = (CheckBox) findViewById(R.id.chk_box);

		// lang_code is appended to the airport queries; Utils.lang receives the same lower-cased
		// value.
		lang_code = myPrefs.getString("default_language_code", "en").toLowerCase();
		Utils.lang = myPrefs.getString("default_language_code", "en").toLowerCase();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(flightNo.getWindowToken(), 0);

		layout_airlines.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1. When the picker returns RESULT_OK, onActivityResult copies its
				// title, code and icao extras.
				intent = new Intent(MyTripsAddFlighs.this,
						MyTripsSelectAirlines.class);
				intent.putExtra("from", "fl");
				startActivityForResult(intent, 1);

			}
		});

		layout_from.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Set before the picker opens so that a later item click in postdownload
					// writes the departure fields; the arrival handler clears it.
					isfrmAp = true;
					CustomizeDialog cDialog = new CustomizeDialog(
							MyTripsAddFlighs.this);
					// Both airport rows pass the hidden dummy_from_ap view. The chosen airport is
					// written to from_ap or to_ap by postdownload according to isfrmAp.
					callcustomdialog(cDialog, dummy_from_ap,
							getString(R.string.enter_from_airport), "airports");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		layout_to.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isfrmAp = false;
				try {

					CustomizeDialog cDialog = new CustomizeDialog(
							MyTripsAddFlighs.this);
					callcustomdialog(cDialog, dummy_from_ap,
							getString(R.string.enter_to_airport), "airports");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// A non-null "from" extra means edit mode. The saved row, whose id arrives as the string
		// extra _id, is loaded, and controls that only make sense before a lookup are hidden.
		if (getIntent().getStringExtra("from") != null) {

			title.setText(R.string.edit);
			layout_from.setVisibility(View.VISIBLE);
			layout_to.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
			rec_no.setVisibility(View.VISIBLE);
			email_layout.setVisibility(View.GONE);
			upgrade.setVisibility(View.GONE);
			upgrade_note.setVisibility(View.GONE);

			// Edit mode skips the schedule search, so saving is allowed from the start.
			validFlightinfo = true;
			loadEdit = new AsyncLoadEditData();
			// From Honeycomb on, execute runs tasks one after another on a single thread, so the
			// thread pool is requested explicitly to avoid waiting behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				loadEdit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(String[]) null);
			else
				loadEdit.execute((String[]) null);
		}

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (validFlightinfo) {

					// Hidden at once so a second tap cannot start another save while this one
					// runs.
					save.setVisibility(View.GONE);
					if (getIntent().getStringExtra("from") != null) {

						myDbHelper = new DataBaseHelper(MyTripsAddFlighs.this);
						// The database file is created only while the database_set preference has
						// never been written; openDataBase runs in either case.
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

						new Thread() {
							public void run() {

								try {

									// Updates the row named by the _id extra with all shared route
									// fields and the current text of the time, record and
									// flight-number fields.
									myDbHelper.editTripsFlights(code,
											airline.getText().toString(),
											icao_code, flightNo.getText()
													.toString(), from_ap_code,
											to_ap_code, from_ap_name,
											to_ap_name, Dbdate, rec_no.getText()
													.toString(), dep_time
													.getText().toString(),
											arr_time.getText().toString(),
											time_sort, from_country,
											to_country, Integer
													.parseInt(getIntent()
															.getStringExtra("_id")),
											orgLat, orgLong, destLat, destLong,
											orgGmtDiff, destGmtDiff, depDate,
											arrDate, orgApName, destApName);

								} catch (Exception sqle) {
									Log.i(toString() + "SqlException",
											sqle.toString());
								}
							}
						}.run(); // on this thread, so onDestroy cannot close the database first

						// Rebuilds the old reminder times: the date moves back a day and the
						// departure clock time is set, giving 24 hours before departure. Later
						// +21, +1 and +1 hour steps reach the 3, 2 and 1 hour points.
						Calendar cal = Calendar.getInstance();
						String[] separated = Dbdate.split("-");
						cal.set(Calendar.YEAR, Integer.parseInt(separated[0]));
						cal.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
						cal.set(Calendar.DATE, Integer.parseInt(separated[2]));
						cal.add(Calendar.HOUR, -24);

						separated = dep_time.getText().toString().split(":");

						int hour_t = Integer.parseInt(separated[0]);

						cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
						separated = separated[1].split(" ");

						cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
						cal.set(Calendar.SECOND, 0);

						// Settin AM/ PM according to Time string
						if (separated[1].equalsIgnoreCase("PM")) {
							if (hour_t == 12)
								cal.set(Calendar.AM_PM, Calendar.AM);
							else
								cal.set(Calendar.AM_PM, Calendar.PM);
						} else {
							if (hour_t == 12)
								cal.set(Calendar.AM_PM, Calendar.PM);
							else
								cal.set(Calendar.AM_PM, Calendar.AM);
						}
						// Now convert from airport local time to device local time

						Time t = new Time();
						t.setToNow();

						// gmtoff is the device's current UTC offset in seconds. Adding it and
						// subtracting orgGmtDiff hours turns airport time into device time. For
						// example, a 10:00 departure at offset 5.5 on a device at UTC+1 gives
						// 10:00 + 3600 s - 19800 s = 05:30.
						cal.add(Calendar.SECOND, (int) t.gmtoff);
						cal.add(
								Calendar.SECOND,
								-(int) (Double.parseDouble(orgGmtDiff) * 60.0 * 60.0));

						// Cancelling matches an alarm by request code and by an Intent that
						// compares equal with extras ignored. This bare intent therefore still
						// removes the alarms that SendAlarmNotification registered with full
						// extras.
						Intent alarmIntent = new Intent(getApplicationContext(),
								AlarmReceiver.class);
						AlarmManager alarmManager = (AlarmManager) getSystemService(
								Context.ALARM_SERVICE);
						// Request codes are the row id times 1000 plus a slot. Slot 0 is the
						// 24-hour reminder, 203/202/201 are the 3/2/1 hour departure reminders and
						// 303/302/301 the arrival ones. For example, id 7 gives 7000, 7203 and
						// 7301.
						PendingIntent displayIntent = PendingIntent
								.getBroadcast(
										getApplicationContext(),
										Integer.parseInt(getIntent()
												.getStringExtra("_id")) * 1000,
										alarmIntent, 0);

						// Reseting 24hr,3hr, 2hr, 1hr notification

						alarmManager.cancel(displayIntent);

						// +21 hours moves from 24 hours before departure to 3 hours before; each
						// later +1 reaches the 2 and 1 hour slots.
						cal.add(Calendar.HOUR, 21);
						displayIntent = PendingIntent
								.getBroadcast(getApplicationContext(),
										Integer.parseInt(getIntent()
												.getStringExtra("_id")) * 1000 + 203,
										alarmIntent, 0);
						alarmManager.cancel(displayIntent);

						cal.add(Calendar.HOUR, 1);
						displayIntent = PendingIntent
								.getBroadcast(getApplicationContext(),
										Integer.parseInt(getIntent()
												.getStringExtra("_id")) * 1000 + 202,
										alarmIntent, 0);
						alarmManager.cancel(displayIntent);

						cal.add(Calendar.HOUR, 1);
						displayIntent = PendingIntent
								.getBroadcast(getApplicationContext(),
										Integer.parseInt(getIntent()
												.getStringExtra("_id")) * 1000 + 201,
										alarmIntent, 0);
						alarmManager.cancel(displayIntent);

						// arrDate is month/day/year, so index 2 is the year, 0 the month and 1 the
						// day.
						separated = arrDate.split("/");
						cal.set(Calendar.YEAR, Integer.parseInt(separated[2]));
						cal.set(Calendar.MONTH, Integer.parseInt(separated[0]) - 1);
						cal.set(Calendar.DATE, Integer.parseInt(separated[1]));

						separated = arr_time.getText().toString().split(":");

						hour_t = Integer.parseInt(separated[0]);

						cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
						separated = separated[1].split(" ");

						cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
						cal.set(Calendar.SECOND, 0);

						// Settin AM/ PM according to Time string
						if (separated[1].equalsIgnoreCase("PM")) {
							cal.set(Calendar.AM_PM, Calendar.PM);
						} else {
							cal.set(Calendar.AM_PM, Calendar.AM);
						}

						cal.add(Calendar.SECOND, (int) t.gmtoff);
						cal.add(
								Calendar.SECOND,
								-(int) (Double.parseDouble(destGmtDiff) * 60.0 * 60.0));

						// Arrival reminders begin three hours before arrival and are converted
						// with destGmtDiff instead of orgGmtDiff.
						cal.add(Calendar.HOUR, -3);

						// Reseting 3hr, 2hr, 1hr notification
						displayIntent = PendingIntent
								.getBroadcast(getApplicationContext(),
										Integer.parseInt(getIntent()
												.getStringExtra("_id")) * 1000 + 303,
										alarmIntent, 0);
						alarmManager.cancel(displayIntent);
						cal.add(Calendar.HOUR, 1);
						displayIntent = PendingIntent
								.getBroadcast(getApplicationContext(),
										Integer.parseInt(getIntent()
												.getStringExtra("_id")) * 1000 + 302,
										alarmIntent, 0);
						alarmManager.cancel(displayIntent);
						cal.add(Calendar.HOUR, 1);
						displayIntent = PendingIntent
								.getBroadcast(getApplicationContext(),
										Integer.parseInt(getIntent()
												.getStringExtra("_id")) * 1000 + 301,
										alarmIntent, 0);
						alarmManager.cancel(displayIntent);

						// Registers fresh alarms from the edited fields after the old ones were
						// removed above.
						SendAlarmNotification(Integer.parseInt(getIntent()
								.getStringExtra("_id")));

						finish();

					} else {

						myDbHelper = new DataBaseHelper(MyTripsAddFlighs.this);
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
						// Created on the UI thread, so handleMessage runs there once this click
						// handler returns. msg.what carries the inserted row id.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {

								// Getting the inserted id from message variable
								SendAlarmNotification(msg.what);
								super.handleMessage(msg);
							}
						};

						Thread insertThread = new Thread() {
							public void run() {

								Message msg;
								try {

									long _id = myDbHelper.insertTripsFlights(
											code, airline.getText().toString(),
											icao_code, flightNo.getText()
													.toString(), from_ap_code,
											to_ap_code, from_ap_name,
											to_ap_name, Dbdate, rec_no.getText()
													.toString(), dep_time
													.getText().toString(),
											arr_time.getText().toString(),
											time_sort, from_country,
											to_country, orgLat, orgLong,
											destLat, destLong, orgGmtDiff,
											destGmtDiff, depDate, arrDate,
											orgApName, destApName);

									msg = Message.obtain();
									// The row id is narrowed to int for the message and for the
									// alarm request codes derived from it.
									msg.what = (int) _id;

									handler.sendMessage(msg);

								} catch (Exception sqle) {
									Log.i(toString() + "SqlException",
											sqle.toString());
								}
							}
						};
						insertThread.run(); // on this thread: its message reaches SendAlarmNotification before onDestroy

						// With e-mail notification ticked, finishing waits for AsyncNotifyEmail's
						// onPostExecute; otherwise the screen closes now.
						if (chk_box.isChecked()) {

							if (validEmail(email_et.getText().toString())) {
								new AsyncNotifyEmail()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												(String[]) null);
							}

						} else {
							finish();
						}

					}
				} else {
					// Reached when the last schedule lookup returned nothing. OK closes the screen
					// without saving.
					AlertDialog.Builder noNet = new AlertDialog.Builder(
							MyTripsAddFlighs.this);
					noNet.setTitle("Flight Info Not Available");

					noNet.setIcon(R.drawable.alert_dialog_icon);
					noNet.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}

							});
					noNet.show();
				}
			}
		});

		layout_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(MyTripsAddFlighs.this,
						SimpleCalendarViewActivity.class);

				// Calendar months are zero-based, so +1 gives the month as displayed. The minimum
				// passed is the day before today, and maxdate, set by updateDisplay, is one year
				// ahead.
				int tempmonth = mMonth + 1;
				String dateStr = (mDay - 1) + "-" + tempmonth + "-" + mYear;
				i.putExtra("mindate", dateStr);
				i.putExtra("field", "trips_fl");
				i.putExtra("calendar_title", getString(R.string.departure_date));
				i.putExtra("maxdate", maxdate);

				// The calendar runs as a child activity of this group under the id Calendar.
				// CLEAR_TOP lets each tap restart it under that id, and its decor view becomes the
				// dialog content.
				calendarview = MyTripsAddFlighs.this
						.getLocalActivityManager()
						.startActivity(
								"Calendar",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				mDateTimeDialog.setContentView(calendarview);
				mDateTimeDialog.show();
			}
		});

		dep_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// time tells the shared mTimeSetListener which TextView to write, so it has to be
				// set before showDialog.
				time = dep_time;
				isDep = true;
				showDialog(TIME_DIALOG_ID);
			}
		});

		spinner_dep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				time = dep_time;
				isDep = true;
				showDialog(TIME_DIALOG_ID);
			}
		});

		arr_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDep = false;
				time = arr_time;
				showDialog(TIME_DIALOG_IDARR);
			}
		});

		spinner_arr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDep = false;
				time = arr_time;
				showDialog(TIME_DIALOG_IDARR);
			}
		});

		// An en-US calendar gives Gregorian year, month and day numbers whatever the device
		// locale.
		Calendar c = Calendar.getInstance(new Locale("en", "US"));
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDisplay(date);

		icon_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the network first, then the airline and flight number, before any request
				// is built.
				if (!isOnline()) {
					noNetwork();

				} else {

					if (InputValid()) {

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(flightNo.getWindowToken(),
								0);
						progressBar1.setVisibility(View.VISIBLE);
						Calendar cal = Calendar.getInstance(new Locale("en",
								"US"));
						// Dbdate is parsed back to read its day, month and year. If parsing fails,
						// the calendar keeps today's date.
						SimpleDateFormat curFormater = new SimpleDateFormat(
								"yyyy-MM-dd", new Locale("en", "US"));

						try {
							cal.setTime(curFormater.parse(Dbdate));
						} catch (Exception e) {
							e.printStackTrace();
						}

						int mon = cal.get(Calendar.MONTH) + 1;

						// Schedule query for airline code, flight number and date. The month is
						// sent 1-based, and the free-text values pass through encodeParam.
						urlstr = "http://www.flightdata.example/rpc/fa/flightScheduleFA.php?flight="
								+ encodeParam(code)
								+ "&flightnumber="
								+ encodeParam(flightNo.getText().toString())
								+ "&day="
								+ cal.get(Calendar.DAY_OF_MONTH)
								+ "&month="
								+ mon
								+ "&year="
								+ cal.get(Calendar.YEAR)
								+ "&ml="
								+ myPrefs.getString("default_language_code", "en")
										.toLowerCase() + "&device=android";

						AsyncLoadAirport loadfeed = new AsyncLoadAirport();
						loadfeed.execute(new String[0]);
					}
				}
			}

		});

		// Starts the EasyTracker session that onStop ends.
		EasyTracker.getInstance(this).activityStart(this);

	}

	/**
	 * Only the airline picker is started for a result, so requestCode is not checked. A cancelled
	 * pick leaves airline, code and icao_code unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			airline.setText(data.getStringExtra("title"));
			code = data.getStringExtra("code");
			icao_code = data.getStringExtra("icao");
		}

	}

	// updates the date in the TextView
	private void updateDisplay(TextView mDateDisplay) {
		// Builds three strings from mYear, mMonth and mDay: the d-M-yyyy text Utils formats for
		// display, Dbdate padded as yyyy-MM-dd, and maxdate one year ahead. For example, mMonth 2
		// and mDay 7 in year Y give "7-3-Y", Dbdate "Y-03-07" and maxdate "7-3-(Y+1)".
		int tempmMonth = mMonth + 1;
		String dateStr = mDay + "-" + tempmMonth + "-" + mYear;
		if (tempmMonth < 10)
			Dbdate = mYear + "-0" + tempmMonth + (mDay < 10 ? "-0" : "-") + mDay;
		else
			Dbdate = mYear + "-" + tempmMonth + (mDay < 10 ? "-0" : "-") + mDay;

		String newDateStr = Utils.formatfromdateAddTrips(dateStr);

		// maxdate for calendar
		int y = mYear + 1;
		maxdate = mDay + "-" + tempmMonth + "-" + y;

		mDateDisplay.setText(newDateStr);
	}

	/**
	 * Downloads the schedule for urlstr and copies the first entry's route, times, coordinates,
	 * offsets and dates into the shared fields. It returns the whole array so the caller can tell
	 * one flight from several. An empty array or a missing key throws, and fields set before the
	 * failure keep their new values.
	 */
	public JSONArray getFlightSchedule() throws Exception {
		URL updateURL = new URL(urlstr);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current = 0;
		// Reads the body byte by byte into a growing buffer, then decodes it with the platform
		// default charset.
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}

		/* Convert the Bytes read to a String. */
		String html = new String(baf.toByteArray());

		// The body is a bare JSON array. Wrapping it as {"popup":{"menuitem":...}} lets JSONObject
		// parse it and the array be read back by key.
		jString = "{ \"popup\": {\"menuitem\":";
		jString = jString + html + "}}";

		JSONArray menuitemArray = new JSONObject(jString).getJSONObject("popup")
				.getJSONArray("menuitem");

		from_ap_code = menuitemArray.getJSONObject(0).getString("originIATA");
		// from and to are shown as CODE:name, the same form a picker entry has before its line
		// break.
		from = from_ap_code
				+ ":"
				+ menuitemArray.getJSONObject(0).getString("originName");

		from_country = menuitemArray.getJSONObject(0)
				.getString("originCountry");

		// The _baki texts are "city,country", shown under each airport code.
		from_baki = menuitemArray.getJSONObject(0).getString("originCity")
				+ "," + from_country;

		to_ap_code = menuitemArray.getJSONObject(0).getString("destinationIATA");
		to = to_ap_code
				+ ":"
				+ menuitemArray.getJSONObject(0).getString("destinationName");

		to_country = menuitemArray.getJSONObject(0).getString(
				"destinationCountry");

		to_baki = menuitemArray.getJSONObject(0).getString("destinationCity")
				+ "," + to_country;

		dep_hour = menuitemArray.getJSONObject(0).getString("depTimeHour");

		dep_mnt = menuitemArray.getJSONObject(0).getString("depTimeMin");
		arr_hour = menuitemArray.getJSONObject(0).getString("arrTimeHour");

		arr_mnt = menuitemArray.getJSONObject(0).getString("arrTimeMin");

		from_ap_name = menuitemArray.getJSONObject(0).getString("originCity");
		to_ap_name = menuitemArray.getJSONObject(0).getString("destinationCity");

		orgLat = menuitemArray.getJSONObject(0).getString("originLatitude");

		orgLong = menuitemArray.getJSONObject(0).getString("originLongitude");

		destLat = menuitemArray.getJSONObject(0).getString("destinationLatitude");
		destLong = menuitemArray.getJSONObject(0).getString("destinationLongitude");

		orgGmtDiff = menuitemArray.getJSONObject(0).getString("originGMTDiff");

		destGmtDiff = menuitemArray.getJSONObject(0)
				.getString("destinationGMTDiff");

		orgApName = menuitemArray.getJSONObject(0).getString("originName");

		destApName = menuitemArray.getJSONObject(0).getString("destinationName");

		depDate = menuitemArray.getJSONObject(0).getString("depDate");

		arrDate = menuitemArray.getJSONObject(0).getString("arrDate");

		return menuitemArray;
	}

	/**
	 * Seeds each time picker from the current h:mm AM/PM text of its field. This needs that text
	 * shape, or parseInt throws. Because showDialog reuses a dialog once built, later openings
	 * start from the first seeded time.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			Calendar cal = Calendar.getInstance();
			String[] separated = Dbdate.split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[2]));

			separated = dep_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// With HOUR and AM_PM, Calendar reads 12 AM as noon, so "12:xx PM" sets AM. "12:xx AM"
			// sets PM, which rolls to hour 0 of the next day; only hour and minute are used here.
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.PM);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// false asks for a 12-hour picker; HOUR_OF_DAY gives it the 24-hour value it expects.
			return new TimePickerDialog(this, mTimeSetListener,
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					false);
		case TIME_DIALOG_IDARR:
			cal = Calendar.getInstance();
			separated = Dbdate.split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[2]));

			separated = arr_time.getText().toString().split(":");

			hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.PM);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}

			return new TimePickerDialog(this, mTimeSetListener,
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					false);
		}
		return null;
	}

	/**
	 * Shared by both time dialogs. It writes the picked time as h:mm AM/PM into the field held in
	 * time and, for departures, also sets time_sort. For example, 20:05 gives time_sort "20:05"
	 * and text "8:05 PM"; 0:30 gives "00:30" and "12:30 AM".
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// The else belongs to the inner if, so both branches run only for departures.
			if (isDep)
				if (hourOfDay < 10)
					time_sort = "0" + hourOfDay + (minute < 10 ? ":0" : ":") + minute;
				else
					time_sort = hourOfDay + (minute < 10 ? ":0" : ":") + minute;

			String ampm = "AM";
			int temp = hourOfDay;

			if (temp >= 12) {
				temp = temp - 12;
				ampm = "PM";
			}
			if (temp == 0)
				temp = 12;

			if (minute < 10)
				time.setText(String.valueOf(temp) + ":0" + minute + " " + ampm);
			else
				time.setText(String.valueOf(temp) + ":" + minute + " " + ampm);
		}
	};

	/**
	 * Shows a no-network alert whose OK button only closes it.
	 */
	public void noNetwork() {
		AlertDialog.Builder noNet = new AlertDialog.Builder(this);
		noNet.setTitle(R.string.network_not_available);

		noNet.setIcon(R.drawable.alert_dialog_icon);
		noNet.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}

				});
		noNet.show();
	}

	/**
	 * True only when an active network exists and is connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the airline before the flight number and reports only the first missing value in an
	 * alert. A false result stops the search.
	 */
	private boolean InputValid() {
		boolean valid = true;
		StringBuilder validationText = new StringBuilder();
		if (airline.getText() == null
				|| airline.getText().toString().equals("")) {
			validationText.append("Please select an airline");
			valid = false;
		} else if (flightNo.getText() == null
				|| flightNo.getText().toString().equals("")) {
			validationText.append("Please give flight no");
			valid = false;
		}

		if (!valid) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.alert_label))
					.setMessage(validationText.toString())
					.setPositiveButton(getString(R.string.alert_dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
								}
							}).show();
		}

		return valid;
	}

	/**
	 * Stores the dialog in the static field before showing it so that postdownload's item click
	 * can dismiss it.
	 */
	void callcustomdialog(CustomizeDialog custDialog, TextView txttemp,
			String txttitle, String type) {
		customizeDialog = custDialog;
		customizeDialog.showdialog(txttemp, txttitle, type);
		customizeDialog.show();

	}

	/**
	 * Starts a text search only once the key has three or more characters; shorter keys leave
	 * mString empty and start nothing. The adapter argument is not used, because postdownload
	 * builds a new one.
	 */
	public void updateAdapter(CharSequence s, ArrayAdapter<String> adapter,
			ListView aCT, TextView temptxt, String type) {
		key = s.toString();

		int keylength = key.length();

		try {

			// Reset first so that a failed parse in DownloadImageTask shows an empty list rather
			// than the previous results.
			mString = new String[0];
			if (keylength >= 3) {
				DownloadImageTask task = new DownloadImageTask();
				task.aCtemp = aCT;
				task.texttemp = temptxt;
				task.type = type;
				task.execute("asd");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the airport service for airports near the fix, with latitude and longitude in Java's
	 * default double text, and returns the parsed list.
	 */
	private String[] parsegps(Location location) throws Exception {
		String urlstr = "http://www.flightdata.example/rpc/getairportfromcodes.php?";
		urlstr += "content=listonly&type=geo&lat=";
		urlstr += location.getLatitude();
		urlstr += "&long=";
		urlstr += location.getLongitude();
		urlstr += "&ml=" + lang_code + "&device=android";

		// Whitespace becomes %20; the rest of the query is sent as built.
		urlstr = urlstr.replaceAll("\\s", "%20");

		// Create a URL for the desired page
		list = getairports(urlstr);

		return list;
	}

	/**
	 * Constructing LocationBasedService shows the progress dialog, which must exist before the
	 * provider check because the no-provider branch cancels it. The network provider is preferred
	 * over GPS. Updates are requested at most every 1000 ms and every 100 m.
	 */
	public void gpsupdateAdapter(ArrayAdapter<String> adapter, ListView aCT,
			TextView temptxt, String type) {

		LocationListener mlocListener = new LocationBasedService(aCT, temptxt,
				type);
		String provider = null;
		if (addFlOb.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (addFlOb.lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else {
			Toast.makeText(addFlOb, "Provider Not available", Toast.LENGTH_SHORT)
					.show();
			progressDialog.cancel();
		}
		if (provider != null) {
			addFlOb.lm.requestLocationUpdates(provider, 1000, 100, mlocListener);
		}

	}

	/**
	 * Runs on the UI thread after either download task and shows mString in the picker list, with
	 * the result count in its footer. An item click copies that row's parallel-array values into
	 * the departure or arrival fields.
	 */
	private void postdownload(ListView aCtemp, TextView texttemp) {

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				addFlOb, R.layout.list_item, mString);
		adapter.setNotifyOnChange(true);
		aCtemp.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		CustomizeDialog.titleProgressBar.setVisibility(View.GONE);
		CustomizeDialog.footer_auto.setText(addFlOb.getString(R.string.found)
				+ mString.length + addFlOb.getString(R.string.results));

		aCtemp.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// For an ArrayAdapter the id is the row position, so it indexes the parallel
				// arrays directly.
				customizeDialog.dismiss();

				// Setting Label According to Id Which list selected

				if (isfrmAp) {
					from_ap_code = codes[((int) id)];
					from = list[((int) id)];
					from_country = countryarr[((int) id)];
					from_baki = citiesarr[((int) id)] + ","
							+ from_country;
					from_ap_name = citiesarr[((int) id)];
					orgLat = latarr[((int) id)];
					orgLong = longarr[((int) id)];
					orgGmtDiff = gmtDiffArr[((int) id)];
					// Cuts the airport title out of an entry built by getairports as
					// CODE:title,\nCity, Country, taking the text between the first ':' and ",\n".
					orgApName = from.substring(from.indexOf(':') + 1, from.indexOf(",\n"));

					from_ap.setText(from);
					from_ap_baki.setText(from_baki);

				} else {
					to_ap_code = codes[((int) id)];
					to = list[((int) id)];
					to_country = countryarr[((int) id)];

					to_baki = citiesarr[((int) id)] + "," + countryarr[((int) id)];
					to_ap_name = citiesarr[((int) id)];

					destLat = latarr[((int) id)];
					destLong = longarr[((int) id)];
					destGmtDiff = gmtDiffArr[((int) id)];
					destApName = to.substring(to.indexOf(':') + 1, to.indexOf(",\n"));
					to_ap.setText(to);
					to_ap_baki.setText(to_baki);

				}
			}

		});

		// hide input method on scroll

		aCtemp.setOnScrollListener(new OnScrollListener() {

			// Hides the keyboard on every scroll-state change so it does not cover the list while
			// the user browses.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager) addFlOb
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						CustomizeDialog.textViewfrom.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * Builds the text-search query from key and lang_code and returns the parsed list. The field
	 * key is overwritten with its UTF-8 URL-encoded form.
	 */
	private String[] parse() throws Exception {
		String urlstr = "http://www.flightdata.example/rpc/getairportfromcodes.php?";
		urlstr += "content=listonly&key=";

		key = URLEncoder.encode(key, "utf-8");

		urlstr += key;
		urlstr += "&ml=" + lang_code;
		// URLEncoder already turned spaces in key into '+', so this replacement only reaches other
		// whitespace, such as any in lang_code.
		urlstr = urlstr.replaceAll("\\s", "%20");

		// Create a URL for the desired page
		list = getairports(urlstr);

		return list;
	}

	/**
	 * Scratch text for the wrapped response, shared by getFlightSchedule and getairports.
	 */
	private String jString = "";

	/**
	 * Downloads an airport list and wraps it the same way getFlightSchedule does so JSONObject can
	 * parse it. It then fills list and the parallel arrays one entry at a time.
	 */
	private String[] getairports(String urlstr) throws Exception {
		try {

			URL updateURL = new URL(urlstr);
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);

			}

			/* Convert the Bytes read to a String. */
			String html = new String(baf.toByteArray());

			jString = "{ \"popup\": {\"menuitem\":";
			jString = jString + html + "}}";

			jObject = new JSONObject(jString);

			JSONArray menuitemArray = jObject.getJSONObject("popup")
					.getJSONArray("menuitem");

			int lengtharr = menuitemArray.length();
			list = new String[lengtharr];
			codes = new String[lengtharr];
			citiesarr = new String[lengtharr];
			countryarr = new String[lengtharr];
			latarr = new String[lengtharr];
			longarr = new String[lengtharr];
			gmtDiffArr = new String[lengtharr];
			int i = 0;
			// If any field of entry i is missing, list is cut to its first i entries and reading
			// stops. The other arrays keep full length, but only indexes below i can be clicked,
			// and there all arrays agree. For example, a bad third entry leaves two entries.
			while ((i < lengtharr)) {

				try {
					codes[i] = menuitemArray.getJSONObject(i)
							.getString("s_code");
					citiesarr[i] = menuitemArray.getJSONObject(i)
							.getString("s_city");
					latarr[i] = menuitemArray.getJSONObject(i)
							.getString("s_latitude");
					longarr[i] = menuitemArray.getJSONObject(i)
							.getString("s_longitude");
					gmtDiffArr[i] = menuitemArray.getJSONObject(i)
							.getString("s_gmtdiff");
					countryarr[i] = menuitemArray.getJSONObject(i)
							.getString("s_country");
					// Entry text: CODE:title, a line break, then City, Country.
					list[i] = codes[i]
							+ ":"
							+ menuitemArray.getJSONObject(i)
									.getString("s_title") + ",\n"
							+ citiesarr[i] + ", " + countryarr[i];
					i++;
				} catch (Exception e) {
					e.printStackTrace();
					list = Arrays.copyOf(list, i);
					break;
				}
			}
			return list;

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Clears every static field so the next instance starts with no route, date or dialog left
	 * over, then closes the database.
	 */
	@Override
	protected void onDestroy() {
		date = null;
		Dbdate = null;
		dummy_from_ap = null;
		from_ap_baki = null;
		from_ap = null;
		to_ap_baki = null;
		to_ap = null;
		dep_time = null;
		arr_time = null;
		time = null;
		customizeDialog = null;
		addFlOb = null;
		lang_code = null;
		from_ap_code = null;
		to_ap_code = null;
		from_ap_name = null;
		to_ap_name = null;
		from = null;
		from_baki = null;
		to = null;
		to_baki = null;
		from_country = null;
		to_country = null;
		orgLat = null;
		orgLong = null;
		destLat = null;
		destLong = null;
		orgGmtDiff = null;
		destGmtDiff = null;
		depDate = null;
		arrDate = null;
		orgApName = null;
		destApName = null;
		mDateTimeDialog = null;
		muldialog = null;
		// myDbHelper is still null if no database was opened on this screen, so a failure here is
		// ignored.
		try {
			myDbHelper.closeDB();
		} catch (Exception e) {
		}
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	/**
	 * Ends the EasyTracker session begun at the end of onCreate.
	 */
	@Override
	protected void onStop() {

		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/**
	 * Text airport search. It runs parse off the UI thread and then hands mString to postdownload;
	 * on failure mString keeps the empty array that updateAdapter set.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, String[]> {
		ListView aCtemp;
		TextView texttemp;
		String type;

		@Override
		protected void onPreExecute() {
			// The picker's progress bar stays visible until postdownload hides it.
			CustomizeDialog.titleProgressBar.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(String[] result) {

			postdownload(aCtemp, texttemp);
		}

		@Override
		protected String[] doInBackground(String... arg0) {
			try {
				mString = parse();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mString;
		}
	}

	/**
	 * Waits for a location fix for the picker. The constructor shows a cancelable progress dialog
	 * whose cancel stops the updates, and each fix starts a DownloadGpsTask.
	 */
	public class LocationBasedService implements LocationListener {
		ListView aCT;
		TextView temptxt;
		String type;

		public LocationBasedService(ListView aCtem, TextView texttem, String typ) {
			aCT = aCtem;
			temptxt = texttem;
			type = typ;

			progressDialog = ProgressDialog.show(addFlOb, // context
					"Current location", // title
					"Fetching current location", // message
					true, // indeterminate
					true, new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							addFlOb.lm.removeUpdates(LocationBasedService.this);
						}
					});
		}

		@Override
		public void onLocationChanged(Location location) {

			DownloadGpsTask gpstask = new DownloadGpsTask();
			gpstask.aCtemp = aCT;
			gpstask.texttemp = temptxt;
			gpstask.type = type;
			gpstask.myLocation = location;
			gpstask.execute("asd");
			// Dialog.cancel runs the OnCancelListener set in the constructor, so the first fix
			// also removes this listener's updates.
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
	 * Location airport search. Unlike the text search, it sets mString to an empty array itself
	 * when the query fails.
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

		protected void onPostExecute(String[] result) {

			postdownload(aCtemp, texttemp);
		}

		@Override
		protected String[] doInBackground(String... arg0) {
			try {
				mString = parsegps(myLocation);
			} catch (Exception e) {
				mString = new String[0];
				e.printStackTrace();
			}

			return mString;
		}
	}

	/**
	 * Runs getFlightSchedule off the UI thread and retries once on any exception. A null result
	 * after two failures marks the flight info invalid.
	 */
	private class AsyncLoadAirport extends
			AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled so a second search cannot start while this one runs; re-enabled in
			// onPostExecute.
			icon_search.setEnabled(false);
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray jsArray = null;
			try {
				jsArray = getFlightSchedule();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					jsArray = getFlightSchedule();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return jsArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			progressBar1.setVisibility(View.GONE);
			upgrade.setVisibility(View.GONE);
			upgrade_note.setVisibility(View.GONE);

			layout_from.setVisibility(View.VISIBLE);
			layout_to.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
			rec_no.setVisibility(View.VISIBLE);
			email_layout.setVisibility(View.VISIBLE);
			icon_search.setEnabled(true);

			if (result != null) {
				validFlightinfo = true;
				// Several flights: the array is stored on the application object and
				// MyTripsMultipleFlight opens inside a non-cancelable dialog. The shared fields
				// still hold the first entry's values from getFlightSchedule.
				if (result.length() > 1) {
					application.setJsArray(result);
					muldialog = new Dialog(MyTripsAddFlighs.this);
					muldialog.setCancelable(false);
					muldialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					muldialog.getWindow().getAttributes().windowAnimations = R.style.InfoDialogAnimation;
					Intent i = new Intent(MyTripsAddFlighs.this,
							MyTripsMultipleFlight.class);
					mulFlightsView = MyTripsAddFlighs.this
							.getLocalActivityManager()
							.startActivity(
									"selectflight",
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					muldialog.setContentView(mulFlightsView);
					muldialog.show();
				} else {

					// One flight: the values getFlightSchedule stored are shown directly.
					from_ap.setText(from);
					from_ap_baki.setText(from_baki);
					to_ap.setText(to);
					to_ap_baki.setText(to_baki);

					// Pads hour and minute to two digits, so hour "7" and minute "5" give "07:05".
					time_sort = (dep_hour.length() < 2 ? "0" : "") + dep_hour + (dep_mnt.length() < 2 ? ":0" : ":") + dep_mnt;
					String ampm = "AM";
					int temp = 0;
					try
					{
						// If the hour is not a number, temp stays 0 and the text shows 12 AM.
						temp = Integer.parseInt(dep_hour);
					}catch (Exception e) {
						e.printStackTrace();
					}

					// Converts to 12-hour form: hour 13 gives 1 PM and hour 0 gives 12 AM.
					if (temp >= 12) {
						temp = temp - 12;
						ampm = "PM";
					}
					if (temp == 0)
						temp = 12;

					dep_time.setText(String.valueOf(temp) + ":" + dep_mnt + " " + ampm);

					try
					{
						temp = Integer.parseInt(arr_hour);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					ampm = "AM";

					if (temp >= 12) {
						temp = temp - 12;
						ampm = "PM";
					}
					if (temp == 0)
						temp = 12;

					arr_time.setText(String.valueOf(temp) + ":" + arr_mnt + " " + ampm);

				}
			} else {
				validFlightinfo = false;

			}
		}
	}

	/**
	 * Loads the row named by the _id extra. The database is opened on the UI thread in
	 * onPreExecute and queried in the background. onPostExecute then copies every column into the
	 * views and shared fields before closing the cursor and database.
	 */
	private class AsyncLoadEditData extends AsyncTask<String[], Void, Cursor> {

		@Override
		protected void onPreExecute() {

			myDbHelper = new DataBaseHelper(MyTripsAddFlighs.this);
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

		protected Cursor doInBackground(final String[]... marker) {
			try {
				cur = myDbHelper.getTripsFlightsEdit(Integer
						.parseInt(getIntent().getStringExtra("_id")));
			} catch (Exception sqle) {
				Log.i(this.toString() + "SqlException", sqle.toString());

			}

			return cur;

		}

		protected void onPostExecute(Cursor result) {

			// Only the first row of the result is read.
			cur.moveToFirst();
			from_ap.setText(cur.getString(cur
					.getColumnIndex("from_airport_code"))
					+ ":"
					+ cur.getString(cur.getColumnIndex("from_airport_name")));

			to_ap.setText(cur.getString(cur.getColumnIndex("to_airport_code"))
					+ ":"
					+ cur.getString(cur.getColumnIndex("to_airport_name")));

			// the sort key in its 24-hour form ("08:00") from the 12-hour departure time ("8:00 AM")
			String[] dep = cur.getString(cur.getColumnIndex("dep_time")).split("[: ]");
			// Worked cases: "12:15 AM" gives 12 % 12 + 0 = 0, so "00:15", and "12:15 PM" gives 12.
			int dep_hour = Integer.parseInt(dep[0]) % 12 + ("PM".equals(dep[2]) ? 12 : 0);
			time_sort = (dep_hour < 10 ? "0" : "") + dep_hour + ":" + dep[1];
			dep_time.setText(cur.getString(cur.getColumnIndex("dep_time")));
			arr_time.setText(cur.getString(cur.getColumnIndex("arr_time")));

			// entry_date is kept raw in Dbdate below and is formatted only for display.
			date.setText(Utils.formatfromDbdate(cur.getString(cur
					.getColumnIndex("entry_date"))));
			flightNo.setText(cur.getString(cur.getColumnIndex("flight_no")));
			rec_no.setText(cur.getString(cur.getColumnIndex("record_no")));
			airline.setText(cur.getString(cur.getColumnIndex("airline_name")));
			from_country = cur.getString(cur.getColumnIndex("from_country"));
			from_ap_baki
					.setText(cur.getString(cur.getColumnIndex("from_airport_name"))
							+ "," + from_country);
			to_country = cur.getString(cur.getColumnIndex("to_country"));
			to_ap_baki.setText(cur.getString(cur.getColumnIndex("to_airport_name"))
					+ "," + to_country);

			code = cur.getString(cur.getColumnIndex("airline_code"));
			icao_code = (cur
					.getString(cur.getColumnIndex("airline_icao_code")));
			from_ap_code = (cur.getString(cur.getColumnIndex("from_airport_code")));
			to_ap_code = (cur.getString(cur.getColumnIndex("to_airport_code")));
			from_ap_name = (cur.getString(cur.getColumnIndex("from_airport_name")));
			to_ap_name = (cur.getString(cur.getColumnIndex("to_airport_name")));
			orgLat = (cur.getString(cur.getColumnIndex("org_lat")));
			orgLong = (cur.getString(cur.getColumnIndex("org_lon")));
			destLat = (cur.getString(cur.getColumnIndex("dest_lat")));
			destLong = (cur.getString(cur.getColumnIndex("dest_lon")));
			orgGmtDiff = (cur.getString(cur.getColumnIndex("org_gmt_diff")));
			destGmtDiff = (cur.getString(cur.getColumnIndex("dest_gmt_diff")));

			orgApName = (cur.getString(cur.getColumnIndex("org_ap_name")));
			destApName = (cur.getString(cur.getColumnIndex("dest_ap_name")));
			depDate = (cur.getString(cur.getColumnIndex("dep_date")));

			arrDate = (cur.getString(cur.getColumnIndex("arr_date")));
			Dbdate = cur.getString(cur.getColumnIndex("entry_date"));
			cur.close();
			myDbHelper.closeDB();

		}
	}

	/**
	 * Opens the store listing named in the URI through an ACTION_VIEW intent.
	 */
	public void Upgrade(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=com.garvero.airport.pro")));
	}

	// Sending Notification through Alarm

	private void SendAlarmNotification(int _id) {

		// Registers up to seven one-shot RTC_WAKEUP alarms for row _id, each gated by its own
		// preference. Departure reminders use Dbdate, dep_time and orgGmtDiff; arrival reminders
		// use arrDate, arr_time and destGmtDiff. Every alarm carries the full flight record plus
		// notify_type (24, 3, 2 or 1) and isArr. Request codes are _id*1000 plus a slot, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing alarm with the same code.
		Calendar cal;

		// One reference time for all seven checks, taken before any calculation.
		Calendar calNow = Calendar.getInstance();

		// checking for 24 hr notification

		if (myPrefs.getBoolean("chk_in_notification_24hour", true)) {

			cal = Calendar.getInstance();
			String[] separated = Dbdate.split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[2]));

			// Moves to the previous day first, so the hour and minute set next give the same clock
			// time 24 hours earlier.
			cal.add(Calendar.HOUR, -24);

			separated = dep_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				// "12:xx PM" sets AM because HOUR 12 with AM is noon. "12:xx AM" sets HOUR_OF_DAY
				// 0, which wins because it is set after HOUR. So "12:40 AM" gives 00:40 and "12:40
				// PM" 12:40.
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.HOUR_OF_DAY, 0);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Now convert from airport local time to device local time

			Time t = new Time();
			t.setToNow();

			// Airport time to device time. For example, with orgGmtDiff -5 on a device at UTC+2,
			// +7200 s and then +18000 s turn an 08:00 departure into 15:00.
			cal.add(Calendar.SECOND, (int) t.gmtoff);
			cal.add(Calendar.SECOND,
					-(int) (Double.parseDouble(orgGmtDiff) * 60.0 * 60.0));

			// Only future times are scheduled; a reminder whose moment has already passed is
			// skipped.
			if (calNow.getTimeInMillis() < cal.getTimeInMillis()) {
				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

				intent.putExtra("_id", _id);
				intent.putExtra("title", airline.getText().toString());
				intent.putExtra("s_code", code);
				intent.putExtra("date", Dbdate);
				intent.putExtra("flight_no", flightNo.getText().toString());
				intent.putExtra("from_ap_code", from_ap_code);
				intent.putExtra("from_ap_name", from_ap_name);
				intent.putExtra("to_ap_code", to_ap_code);
				intent.putExtra("to_ap_name", to_ap_name);
				intent.putExtra("dep_time", dep_time.getText().toString());
				intent.putExtra("arr_time", arr_time.getText().toString());
				intent.putExtra("record_no", rec_no.getText().toString());
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", orgLat);
				intent.putExtra("org_lon", orgLong);
				intent.putExtra("dest_lat", destLat);
				intent.putExtra("dest_lon", destLong);
				intent.putExtra("org_gmt_diff", orgGmtDiff);
				intent.putExtra("dest_gmt_diff", destGmtDiff);
				intent.putExtra("dep_date", depDate);
				intent.putExtra("arr_date", arrDate);
				intent.putExtra("org_ap_name", orgApName);
				intent.putExtra("dest_ap_name", destApName);
				intent.putExtra("notify_type", 24);
				intent.putExtra("isArr", false);

				// Slot 0 (_id*1000), the first code the edit path cancels.
				PendingIntent sender = PendingIntent.getBroadcast(
						getApplicationContext(), _id * 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

			}

		}

		// checking for 3hr departure notification

		if (myPrefs.getBoolean("notification_int_dep_3hour", true)) {

			cal = Calendar.getInstance();
			String[] separated = Dbdate.split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[2]));

			separated = dep_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.HOUR_OF_DAY, 0);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Now convert from airport local time to device local time

			Time t = new Time();
			t.setToNow();

			cal.add(Calendar.SECOND, (int) t.gmtoff);
			cal.add(Calendar.SECOND,
					-(int) (Double.parseDouble(orgGmtDiff) * 60.0 * 60.0));

			// Three hours before departure, slot 203.
			cal.add(Calendar.HOUR, -3);

			if (calNow.getTimeInMillis() < cal.getTimeInMillis()) {

				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

				intent.putExtra("_id", _id);
				intent.putExtra("title", airline.getText().toString());
				intent.putExtra("s_code", code);
				intent.putExtra("date", Dbdate);
				intent.putExtra("flight_no", flightNo.getText().toString());
				intent.putExtra("from_ap_code", from_ap_code);
				intent.putExtra("from_ap_name", from_ap_name);
				intent.putExtra("to_ap_code", to_ap_code);
				intent.putExtra("to_ap_name", to_ap_name);
				intent.putExtra("dep_time", dep_time.getText().toString());
				intent.putExtra("arr_time", arr_time.getText().toString());
				intent.putExtra("record_no", rec_no.getText().toString());
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", orgLat);
				intent.putExtra("org_lon", orgLong);
				intent.putExtra("dest_lat", destLat);
				intent.putExtra("dest_lon", destLong);
				intent.putExtra("org_gmt_diff", orgGmtDiff);
				intent.putExtra("dest_gmt_diff", destGmtDiff);
				intent.putExtra("dep_date", depDate);
				intent.putExtra("arr_date", arrDate);
				intent.putExtra("org_ap_name", orgApName);
				intent.putExtra("dest_ap_name", destApName);
				intent.putExtra("notify_type", 3);
				intent.putExtra("isArr", false);

				PendingIntent sender = PendingIntent.getBroadcast(
						getApplicationContext(), _id * 1000 + 203, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}

		}
		// checking for 3hr Arrival notification

		if (myPrefs.getBoolean("notification_int_arr_3hour", false)) {

			// Off by default, unlike the departure reminders and the 1-hour arrival reminder,
			// which default to on.
			cal = Calendar.getInstance();
			// arrDate is month/day/year: index 2 is the year, 0 the month, 1 the day.
			String[] separated = arrDate.split("/");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[2]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[0]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[1]));

			separated = arr_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.HOUR_OF_DAY, 0);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Now convert from airport local time to device local time

			Time t = new Time();
			t.setToNow();

			cal.add(Calendar.SECOND, (int) t.gmtoff);
			cal.add(Calendar.SECOND,
					-(int) (Double.parseDouble(destGmtDiff) * 60.0 * 60.0));

			// Three hours before arrival, slot 303.
			cal.add(Calendar.HOUR, -3);

			if (calNow.getTimeInMillis() < cal.getTimeInMillis()) {
				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

				intent.putExtra("_id", _id);
				intent.putExtra("title", airline.getText().toString());
				intent.putExtra("s_code", code);
				intent.putExtra("date", Dbdate);
				intent.putExtra("flight_no", flightNo.getText().toString());
				intent.putExtra("from_ap_code", from_ap_code);
				intent.putExtra("from_ap_name", from_ap_name);
				intent.putExtra("to_ap_code", to_ap_code);
				intent.putExtra("to_ap_name", to_ap_name);
				intent.putExtra("dep_time", dep_time.getText().toString());
				intent.putExtra("arr_time", arr_time.getText().toString());
				intent.putExtra("record_no", rec_no.getText().toString());
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", orgLat);
				intent.putExtra("org_lon", orgLong);
				intent.putExtra("dest_lat", destLat);
				intent.putExtra("dest_lon", destLong);
				intent.putExtra("org_gmt_diff", orgGmtDiff);
				intent.putExtra("dest_gmt_diff", destGmtDiff);
				intent.putExtra("dep_date", depDate);
				intent.putExtra("arr_date", arrDate);
				intent.putExtra("org_ap_name", orgApName);
				intent.putExtra("dest_ap_name", destApName);
				intent.putExtra("notify_type", 3);
				intent.putExtra("isArr", true);

				PendingIntent sender = PendingIntent.getBroadcast(
						getApplicationContext(), _id * 1000 + 303, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}
		}

		// checking for 2hr departure Notification

		if (myPrefs.getBoolean("notification_int_dep_2hour", true)) {

			cal = Calendar.getInstance();
			String[] separated = Dbdate.split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[2]));

			separated = dep_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.HOUR_OF_DAY, 0);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Now convert from airport local time to device local time

			Time t = new Time();
			t.setToNow();

			cal.add(Calendar.SECOND, (int) t.gmtoff);
			cal.add(Calendar.SECOND,
					-(int) (Double.parseDouble(orgGmtDiff) * 60.0 * 60.0));

			// Two hours before departure, slot 202.
			cal.add(Calendar.HOUR, -2);

			if (calNow.getTimeInMillis() < cal.getTimeInMillis()) {

				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

				intent.putExtra("_id", _id);
				intent.putExtra("title", airline.getText().toString());
				intent.putExtra("s_code", code);
				intent.putExtra("date", Dbdate);
				intent.putExtra("flight_no", flightNo.getText().toString());
				intent.putExtra("from_ap_code", from_ap_code);
				intent.putExtra("from_ap_name", from_ap_name);
				intent.putExtra("to_ap_code", to_ap_code);
				intent.putExtra("to_ap_name", to_ap_name);
				intent.putExtra("dep_time", dep_time.getText().toString());
				intent.putExtra("arr_time", arr_time.getText().toString());
				intent.putExtra("record_no", rec_no.getText().toString());
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", orgLat);
				intent.putExtra("org_lon", orgLong);
				intent.putExtra("dest_lat", destLat);
				intent.putExtra("dest_lon", destLong);
				intent.putExtra("org_gmt_diff", orgGmtDiff);
				intent.putExtra("dest_gmt_diff", destGmtDiff);
				intent.putExtra("dep_date", depDate);
				intent.putExtra("arr_date", arrDate);
				intent.putExtra("org_ap_name", orgApName);
				intent.putExtra("dest_ap_name", destApName);
				intent.putExtra("notify_type", 2);
				intent.putExtra("isArr", false);

				PendingIntent sender = PendingIntent.getBroadcast(
						getApplicationContext(), _id * 1000 + 202, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}
		}
		// checking for 2hour Arrival Notification

		if (myPrefs.getBoolean("notification_int_arr_2hour", false)) {

			// Also off by default; the arrival-side calculation matches the 3-hour one apart from
			// the step.
			cal = Calendar.getInstance();
			String[] separated = arrDate.split("/");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[2]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[0]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[1]));

			separated = arr_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.HOUR_OF_DAY, 0);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Now convert from airport local time to device local time

			Time t = new Time();
			t.setToNow();

			cal.add(Calendar.SECOND, (int) t.gmtoff);
			cal.add(Calendar.SECOND,
					-(int) (Double.parseDouble(destGmtDiff) * 60.0 * 60.0));

			// Two hours before arrival, slot 302.
			cal.add(Calendar.HOUR, -2);

			if (calNow.getTimeInMillis() < cal.getTimeInMillis()) {
				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

				intent.putExtra("_id", _id);
				intent.putExtra("title", airline.getText().toString());
				intent.putExtra("s_code", code);
				intent.putExtra("date", Dbdate);
				intent.putExtra("flight_no", flightNo.getText().toString());
				intent.putExtra("from_ap_code", from_ap_code);
				intent.putExtra("from_ap_name", from_ap_name);
				intent.putExtra("to_ap_code", to_ap_code);
				intent.putExtra("to_ap_name", to_ap_name);
				intent.putExtra("dep_time", dep_time.getText().toString());
				intent.putExtra("arr_time", arr_time.getText().toString());
				intent.putExtra("record_no", rec_no.getText().toString());
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", orgLat);
				intent.putExtra("org_lon", orgLong);
				intent.putExtra("dest_lat", destLat);
				intent.putExtra("dest_lon", destLong);
				intent.putExtra("org_gmt_diff", orgGmtDiff);
				intent.putExtra("dest_gmt_diff", destGmtDiff);
				intent.putExtra("dep_date", depDate);
				intent.putExtra("arr_date", arrDate);
				intent.putExtra("org_ap_name", orgApName);
				intent.putExtra("dest_ap_name", destApName);
				intent.putExtra("notify_type", 2);
				intent.putExtra("isArr", true);

				PendingIntent sender = PendingIntent.getBroadcast(
						getApplicationContext(), _id * 1000 + 302, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}

		}

		// checking for 1hr departure notification
		if (myPrefs.getBoolean("notification_int_dep_1hour", true)) {

			cal = Calendar.getInstance();
			String[] separated = Dbdate.split("-");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[1]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[2]));

			separated = dep_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.HOUR_OF_DAY, 0);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Now convert from airport local time to device local time

			Time t = new Time();
			t.setToNow();

			cal.add(Calendar.SECOND, (int) t.gmtoff);
			cal.add(Calendar.SECOND,
					-(int) (Double.parseDouble(orgGmtDiff) * 60.0 * 60.0));

			// One hour before departure, slot 201; -3600 s is the same step as -1 hour.
			cal.add(Calendar.SECOND, -3600);

			if (calNow.getTimeInMillis() < cal.getTimeInMillis()) {
				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

				intent.putExtra("_id", _id);
				intent.putExtra("title", airline.getText().toString());
				intent.putExtra("s_code", code);
				intent.putExtra("date", Dbdate);
				intent.putExtra("flight_no", flightNo.getText().toString());
				intent.putExtra("from_ap_code", from_ap_code);
				intent.putExtra("from_ap_name", from_ap_name);
				intent.putExtra("to_ap_code", to_ap_code);
				intent.putExtra("to_ap_name", to_ap_name);
				intent.putExtra("dep_time", dep_time.getText().toString());
				intent.putExtra("arr_time", arr_time.getText().toString());
				intent.putExtra("record_no", rec_no.getText().toString());
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", orgLat);
				intent.putExtra("org_lon", orgLong);
				intent.putExtra("dest_lat", destLat);
				intent.putExtra("dest_lon", destLong);
				intent.putExtra("org_gmt_diff", orgGmtDiff);
				intent.putExtra("dest_gmt_diff", destGmtDiff);
				intent.putExtra("dep_date", depDate);
				intent.putExtra("arr_date", arrDate);
				intent.putExtra("org_ap_name", orgApName);
				intent.putExtra("dest_ap_name", destApName);
				intent.putExtra("notify_type", 1);
				intent.putExtra("isArr", false);

				PendingIntent sender = PendingIntent.getBroadcast(
						getApplicationContext(), _id * 1000 + 201, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}
		}

		// checking for 1hr arrival Notification

		if (myPrefs.getBoolean("notification_int_arr_1hour", true)) {

			cal = Calendar.getInstance();
			String[] separated = arrDate.split("/");
			cal.set(Calendar.YEAR, Integer.parseInt(separated[2]));
			cal.set(Calendar.MONTH, Integer.parseInt(separated[0]) - 1);
			cal.set(Calendar.DATE, Integer.parseInt(separated[1]));

			separated = arr_time.getText().toString().split(":");

			int hour_t = Integer.parseInt(separated[0]);

			cal.set(Calendar.HOUR, Integer.parseInt(separated[0]));
			separated = separated[1].split(" ");

			cal.set(Calendar.MINUTE, Integer.parseInt(separated[0]));
			cal.set(Calendar.SECOND, 0);

			// Settin AM/ PM according to Time string
			if (separated[1].equalsIgnoreCase("PM")) {
				if (hour_t == 12)
					cal.set(Calendar.AM_PM, Calendar.AM);
				else
					cal.set(Calendar.AM_PM, Calendar.PM);
			} else {
				if (hour_t == 12)
					cal.set(Calendar.HOUR_OF_DAY, 0);
				else
					cal.set(Calendar.AM_PM, Calendar.AM);
			}
			// Now convert from airport local time to device local time

			Time t = new Time();
			t.setToNow();

			cal.add(Calendar.SECOND, (int) t.gmtoff);
			cal.add(Calendar.SECOND,
					-(int) (Double.parseDouble(destGmtDiff) * 60.0 * 60.0));

			// One hour before arrival, slot 301.
			cal.add(Calendar.HOUR, -1);

			if (calNow.getTimeInMillis() < cal.getTimeInMillis()) {

				Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

				intent.putExtra("_id", _id);
				intent.putExtra("title", airline.getText().toString());
				intent.putExtra("s_code", code);
				intent.putExtra("date", Dbdate);
				intent.putExtra("flight_no", flightNo.getText().toString());
				intent.putExtra("from_ap_code", from_ap_code);
				intent.putExtra("from_ap_name", from_ap_name);
				intent.putExtra("to_ap_code", to_ap_code);
				intent.putExtra("to_ap_name", to_ap_name);
				intent.putExtra("dep_time", dep_time.getText().toString());
				intent.putExtra("arr_time", arr_time.getText().toString());
				intent.putExtra("record_no", rec_no.getText().toString());
				intent.putExtra("icao", icao_code);
				intent.putExtra("org_lat", orgLat);
				intent.putExtra("org_lon", orgLong);
				intent.putExtra("dest_lat", destLat);
				intent.putExtra("dest_lon", destLong);
				intent.putExtra("org_gmt_diff", orgGmtDiff);
				intent.putExtra("dest_gmt_diff", destGmtDiff);
				intent.putExtra("dep_date", depDate);
				intent.putExtra("arr_date", arrDate);
				intent.putExtra("org_ap_name", orgApName);
				intent.putExtra("dest_ap_name", destApName);
				intent.putExtra("notify_type", 1);
				intent.putExtra("isArr", true);

				PendingIntent sender = PendingIntent.getBroadcast(
						getApplicationContext(), _id * 1000 + 301, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}
		}
	}

	/**
	 * Swaps the e-mail field and its label as the box is ticked, so an address can be typed only
	 * while e-mail notification is wanted.
	 */
	public void checkEmail(View v) {
		if (((CheckBox) v).isChecked()) {
			email_et.setVisibility(View.VISIBLE);
			email_tv.setVisibility(View.GONE);

		} else {
			email_et.setVisibility(View.GONE);
			email_tv.setVisibility(View.VISIBLE);

		}

	}

	private boolean validEmail(String string) {

		return true;
	}

	/**
	 * Sends the e-mail notification request off the UI thread and closes the screen when it ends,
	 * whether or not the request succeeded.
	 */
	private class AsyncNotifyEmail extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray jsArray = null;
			try {
				jsArray = getNotifyId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsArray;
		}

		@Override
		protected void onPostExecute(JSONArray result) {

			// Runs after success or failure alike, because doInBackground catches every exception.
			finish();

		}
	}

	/**
	 * Builds the notify query: e-mail, airline, route, flight number and a notification time two
	 * hours before arrival in UTC. It then reads the response and requires it to parse as a JSON
	 * object, otherwise throwing to the caller.
	 */
	private JSONArray getNotifyId() throws Exception {

		JSONArray jsArray = null;

		Calendar cal = Calendar.getInstance();
		String[] separated = arrDate.split("/");
		cal.set(Calendar.YEAR, Integer.parseInt(separated[2]));
		cal.set(Calendar.MONTH, Integer.parseInt(separated[0]) - 1);
		cal.set(Calendar.DATE, Integer.parseInt(separated[1]));

		separated = arr_time.getText().toString().split(":");

		int tempMin = Integer.parseInt(separated[1].split(" ")[0]);
		// 12-hour to 24-hour: "3:40 PM" gives 3 % 12 + 12 = 15, "12:10 AM" gives 0 and "12:10 PM"
		// gives 12.
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separated[0]) % 12 + (separated[1].endsWith("PM") ? 12 : 0));
		cal.set(Calendar.MINUTE, tempMin);
		cal.set(Calendar.SECOND, 0);

		// Subtracting destGmtDiff hours turns arrival-airport time into UTC: 15:40 at offset -5
		// becomes 20:40, and the two-hour step below makes 18:40.
		cal.add(Calendar.MINUTE, -(int) (Double.parseDouble(destGmtDiff) * 60.0));
		cal.add(Calendar.MINUTE, -(2 * 60));

		// Sent unpadded as yyyy-M-d H:m, with Calendar's zero-based month raised by one.
		int temp_mon = cal.get(Calendar.MONTH) + 1;
		String s = "http://www.flightdata.example/rpc/notify.php?email="
				+ encodeParam(email_et.getText().toString()) + "&airline_name="
				+ encodeParam(airline.getText().toString()) + "&airline_code="
				+ encodeParam(code) + "&from=" + encodeParam(from_ap_code)
				+ "&to=" + encodeParam(to_ap_code) + "&fromCity="
				+ encodeParam(from_ap_name) + "&toCity=" + encodeParam(to_ap_name)
				+ "&action=add&notificationTime=" + cal.get(Calendar.YEAR)
				+ "-" + temp_mon + "-" + cal.get(Calendar.DAY_OF_MONTH) + " "
				+ cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE) + "&arrivalTime="
				+ encodeParam(arr_time.getText().toString()) + "&flightnumber="
				+ encodeParam(flightNo.getText().toString());

		// The only raw whitespace left is the space between date and time in notificationTime,
		// which becomes %20.
		s = s.replaceAll("\\s", "%20");

		// Create a URL for the desired page

		URL updateURL = new URL(s);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}

		/* Convert the Bytes read to a String. */
		String html = new String(baf.toByteArray());

		// parsed only to check that the response is valid JSON
		new JSONObject(html);

		return jsArray;

	}

	/**
	 * URL-encodes a query value as UTF-8; null becomes the text "null" through String.valueOf.
	 * UTF-8 is always available, so the checked exception is only rewrapped.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cancels the edit loader so its onPostExecute does not run after leaving. In add mode
	 * loadEdit was never assigned, and the empty catch absorbs the resulting exception.
	 */
	@Override
	public void onBackPressed() {
		try {
			loadEdit.cancel(true);
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

}
