/*
 * Builds the app's main tabbed screen, choosing its tabs from the third part of the package name
 * and from saved preferences, after applying the language saved under "default_language_code". The
 * TabHost and TabSpecs are static fields. The store methods read static fields of FlightsActivity,
 * TravelGroup, HotelsActivity, CarsActivity and Airport, so those screens must have filled them
 * first. When the screen is saved or destroyed, the current tab index is written as
 * "lastclosedtab", and the flight, hotel and car form values are serialized into the "preference"
 * store, plus airport details when airport_app is set. onCreate reads "lastclosedtab" back to
 * reopen that tab.
 */
package com.zenrevio;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenrevio.shopping.Shopping;
import com.zenrevio.utils.ObjectSerializer;
import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Deprecation warnings are suppressed because the class relies on deprecated platform APIs such as
 * TabActivity, android.hardware.Camera, Configuration.locale, updateConfiguration and
 * getRunningTasks.
 */
@SuppressWarnings( { "deprecation", "unchecked" })
public class Tabviewapp extends TabActivity {
	// Set to true only in the non-shopping branch of onCreate; onDestroy and onSaveInstanceState
	// read it to decide whether storeairportvalues runs.
	private boolean airport_app = false;
	// Static, so it outlives this activity instance; onDestroy and onSaveInstanceState read its
	// current tab index.
	public static TabHost tabHost;
	// Hold the last TabSpecs built; a spec not reassigned in a run, such as spec3 when no back
	// camera exists, keeps whatever value it had before.
	public static TabHost.TabSpec spec1, spec2, spec3, spec4, spec5;
	// Assigned in onCreate before any store method runs; onDestroy and onSaveInstanceState fetch
	// it again from the same "preference" file.
	private SharedPreferences myPrefs;
	// Chooses one of three tab sets, adds each tab in display order, then reopens the tab index
	// saved by the last onDestroy or onSaveInstanceState.
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get language code from settigns and set locale
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		Resources res = getResources(); // Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics(); // and get the strings from string.xml file
		android.content.res.Configuration conf = res.getConfiguration();
		// The saved code is lowercased and falls back to "en" when missing, so a stored "FR"
		// becomes the locale "fr".
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		// Done before setContentView and every getString or setText below, so the layout and tab
		// labels load in the chosen language.
		res.updateConfiguration(conf, dm);
		// Also changes the JVM default locale, so locale-dependent formatting anywhere in the
		// process follows the same language.
		Locale.setDefault(conf.locale);

		setContentView(R.layout.main);
		Intent intent;
		tabHost = getTabHost();
		// The third dot-separated part of the package name chooses the layout. For example,
		// "com.garvero.airport" gives "airport". The package name needs at least three parts, or
		// arr[2] throws.
		String[] arr = getPackageName().split("[.]");
		if (arr[2].equalsIgnoreCase("shopping")) {// if its shopper app
			intent = new Intent().setClass(
					this,
					Shopping.class); // Initialize a TabSpec for each tab and add it to the TabHost
			// Inflating against the tab widget with attachToRoot false gives the view that
			// parent's layout params without adding it; addTab attaches it later.
			View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			TextView title = (TextView) tabIndicator.findViewById(R.id.title);
			title.setText(R.string.shopping);
			ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.ic_tab_shopping);
			// The tag names the tab, the inflated view is its label, and the Intent makes the tab
			// host run Shopping as the tab's content.
			spec1 = tabHost.newTabSpec("shopping").setIndicator(
					tabIndicator).setContent(intent);
			tabHost.addTab(spec1);
			// Do the same for the other tabs
			View tabindicator2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			TextView title2 = (TextView) tabindicator2.findViewById(R.id.title);
			title2.setText(R.string.travel_label);
			ImageView icon2 = (ImageView) tabindicator2.findViewById(R.id.icon);
			icon2.setImageResource(R.drawable.ic_tab_travel);
			// The Intent is reassigned for each tab because each TabSpec keeps the Intent it was
			// given.
			intent = new Intent().setClass(this, TravelGroup.class);
			spec2 = tabHost.newTabSpec("travel").setIndicator(tabindicator2)
					.setContent(intent);
			tabHost.addTab(spec2);
			// The barcode tab is added only with a back camera; without one the shopping set has
			// four tabs, so rewards sits at index 2 and more at index 3.
			if (this.ifBackCamExist()) {
				View tabindicator5 = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
						getTabWidget(), false);
				TextView title5 = (TextView) tabindicator5.findViewById(R.id.title);
				title5.setText(R.string.barcode);
				ImageView icon5 = (ImageView) tabindicator5.findViewById(R.id.icon);
				icon5.setImageResource(R.drawable.ic_tab_barcode);

				intent = new Intent().setClass(this, BarCode.class);
				spec3 = tabHost.newTabSpec("barcode").setIndicator(tabindicator5).setContent(intent);
				tabHost.addTab(spec3);

			}
			View tabindicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
					getTabWidget(), false);
			TextView title3 = (TextView) tabindicator3.findViewById(R.id.title);
			title3.setText(R.string.rewards);
			ImageView icon3 = (ImageView) tabindicator3.findViewById(R.id.icon);
			icon3.setImageResource(R.drawable.ic_tab_rewards);

			intent = new Intent().setClass(this, RewardsGroup.class);
			spec4 = tabHost.newTabSpec("rewards").setIndicator(tabindicator3)
					.setContent(intent);
			tabHost.addTab(spec4);

			View tabindicator4 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
					false);
			TextView title4 = (TextView) tabindicator4.findViewById(R.id.title);
			title4.setText(R.string.more);
			ImageView icon4 = (ImageView) tabindicator4.findViewById(R.id.icon);
			icon4.setImageResource(R.drawable.ic_tab_settings);
			intent = new Intent().setClass(this, More.class);
			spec5 = tabHost.newTabSpec("more").setIndicator(tabindicator4).setContent(intent);
			tabHost.addTab(spec5);
		}
		// if its airport app then load this tabs and add to view.
		else {
			// Marks this run as the airport layout so the destroy and save paths also store the
			// Airport fields.
			airport_app = true;
			// This branch runs when "shopper_app_enabled" is missing or false; only an explicit
			// true picks the layout that adds a shopping tab.
			if (myPrefs.getBoolean("shopper_app_enabled", false) != true) {
				// Reusable Intent for each tab
				intent = new Intent().setClass(this, Airport.class); // Initialize a TabSpec for each tab and add it to the TabHost
				View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
				TextView title = (TextView) tabIndicator.findViewById(R.id.title);
				title.setText(R.string.airport);
				ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
				icon.setImageResource(R.drawable.ic_tab_airport);
				spec1 = tabHost.newTabSpec("airport").setIndicator(tabIndicator).setContent(intent);
				tabHost.addTab(spec1);
				// Do the same for the other tabs
				View tabindicator2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
						false);
				TextView title2 = (TextView) tabindicator2.findViewById(R.id.title);
				title2.setText(R.string.airport_finder);
				ImageView icon2 = (ImageView) tabindicator2.findViewById(R.id.icon);
				icon2.setImageResource(R.drawable.ic_tab_airportfinder);
				intent = new Intent().setClass(this, AirportFinder.class);
				spec2 = tabHost.newTabSpec("frugalflyer").setIndicator(tabindicator2).setContent(intent);
				tabHost.addTab(spec2);

				// Any value other than 1, including the default 0 when unset, shows the phone
				// directory instead of the trips screen at index 2.
				if (myPrefs.getInt("show_travel", 0) == 1) {
					View tabindicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
							false);
					TextView title3 = (TextView) tabindicator3.findViewById(R.id.title);
					title3.setText(R.string.my_trips);
					ImageView icon3 = (ImageView) tabindicator3.findViewById(R.id.icon);
					icon3.setImageResource(R.drawable.ic_tab_phone);
					intent = new Intent().setClass(this, MyTrips.class);
					// Both choices use the tag "phones", so a lookup by that tag finds index 2
					// whichever screen it holds.
					spec3 = tabHost.newTabSpec("phones").setIndicator(tabindicator3).setContent(intent);
					tabHost.addTab(spec3);
				} else {
					View tabindicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
							false);
					TextView title3 = (TextView) tabindicator3.findViewById(R.id.title);
					title3.setText(R.string.phone_tab_label);
					ImageView icon3 = (ImageView) tabindicator3.findViewById(R.id.icon);
					icon3.setImageResource(R.drawable.ic_tab_phone);

					intent = new Intent().setClass(this, PhoneDirectory.class);
					spec3 = tabHost.newTabSpec("phones").setIndicator(tabindicator3).setContent(intent);
					tabHost.addTab(spec3);
				}

				// With "show_travel" at 1 a travel tab is inserted at index 3 and more moves to
				// index 4; otherwise more is index 3, so a saved index can point at a different
				// tab after this setting changes.
				if (myPrefs.getInt("show_travel", 0) == 1) {
					tabindicator2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
							false);
					title2 = (TextView) tabindicator2.findViewById(R.id.title);
					title2.setText(R.string.travel_label);
					icon2 = (ImageView) tabindicator2.findViewById(R.id.icon);
					icon2.setImageResource(R.drawable.ic_tab_travel);
					intent = new Intent().setClass(this, com.zenrevio.TravelGroup.class);
					spec4 = tabHost.newTabSpec("travel").setIndicator(tabindicator2).setContent(intent);
					tabHost.addTab(spec4);
				}

				View tabindicator4 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
						false);
				TextView title4 = (TextView) tabindicator4.findViewById(R.id.title);
				title4.setText(R.string.more);
				ImageView icon4 = (ImageView) tabindicator4.findViewById(R.id.icon);
				icon4.setImageResource(R.drawable.ic_tab_settings);

				intent = new Intent().setClass(this, More.class);
				spec5 = tabHost.newTabSpec("more").setIndicator(tabindicator4).setContent(intent);
				tabHost.addTab(spec5);
				// Restores the last tab inside this branch; the same check after the whole if/else
				// runs again for every branch.
				if (myPrefs.contains("lastclosedtab"))
					tabHost.setCurrentTab(myPrefs.getInt("lastclosedtab", 0));
			} else {
				// reusable intent for tabspecs.
				intent = new Intent().setClass(this, Airport.class); // Initialize a TabSpec for each tab and add it to the TabHost
				View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
				TextView title = (TextView) tabIndicator.findViewById(R.id.title);
				title.setText(R.string.airport);
				ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
				icon.setImageResource(R.drawable.ic_tab_airport);
				// With the shopper flag set, the trips screen moves to index 1 under the
				// "frugalflyer" tag, and index 2 holds travel or the phone directory.
				spec1 = tabHost.newTabSpec("airport").setIndicator(tabIndicator).setContent(intent);
				tabHost.addTab(spec1);
				// Do the same for the other tabs
				View tabindicator2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
						false);
				TextView title2 = (TextView) tabindicator2.findViewById(R.id.title);
				title2.setText(R.string.my_trips);
				ImageView icon2 = (ImageView) tabindicator2.findViewById(R.id.icon);
				icon2.setImageResource(R.drawable.ic_tab_phone);
				intent = new Intent().setClass(this, MyTrips.class);
				spec2 = tabHost.newTabSpec("frugalflyer").setIndicator(tabindicator2).setContent(intent);
				tabHost.addTab(spec2);

				if (myPrefs.getInt("show_travel", 0) == 1) {
					View tabindicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
							false);
					TextView title3 = (TextView) tabindicator3.findViewById(R.id.title);
					title3.setText(R.string.travel_label);
					ImageView icon3 = (ImageView) tabindicator3.findViewById(R.id.icon);
					icon3.setImageResource(R.drawable.ic_tab_travel);
					intent = new Intent().setClass(this, TravelGroup.class);
					// Here the travel screen is registered under the tag "phones", matching the
					// tag used for index 2 in the other branches.
					spec3 = tabHost.newTabSpec("phones").setIndicator(tabindicator3).setContent(intent);
					tabHost.addTab(spec3);
				} else {
					View tabindicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
							false);
					TextView title3 = (TextView) tabindicator3.findViewById(R.id.title);
					title3.setText(R.string.phone_tab_label);
					ImageView icon3 = (ImageView) tabindicator3.findViewById(R.id.icon);
					icon3.setImageResource(R.drawable.ic_tab_phone);

					intent = new Intent().setClass(this, PhoneDirectory.class);
					spec3 = tabHost.newTabSpec("phones").setIndicator(tabindicator3).setContent(intent);
					tabHost.addTab(spec3);
				}

				View tabindicator3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
				TextView title3 = (TextView) tabindicator3.findViewById(R.id.title);
				title3.setText(R.string.shopping);
				ImageView icon3 = (ImageView) tabindicator3.findViewById(R.id.icon);
				icon3.setImageResource(R.drawable.ic_tab_shopping);

				intent = new Intent().setClass(this, Shopping.class);
				// The shopping tab is registered under the tag "travel", so a lookup by that tag
				// in this layout finds shopping.
				spec4 = tabHost.newTabSpec("travel").setIndicator(tabindicator3).setContent(intent);
				tabHost.addTab(spec4);

				View tabindicator4 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
						false);
				TextView title4 = (TextView) tabindicator4.findViewById(R.id.title);
				title4.setText(R.string.more);
				ImageView icon4 = (ImageView) tabindicator4.findViewById(R.id.icon);
				icon4.setImageResource(R.drawable.ic_tab_settings);

				intent = new Intent().setClass(this, More.class);
				spec5 = tabHost.newTabSpec("more").setIndicator(tabindicator4).setContent(intent);
				tabHost.addTab(spec5);

			}
		}
		// Runs for all three layouts; the stored value is a position, not a tag, so it selects
		// whatever tab now has that index.
		if (myPrefs.contains("lastclosedtab")) {
			tabHost.setCurrentTab(myPrefs.getInt("lastclosedtab", 0));
		}
	}

	// Saves language, last tab and form values as the activity goes away; the locale is set again
	// first so getString in the store methods returns the saved language's labels.
	protected void onDestroy() {
		super.onDestroy();
		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE); // set language before application is going to destroy.
		Resources res = getResources(); // Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics(); // and get the strings from string.xml file
		android.content.res.Configuration conf = res.getConfiguration();
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);
		Locale.setDefault(conf.locale);
		// Read from the static tabHost, the index becomes the "lastclosedtab" that onCreate
		// restores.
		int currenttab = tabHost.getCurrentTab();
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// used for track last clicked tab
		prefsEditor.putInt("lastclosedtab", currenttab);
		// Each destroy also clears the "logged_in" flag in the same commit.
		prefsEditor.putBoolean("logged_in", false);
		prefsEditor.commit();

		// Each store runs in its own try so a NullPointerException from one does not skip the
		// later ones; other exception types still leave this method.
		try {
			this.storeflightvalues();
		} catch (NullPointerException n) {
		}
		try {
			this.storehotelvalues();
		} catch (NullPointerException n) {
		}
		try {
			this.storecarvalues();
		} catch (NullPointerException n) {
		}
		// Not wrapped in a try, so any exception thrown while reading Airport fields propagates
		// out of onDestroy.
		if (airport_app)
			this.storeairportvalues();

	}

	// Runs the same locale reset and stores as onDestroy, but catches every exception from the
	// flight, hotel and car stores, so a bad spinner index does not abort saving state.
	public void onSaveInstanceState(Bundle savedInstanceState) {// used for flight, hotel and car booking.

		myPrefs = this.getSharedPreferences("preference", MODE_PRIVATE);
		Resources res = getResources(); // Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics(); // and get the strings from string.xml file
		android.content.res.Configuration conf = res.getConfiguration();
		conf.locale = new Locale(myPrefs.getString("default_language_code", "en").toLowerCase());
		res.updateConfiguration(conf, dm);
		Locale.setDefault(conf.locale);

		try {
			this.storeflightvalues();
		} catch (Exception n) {
		}
		try {
			this.storehotelvalues();
		} catch (Exception e) {
		}
		try {
			this.storecarvalues();
		} catch (Exception e) {
			// Only the car store reports its failure; the flight and hotel failures are dropped
			// silently.
			e.printStackTrace();
		}

		if (airport_app) {
			this.storeairportvalues();
		}
		// used for track last clicked tab

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for the single most recent task, and topActivity is the activity showing at the
		// front of that task.
		List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		// The tab and the "logged_in" reset are written only when the front activity belongs to
		// another package; while the app stays in front, for example another screen of this app on
		// top, nothing is written here.
		if (!componentInfo.getPackageName().equalsIgnoreCase(this.getPackageName())) {
			int currenttab = tabHost.getCurrentTab();
			SharedPreferences.Editor prefsEditor = myPrefs.edit();
			// used for track last clicked tab
			prefsEditor.putInt("lastclosedtab", currenttab);
			prefsEditor.putBoolean("logged_in", false);
			prefsEditor.commit();
		}
		// Called after the preference writes, so the platform saves the tab host's own state last.
		super.onSaveInstanceState(savedInstanceState);
	}

	// Collects the flight form into a TreeMap of 13 string entries with sorted keys and stores it,
	// serialized to one string, under "flightsarray".
	public void storeflightvalues() throws NullPointerException {
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		Map<String, String> flightsarray = new TreeMap<String, String>();
		TabviewApplication flights_obj = (TabviewApplication) getApplication();
		// A fresh FlightsActivity instance is created only to call getcityfromstring on the
		// labels.
		FlightsActivity flightsactivity = new FlightsActivity();
		String from_countrycode = null, to_countrycode = null, from_citycode = null, to_citycode = null, from_label = null, to_label = null, from_citylabel = null, to_citylabel = null, dep_date = null, ret_date = null, non_stop, triptype, travelers;
		// Missing codes and labels become "" so every map entry holds a string.
		from_countrycode = (FlightsActivity.flightfromcode == null) ? "" : FlightsActivity.flightfromcode;
		to_countrycode = (Utils.isBlank(FlightsActivity.flighttocode)) ? "" : FlightsActivity.flighttocode;
		from_citycode = (Utils.isBlank(FlightsActivity.flightfromcitycode)) ? "" : FlightsActivity.flightfromcitycode;
		to_citycode = (Utils.isBlank(FlightsActivity.flighttocitycode)) ? "" : FlightsActivity.flighttocitycode;
		from_label = (Utils.isBlank(FlightsActivity.textViewfrom.getText())) ? "" : (String) FlightsActivity.textViewfrom
				.getText();
		// The city label is derived from the full "from" label only when that label is not blank.
		from_citylabel = (Utils.isBlank(from_label)) ? "" : flightsactivity.getcityfromstring(from_label);
		to_label = (Utils.isBlank(FlightsActivity.textViewto.getText())) ? "" : (String) FlightsActivity.textViewto
				.getText();
		to_citylabel = (Utils.isBlank(to_label)) ? "" : flightsactivity.getcityfromstring(to_label);
		dep_date = (Utils.isBlank(FlightsActivity.mDateDisplay.getText())) ? "" : (String) FlightsActivity.mDateDisplay
				.getText();
		ret_date = (Utils.isBlank(FlightsActivity.mDateDisplayreturn.getText())) ? "" : (String) FlightsActivity.mDateDisplayreturn
				.getText();
		from_countrycode = (Utils.isBlank(from_countrycode)) ? "" : from_countrycode;
		from_citycode = (Utils.isBlank(from_citycode)) ? "" : from_citycode;
		to_citycode = (Utils.isBlank(to_citycode)) ? "" : to_citycode;
		from_label = (Utils.isBlank(from_label)) ? "" : from_label;
		from_citylabel = (Utils.isBlank(from_citylabel)) ? "" : from_citylabel;
		to_label = (Utils.isBlank(to_label)) ? "" : to_label;
		to_citylabel = (Utils.isBlank(to_citylabel)) ? "" : to_citylabel;
		// Dates are passed through Utils.formattodate only when present; a blank date stays "".
		dep_date = (Utils.isBlank(dep_date)) ? "" : Utils.formattodate(dep_date);
		ret_date = (Utils.isBlank(ret_date)) ? "" : Utils.formattodate(ret_date);
		// The non-stop and trip-type choices are pushed to the application object and kept as
		// strings for the map in the same step.
		if (FlightsActivity.nonstoptoggle.isChecked()) {
			flights_obj.setFlightsNonstop(non_stop = "true");
		} else {
			flights_obj.setFlightsNonstop(non_stop = "false");
		}
		if (FlightsActivity.roundtriptoggle.isChecked()) {
			flights_obj.setflightsTriptype(triptype = "roundtrip");
		} else {
			flights_obj.setflightsTriptype(triptype = "oneway");
		}
		String[] travelarr;
		// The traveler spinner's item id indexes this table, so id 2 stores "3"; an id above 5
		// throws ArrayIndexOutOfBoundsException, which onDestroy does not catch.
		travelarr = new String[] { "1", "2", "3", "4", "5", "6" };
		int n = (int) TravelGroup.spinner.getSelectedItemId();
		travelers = travelarr[n];
		flightsarray.put("flightfromcode", from_countrycode);
		flightsarray.put("flighttocode", to_countrycode);
		flightsarray.put("flightfromcitycode", from_citycode);
		flightsarray.put("flighttocitycode", to_citycode);
		flightsarray.put("textViewfrom", from_label);
		flightsarray.put("from_citylabel", from_citylabel);
		flightsarray.put("textViewto", to_label);
		flightsarray.put("to_citylabel", to_citylabel);
		flightsarray.put("mDateDisplay", dep_date);
		flightsarray.put("mDateDisplayreturn", ret_date);
		flightsarray.put("non_stop", non_stop);
		flightsarray.put("triptype", triptype);
		flightsarray.put("travelers", travelers);
		// TreeMap is Serializable, so the whole map fits in one preference string.
		prefsEditor.putString("flightsarray", ObjectSerializer.serialize((Serializable) flightsarray));
		prefsEditor.commit();
	}

	// Stores the hotel form under "hotelsarray", mapping spinner item ids to guest, room and
	// hotel-type values through fixed tables.
	public void storehotelvalues() throws NullPointerException {
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		Map<String, String> hotelsarray = new TreeMap<String, String>();
		// Guest ids 0 to 3 map to "1" to "4" and room ids 0 to 1 map to "1" and "2"; a room id of
		// 2 would throw ArrayIndexOutOfBoundsException.
		String[] guestname = new String[] { "1", "2", "3", "4" };
		String[] roomname = new String[] { "1", "2" };
		// The hotel-type labels come from resources, so the stored text is in whatever language
		// was applied just before this call.
		String[] hoteltypename = new String[] { getString(R.string.all), getString(R.string.economy), getString(R.string.mid), getString(R.string.upper) };
		int guest = (int) TravelGroup.spinnerguests.getSelectedItemId();
		int room = (int) TravelGroup.spinnerrooms.getSelectedItemId();
		int hoteltypes = (int) TravelGroup.spinnerhoteltype.getSelectedItemId();
		hotelsarray.put("hotelcitycode", (Utils.isBlank(HotelsActivity.hotelcitycode)) ? "" : HotelsActivity.hotelcitycode);
		hotelsarray.put("hotel_city", (Utils.isBlank(HotelsActivity.hotel_city.getText())) ? ""
				: (String) HotelsActivity.hotel_city.getText());
		hotelsarray.put("checkindate", (Utils.isBlank(HotelsActivity.checkindateDisplay.getText())) ? ""
				: Utils.formattodate((String) HotelsActivity.checkindateDisplay.getText()));
		hotelsarray.put("checkoutdate", (Utils.isBlank(HotelsActivity.checkoutdateDisplay.getText())) ? ""
				: Utils.formattodate((String) HotelsActivity.checkoutdateDisplay.getText()));
		hotelsarray.put("noguests", (Utils.isBlank(guestname[guest])) ? "" : guestname[guest]);
		hotelsarray.put("norooms", (Utils.isBlank(roomname[room])) ? "" : roomname[room]);
		hotelsarray.put("hoteltypes", (Utils.isBlank(hoteltypename[hoteltypes])) ? "" : hoteltypename[hoteltypes]);
		hotelsarray.put("hotelcity", (Utils.isBlank(HotelsActivity.hotelcity)) ? "" : HotelsActivity.hotelcity);
		hotelsarray.put("hotelstate", (Utils.isBlank(HotelsActivity.hotelstate)) ? "" : HotelsActivity.hotelstate);
		hotelsarray.put("hotelcountry", (Utils.isBlank(HotelsActivity.hotelcountry)) ? "" : HotelsActivity.hotelcountry);
		hotelsarray.put("hotelsstateid", (Utils.isBlank(HotelsActivity.hotelsstateid)) ? "" : HotelsActivity.hotelsstateid);
		hotelsarray.put("hotelscountryid", (Utils.isBlank(HotelsActivity.hotelscountryid)) ? ""
				: HotelsActivity.hotelscountryid);
		prefsEditor.putString("hotelsarray", ObjectSerializer.serialize((Serializable) hotelsarray));
		prefsEditor.commit();
	}

	// Stores the car form under "carsarray", turning spinner positions into time labels and
	// filling the drop-off fields from either the separate drop-off location or the pickup city.
	public void storecarvalues() throws NullPointerException {
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		int pickuptime;
		pickuptime = TravelGroup.spinner_pickuptime.getSelectedItemPosition();
		int dropofftime = TravelGroup.spinner_dropofftime.getSelectedItemPosition();
		String[] timenames;
		// 31 entries: positions 0 to 6 are named periods, and position 7 is "12am", so position 17
		// gives "10am" and position 30 gives "11pm".
		timenames = new String[] { getString(R.string.anytime), getString(R.string.early_morning), getString(R.string.morning), "Noon", getString(R.string.afternoon),
				getString(R.string.early_evening), getString(R.string.evening), "12am", "1am", "2am", "3am", "4am", "5am", "6am", "7am", "8am", "9am", "10am", "11am",
				"12pm", "1pm", "2pm", "3pm", "4pm", "5pm", "6pm", "7pm", "8pm", "9pm", "10pm", "11pm" };
		Map<String, String> carsarray = new TreeMap<String, String>();
		carsarray.put("carcitycode", (Utils.isBlank(CarsActivity.carcitycode)) ? "" : CarsActivity.carcitycode);
		carsarray.put("cars_city", (Utils.isBlank(CarsActivity.cars_city.getText())) ? ""
				: (String) CarsActivity.cars_city.getText());
		carsarray.put("cars_pickupdate", (Utils.isBlank(CarsActivity.cars_pickupdate.getText())) ? "" : Utils
				.formattodate((String) CarsActivity.cars_pickupdate.getText()));
		carsarray.put("cars_dropoffdate", (Utils.isBlank(CarsActivity.cars_dropoffdate.getText())) ? "" : Utils
				.formattodate((String) CarsActivity.cars_dropoffdate.getText()));
		// A blank pickup label falls back to "10am"; positions come from getSelectedItemPosition
		// rather than item ids.
		carsarray.put("pickuptime", (Utils.isBlank(timenames[pickuptime])) ? "10am" : timenames[pickuptime]);
		carsarray.put("dropofftime", (Utils.isBlank(timenames[pickuptime])) ? "10am" : timenames[dropofftime]);

		// With the toggle off, the drop-off entries reuse the pickup city text, and cardropoffcode
		// takes CarsActivity.carcity.
		if (CarsActivity.differentdropoff_toggle.isChecked()) {
			carsarray.put("isdifferent_dropoff", "y");
			carsarray.put("dropofflocation_labelentry", (Utils.isBlank(CarsActivity.cars_dropofflocation.getText())) ? ""
					: (String) CarsActivity.cars_dropofflocation.getText());
			carsarray.put("cardropoffcode", (Utils.isBlank(CarsActivity.cardropoffcode)) ? "" : CarsActivity.cardropoffcode);
			carsarray.put("cardropoffcity", (Utils.isBlank(CarsActivity.cardropoffcity)) ? "" : CarsActivity.cardropoffcity);
		} else {
			carsarray.put("isdifferent_dropoff", "n");
			carsarray.put("dropofflocation_labelentry", (Utils.isBlank(CarsActivity.cars_city.getText())) ? ""
					: (String) CarsActivity.cars_city.getText());
			carsarray.put("cardropoffcode", (Utils.isBlank(CarsActivity.carcity)) ? "" : CarsActivity.carcity);
			carsarray.put("cardropoffcity", (Utils.isBlank(CarsActivity.cars_city.getText())) ? "" : (String) CarsActivity.cars_city
					.getText());
		}
		carsarray.put("carcity", (Utils.isBlank(CarsActivity.carcity)) ? "" : CarsActivity.carcity);
		carsarray.put("carstate", (Utils.isBlank(CarsActivity.carstate)) ? "" : CarsActivity.carstate);
		carsarray.put("carcountry", (Utils.isBlank(CarsActivity.carcountry)) ? "" : CarsActivity.carcountry);
		carsarray.put("carstateid", (Utils.isBlank(CarsActivity.carstateid)) ? "" : CarsActivity.carstateid);
		carsarray.put("carcountryid", (Utils.isBlank(CarsActivity.carcountryid)) ? "" : CarsActivity.carcountryid);
		prefsEditor.putString("carsarray", ObjectSerializer.serialize((Serializable) carsarray));
		prefsEditor.commit();

	}

	// Copies the Airport static fields to individual preference keys with no try; Airport.airport
	// must be set, or getText throws.
	public void storeairportvalues() {
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		// A null in any of the plain fields below makes putString remove that key rather than
		// store a value.
		prefsEditor.putString("airport_name_more", Airport.airport.getText().toString());
		prefsEditor.putString("airport_code_more", Airport.code);
		prefsEditor.putString("airport_cityid_more", Airport.cityid);
		prefsEditor.putString("airport_gmtdiff_more", Airport.gmt);
		prefsEditor.putString("airport_countrycode", Airport.countrycode);
		prefsEditor.putString("airport_phoneno", Airport.phoneno);
		prefsEditor.putString("airport_latitude", Airport.latitude);
		prefsEditor.putString("airport_longitude", Airport.longitude);
		prefsEditor.putString("airport_email", Airport.email);
		prefsEditor.putString("airport_wifi", Airport.wifi);
		prefsEditor.putString("airport_arrival_url", Airport.arrival_url);
		prefsEditor.putString("airport_departure_url", Airport.departure_url);
		prefsEditor.putString("airport_mobile_url", Airport.mobile_url);
		prefsEditor.putString("airport_arrival_url_dtop", Airport.arrival_url_dtop);
		prefsEditor.putString("airport_departure_url_dtop", Airport.departure_url_dtop);
		prefsEditor.putString("airport_dtop_url", Airport.dtop_url);
		prefsEditor.putString("airport_cityname", Airport.cityname);
		prefsEditor.putString("airport_countryname", Airport.countryname);
		prefsEditor.putString("airport_statename", Airport.statename);
		prefsEditor.putString("airport_terminal_map", Airport.terminal_map);
		prefsEditor.putString("airport_foodshops", Airport.foodshops);
		prefsEditor.putString("airport_terminal_map_dtop", Airport.terminal_map_dtop);
		prefsEditor.putString("airport_foodshops_dtop", Airport.foodshops_dtop);

		prefsEditor.putString("fb_url_ap", Airport.fb_url);
		prefsEditor.putString("twitter_url_ap", Airport.twitter_url);
		prefsEditor.putString("googleplus_url_ap", Airport.googleplus);

		prefsEditor.putString("wiki_url_ap", Airport.wiki_url);

		prefsEditor.putString("grndTranspo_url_ap", Airport.grndTranspo);
		prefsEditor.putString("grndTranspo_dtop_url_ap", Airport.grndTranspo_dtop);

		prefsEditor.putString("rentalCarUrl_ap", Airport.rentalCarUrl);
		prefsEditor.putString("rentalCarUrl_dtop_ap", Airport.rentalCarUrl_dtop);

		prefsEditor.putString("parking_ap", Airport.parking);
		prefsEditor.putString("parking_dtop_ap", Airport.parking_dtop);

		prefsEditor.putString("directions_ap", Airport.directions);
		prefsEditor.putString("directions_dtop_ap", Airport.directions_dtop);
		// All keys are written in one commit, so they are saved together.
		prefsEditor.commit();

	}

	// Scans every camera reported by the platform and returns true if at least one faces the back;
	// with zero cameras the loop never runs and the result is false.
	private boolean ifBackCamExist() {
		boolean backcamExist = false;

		int cameraCount = Camera.getNumberOfCameras();
		// One CameraInfo object is reused; getCameraInfo overwrites its fields on each pass.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {

			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

				// There is a camera on the back.
				backcamExist = true;

			}
		}

		// The loop does not stop at the first match, so every camera is queried before returning.
		return backcamExist;
	}

}
