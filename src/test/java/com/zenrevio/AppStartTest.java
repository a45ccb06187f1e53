/*
 * Starts the whole app from SplashScreen through host.AppRun and follows each screen it reaches.
 * It covers a fresh install's language, PIN and airport steps, the tab sets a set-up user gets for
 * each show_travel and shopper setting, several tab actions, and what closing the app stores and
 * the next start restores. freshInstall and returningLaunch are the two entry paths. setUp writes
 * a set-up user's prefs and installs the database before SplashScreen runs. As used here,
 * AppRun.waiting hands over the screen now shown, and next the one started after it.
 */
package com.zenrevio;

import static host.Tests.prefs;
import static host.Tests.text;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.LocalActivityManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvero.airport.R;
import com.google.zxing.client.android.CaptureActivity;
import com.zenrevio.shopping.Shopping;
import com.zenrevio.utils.ObjectSerializer;

import host.AppRun;
import host.ShopperBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app from a launcher tap (host.AppRun): a fresh install's setup chain, a set-up user's return in
 * each tab layout, and what the app keeps when it closes. The shopper build's layout runs in
 * the shopper build: mvn -B test -Pshopper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * The exact text Airport shows for LAX, matching the name prefs written for it.
	 */
	private static final String LAX = "LAX: Los Angeles International Airport,\nLos Angeles, United States";

	/** The activity of tab n, once tapped. */
	private static Activity tab(Tabviewapp tabs, int n) {
		tabs.getTabHost().setCurrentTab(n);
		// Idling runs the work the tab switch posts, so getCurrentActivity returns the new tab's
		// activity and not the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Each tab in turn, as a tap on it selects it: the class of the activity it runs. */
	private static List<Class<?>> tabs(Tabviewapp app) {
		TabHost host = app.getTabHost();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// The tab count is read from the widget, so the returned list follows whichever layout the
		// prefs produced.
		for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
			Activity tab = tab(app, i);
			// MyTrips closes its database when the next tap pauses it, so its trips load delivers first.
			if (tab instanceof MyTrips)
				waitFor(() -> ((MyTrips) tab).getListAdapter() != null);
			assertNotNull(host.getCurrentView());
			// Every tab must have a content view and must not finish itself when it is first
			// shown.
			assertFalse(tab.isFinishing());
			classes.add(tab.getClass());
		}
		return classes;
	}

	private static void typePin(Storepin pin) {
		int[] fields = { R.id.pin_edit1, R.id.pin_edit2, R.id.pin_edit3, R.id.pin_edit4, R.id.confrimpassword_edit1,
				R.id.confrimpassword_edit2, R.id.confrimpassword_edit3, R.id.confrimpassword_edit4 };
		for (int i = 0; i < fields.length; i++)
			((EditText) pin.findViewById(fields[i])).setText(String.valueOf(i % 4 + 1));
		pin.findViewById(R.id.storepin_save).performClick();
	}

	/** Looks the airport up by typed text in DefaultAirport's search dialog, picks it, and taps Done. */
	private static void chooseAirport(DefaultAirport screen) throws InterruptedException {
		screen.findViewById(R.id.layoutairport).performClick();
		// The search dialog's field is held in a static, and setting its text starts the airport
		// lookup.
		CustomizeDialog.textViewfrom.setText("Los Angeles");
		ListView list = (ListView) DefaultAirport.customizeDialog.findViewById(R.id.customize_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Clicking the single match must close the dialog and fill the airport row with the LAX
		// text before Done is tapped.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(DefaultAirport.customizeDialog.isShowing());
		assertEquals(LAX, ((TextView) screen.findViewById(R.id.airport)).getText().toString());
		screen.findViewById(R.id.done).performClick();
	}

	/** A fresh install's setup with the language row: its language, PIN and (but in the shopper build) airport; returns the tabs. */
	private static Tabviewapp freshInstall(int row) throws Exception {
		AppRun app = AppRun.start(SplashScreen.class);
		SelectLanguage language = (SelectLanguage) app.waiting();
		ListView rows = language.getListView();
		// Clicking the row's view at its position selects that language, and Done below stores it
		// and moves on.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		language.findViewById(R.id.done).performClick();
		typePin((Storepin) app.next());
		Activity next = app.next();
		if (next instanceof DefaultAirport) { // the shopper build asks for no airport
			chooseAirport((DefaultAirport) next);
			next = app.next();
		}
		return (Tabviewapp) next;
	}

	/** Shows the Shopping tab and waits for its categories. */
	private static void shopsInCategories(Tabviewapp tabs, int tab) {
		tabs.getTabHost().setCurrentTab(tab);
		View categories = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.item_layout);
		// Categories arrive after a load, so the wait ends once the container holds at least one.
		waitFor(() -> ((ViewGroup) categories).getChildCount() > 0);
	}

	@Test
	public void freshInstallSetsLanguagePinAndAirportThenRunsEveryTab() throws Exception {
		Tabviewapp tabs = freshInstall(4); // English (United States)

		SharedPreferences prefs = prefs();
		// Language row 4 sets the country of residence to US, and the shopping check for US
		// enables the shopper tab.
		assertEquals("US", prefs.getString("country_of_res", null));
		assertTrue(prefs.getBoolean("shopper_app_enabled", false)); // canshop.php: yes for US
		assertEquals("1234", prefs.getString("pin_value", null));
		assertEquals("LAX", prefs.getString("airport_code_more", null));
		// A US fresh install gets five tabs: Airport, MyTrips, TravelGroup, Shopping and More.
		assertEquals(Arrays.asList(Airport.class, MyTrips.class, TravelGroup.class, Shopping.class, More.class), tabs(tabs));
		assertEquals(LAX, Airport.airport.getText().toString());
	}

	@Test
	public void freshInstallInTheUnitedKingdomShopsAndFindsItsTravelSites() throws Exception {
		Tabviewapp tabs = freshInstall(3); // English (United Kingdom)
		assertEquals(Arrays.asList(Airport.class, MyTrips.class, TravelGroup.class, Shopping.class, More.class), tabs(tabs));
		shopsInCategories(tabs, 3);
		// a flight search opens the country's fare site
		tabs.getTabHost().setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		// These statics are the values the form's pickers would set, so the search runs without
		// opening the dialogs.
		FlightsActivity.flightfromcode = "LAX";
		FlightsActivity.flighttocode = "JFK";
		FlightsActivity.roundtriptoggle.setChecked(false);
		// Drains the intents started so far, so the next one read is the search's.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		// FlightsActivity runs inside TravelGroup's LocalActivityManager under the id
		// "FlightsActivity".
		TravelGroup.group.getLocalActivityManager().getActivity("FlightsActivity").findViewById(R.id.flights_search).performClick();
		assertEquals("https://www.skyscanner.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
		// More > Airlines
		Intent airlines = new Intent(RuntimeEnvironment.getApplication(), MoreTravel.class).putExtra("type", "Airlines").putExtra("typecode", "fl");
		// The UK user's airline list under More is not empty.
		assertTrue(Robolectric.buildActivity(MoreTravel.class, airlines).setup().get().getListAdapter().getCount() > 0);
	}

	@Test
	public void languageWithoutRewardsSkipsThePin() throws Exception {
		AppRun app = AppRun.start(SplashScreen.class);
		ListView rows = ((SelectLanguage) app.waiting()).getListView();
		rows.performItemClick(rows.getAdapter().getView(14, null, rows), 14, 14); // Japanese
		app.waiting().findViewById(R.id.done).performClick();
		// Without rewards, the chain goes from the language straight to DefaultAirport and never
		// stores pin_set.
		assertTrue(app.next() instanceof DefaultAirport);
		assertFalse(prefs().contains("pin_set"));
	}

	/** The prefs of a user who set the app up (and its installed database); then a launcher tap. */
	private static AppRun returningLaunch(int showTravel, boolean shopper) throws Exception {
		setUp(showTravel, shopper);
		return AppRun.start(SplashScreen.class);
	}

	private static void setUp(int showTravel, boolean shopper) throws Exception {
		// These prefs mark language, PIN, database and airport as done, so SplashScreen leads
		// straight to the tabs. show_travel and shopper_app_enabled decide which tabs appear.
		prefs().edit().putString("default_language_code", "en").putString("country_of_res", "US")
				.putBoolean("pin_set", true).putString("pin_value", "1234").putString("default_ap", "LAX")
				.putBoolean("database_set", true).putBoolean("db_ud20", true).putInt("show_travel", showTravel)
				.putInt("show_airline", 1).putInt("show_hotel", 1).putInt("show_car", 1)
				.putBoolean("shopper_app_enabled", shopper).putString("airport_name_more", LAX)
				.putString("airport_code_more", "LAX").putString("airport_cityid_more", "1").commit();
		// Puts the app's database in place, as database_set in the prefs claims it is.
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
	}

	/** A user who has no PIN yet (a language without rewards, then one with them in Settings) sets it and gets on. */
	@Test
	public void returningUserWithoutPinSetsItAndGetsToTheTabs() throws Exception {
		setUp(0, false);
		// Removing pin_set while show_reward is true makes the start go through Storepin before
		// anything else.
		prefs().edit().remove("pin_set").putBoolean("show_reward", true).commit();
		AppRun app = AppRun.start(SplashScreen.class);
		typePin((Storepin) app.waiting());
		app.next().findViewById(R.id.done).performClick(); // DefaultAirport: the airport stays
		// The stored LAX is unchanged by passing through DefaultAirport.
		assertTrue(app.next() instanceof Tabviewapp);
		assertEquals("1234", prefs().getString("pin_value", null));
		assertEquals("LAX", prefs().getString("airport_code_more", null));
	}

	@Test
	public void airportLayout() throws Exception {
		// Without travel and shopping there are four tabs, with AirportFinder and PhoneDirectory.
		assertEquals(Arrays.asList(Airport.class, AirportFinder.class, PhoneDirectory.class, More.class),
				tabs((Tabviewapp) returningLaunch(0, false).waiting()));
	}

	@Test
	public void airportLayoutWithTravel() throws Exception {
		// show_travel 1 puts MyTrips and TravelGroup in place of PhoneDirectory.
		assertEquals(Arrays.asList(Airport.class, AirportFinder.class, MyTrips.class, TravelGroup.class, More.class),
				tabs((Tabviewapp) returningLaunch(1, false).waiting()));
	}

	@Test
	public void airportLayoutWithShopping() throws Exception {
		// With shopping on and travel off, MyTrips stays, Shopping joins, and AirportFinder is
		// dropped.
		assertEquals(Arrays.asList(Airport.class, MyTrips.class, PhoneDirectory.class, Shopping.class, More.class),
				tabs((Tabviewapp) returningLaunch(0, true).waiting()));
	}

	@Test
	@Category(ShopperBuild.class)
	public void shopperBuildLayout() throws Exception {
		// The shopper build leads with Shopping and adds BarCode and RewardsGroup tabs.
		assertEquals(Arrays.asList(Shopping.class, TravelGroup.class, BarCode.class, RewardsGroup.class, More.class),
				tabs((Tabviewapp) returningLaunch(1, true).waiting()));
	}

	@Test
	@Category(ShopperBuild.class)
	public void shopperBuildFreshInstallInGermanShopsInItsCategories() throws Exception {
		shopsInCategories(freshInstall(7), 0); // Deutsch
	}

	@Test
	@Category(ShopperBuild.class)
	public void shopperBuildBarcodeTabHandsTheScannedCodeToShopping() throws Exception {
		Tabviewapp app = (Tabviewapp) returningLaunch(1, true).waiting();
		app.getTabHost().setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		Activity barcode = app.getLocalActivityManager().getCurrentActivity();
		// Showing the barcode tab starts CaptureActivity for a result.
		Intent scan = shadowOf(barcode).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A RESULT_OK with SCAN_RESULT switches to tab 0. There Shopping's search field fills with
		// the product name found for that code.
		shadowOf(barcode).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0012345678905"));
		assertEquals(0, app.getTabHost().getCurrentTab());
		Activity shopping = app.getLocalActivityManager().getCurrentActivity();
		// search_src_text is the platform SearchView's text field, found by name because it has no
		// app id.
		TextView search = (TextView) shopping.findViewById(shopping.getResources().getIdentifier("android:id/search_src_text", null, null));
		waitFor(() -> search.getText().toString().equals("Espresso Machine"));
	}

	@Test
	public void carRentalPickUpTimeRowOpensTheTimePicker() throws Exception {
		AppRun app = returningLaunch(1, false);
		// In the travel layout, tab 2 is MyTrips.
		MyTrips trips = (MyTrips) tab((Tabviewapp) app.waiting(), 2);
		waitFor(() -> trips.getListAdapter() != null);
		// Shows the car list, so that Add opens the car rental form.
		MyTripsTest.show(trips, R.id.carbutton);
		trips.findViewById(R.id.add).performClick();
		Activity rental = app.next();
		rental.findViewById(R.id.pick_up_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// Setting 9:05 and pressing the positive button writes "9:05 AM" to the row.
		picker.updateTime(9, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("9:05 AM", text(rental, R.id.pick_up_time));
	}

	@Test
	public void moreAsksThePinBeforeMailingTheRewards() throws Exception {
		AppRun app = returningLaunch(1, false);
		// Tab 4 is More. Its reward mail row first asks for the PIN, which shows as a dialog with
		// a password field.
		tab((Tabviewapp) app.waiting(), 4).findViewById(R.id.layout_emailreward).performClick();
		Dialog pin = ShadowDialog.getLatestDialog();
		assertTrue(pin.isShowing());
		assertNotNull(pin.findViewById(R.id.password_edit1));
	}

	@Test
	public void rewardsListShowsTheAccountAddedOnReturn() throws Exception {
		AppRun app = returningLaunch(1, false);
		prefs().edit().putBoolean("logged_in", true).commit(); // the PIN was entered
		tab((Tabviewapp) app.waiting(), 4).findViewById(R.id.layout_rewards).performClick();
		RewardsGroup group = (RewardsGroup) app.next();
		LocalActivityManager lists = group.getLocalActivityManager();
		// RewardsGroup keeps its lists as child activities found by name. The airline button picks
		// the airline list before Add is tapped.
		lists.getActivity("RewardShoppingActivity").findViewById(R.id.albutton).performClick();
		lists.getActivity("RewardHomeActivity").findViewById(R.id.reward_add).performClick();
		app.next().findViewById(R.id.rewardsadd_selectairline).performClick();
		((ListActivity) app.next()).getListView().performItemClick(null, 0, 0);
		Activity add = app.next();
		((EditText) add.findViewById(R.id.accountnumber_reward)).setText("NEW777");
		add.findViewById(R.id.rewards_save).performClick();
		// Saving returns to the same RewardsGroup instance rather than a new one.
		assertEquals(group, app.next());
		ListActivity airlines = RewardsGroupTest.list(group, 1);
		assertEquals(1, airlines.getListAdapter().getCount());
		// A row joins its fields with "|", so the saved account shows as "|NEW777|".
		assertTrue(RewardsGroupTest.row(airlines, 0).contains("|NEW777|"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void formsAirportAndTabAreKeptWhenTheAppClosesAndBackAtTheNextStart() throws Exception {
		AppRun app = returningLaunch(1, false);
		((Tabviewapp) app.waiting()).getTabHost().setCurrentTab(3); // travel: the flight, hotel and car forms
		shadowOf(Looper.getMainLooper()).idle();
		String jfk = "JFK: John F. Kennedy International Airport,\nNew York, United States";
		FlightsActivity.textViewto.setText(jfk); // as the search dialog's pick writes them
		FlightsActivity.flighttocode = "JFK";
		FlightsActivity.roundtriptoggle.setChecked(false);
		// Spinner positions are stored as counts: position 2 becomes travelers "3", and guests at
		// position 1 becomes "2".
		TravelGroup.spinner.setSelection(2);
		HotelsActivity.hotel_city.setText("Paris, France");
		HotelsActivity.hotelcitycode = "PAR";
		TravelGroup.spinnerguests.setSelection(1);
		CarsActivity.cars_city.setText("Chicago, United States");
		// Pick-up position 17 is stored as "10am" and drop-off position 20 as "1pm".
		TravelGroup.spinner_pickuptime.setSelection(17);
		TravelGroup.spinner_dropofftime.setSelection(20);
		String sfo = "SFO: San Francisco International Airport,\nSan Francisco, United States";
		Airport.code = "SFO"; // as AirportFinder switches the airport
		Airport.airport.setText(sfo);
		// Closing the app makes it write the current tab, airport and forms to the prefs checked
		// below.
		app.close();

		SharedPreferences prefs = prefs();
		assertEquals(3, prefs.getInt("lastclosedtab", -1));
		// Closing also clears logged_in.
		assertFalse(prefs.getBoolean("logged_in", true));
		assertEquals("SFO", prefs.getString("airport_code_more", null));
		assertEquals(sfo, prefs.getString("airport_name_more", null));
		// Each form is stored as a map serialized into one string pref. to_citylabel holds "New
		// York", the city part of the stored to text.
		Map<String, String> flights = (Map<String, String>) ObjectSerializer.deserialize(prefs.getString("flightsarray", null));
		assertEquals(jfk, flights.get("textViewto"));
		assertEquals("New York", flights.get("to_citylabel"));
		assertEquals("oneway", flights.get("triptype"));
		assertEquals("3", flights.get("travelers"));
		Map<String, String> hotels = (Map<String, String>) ObjectSerializer.deserialize(prefs.getString("hotelsarray", null));
		assertEquals("PAR", hotels.get("hotelcitycode"));
		assertEquals("2", hotels.get("noguests"));
		Map<String, String> cars = (Map<String, String>) ObjectSerializer.deserialize(prefs.getString("carsarray", null));
		assertEquals("Chicago, United States", cars.get("cars_city"));
		assertEquals("10am", cars.get("pickuptime"));
		assertEquals("1pm", cars.get("dropofftime"));

		// the next start is a new process: the statics are gone, the prefs stay
		Airport.code = FlightsActivity.flighttocode = HotelsActivity.hotelcitycode = null;
		Tabviewapp again = (Tabviewapp) AppRun.start(SplashScreen.class).waiting();
		// The restart reopens tab 3, the tab last closed.
		assertEquals(3, again.getTabHost().getCurrentTab());
		assertEquals(TravelGroup.class, again.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(jfk, FlightsActivity.textViewto.getText().toString());
		assertEquals("JFK", FlightsActivity.flighttocode);
		assertFalse(FlightsActivity.roundtriptoggle.isChecked());
		assertEquals(2, TravelGroup.spinner.getSelectedItemPosition());
		assertEquals("Paris, France", HotelsActivity.hotel_city.getText().toString());
		assertEquals("PAR", HotelsActivity.hotelcitycode);
		assertEquals(1, TravelGroup.spinnerguests.getSelectedItemPosition());
		assertEquals("Chicago, United States", CarsActivity.cars_city.getText().toString());
		assertEquals(17, TravelGroup.spinner_pickuptime.getSelectedItemPosition());
		assertEquals(20, TravelGroup.spinner_dropofftime.getSelectedItemPosition());
		assertEquals("SFO", Airport.code);
		assertEquals(sfo, Airport.airport.getText().toString());
	}
}
