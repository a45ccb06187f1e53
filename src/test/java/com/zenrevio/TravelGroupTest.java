/*
 * Drives the Travel tab group end to end. It covers the flight, hotel and car forms the group
 * hosts as child activities, the city and airport search dialog, the recent-search tables in
 * webport.db, and the web screen that receives a search. The forms share state through static
 * fields (codes, labels, spinners, dialogs), so tests set and read those fields directly and reset
 * the ones they need cleared. Background work is either awaited with waitFor or captured by
 * overriding the AsyncTask executor, so the test decides when each part runs and when its result
 * reaches the main looper. Some requests are made to fail by pointing the default proxy selector
 * at a local address, then restoring it.
 */
package com.zenrevio;

import static host.Tests.locate;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.garvero.airport.R;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TravelGroupTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// the Travel tab's content, with the sub-forms the country's prefs turn on
	private org.robolectric.android.controller.ActivityController<TravelGroup> controller;

	/**
	 * Writes the show flags and the country before building, because the group reads them at
	 * creation. Each flag set to 1 adds one form to the flipper: (1,1,1) gives three children and
	 * (0,1,0) gives one. The controller is kept in a field for later lifecycle calls.
	 */
	private TravelGroup open(int airline, int hotel, int car) {
		app.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putInt("show_airline", airline)
				.putInt("show_hotel", hotel).putInt("show_car", car).putString("country_of_res", "US").commit();
		controller = Robolectric.buildActivity(TravelGroup.class, new Intent(app, TravelGroup.class)).setup();
		return controller.get();
	}

	// types into the open search dialog and picks the row that starts with label
	private void search(String typed, String label) {
		// The dialog's input is a static field, so the test sets it directly, and the list
		// refreshes as the text changes.
		CustomizeDialog.textViewfrom.setText(typed);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customize_list);
		// A visibility of 0 is View.VISIBLE, so the wait lasts until rows exist and the progress
		// bar has been hidden, which means the search for this text has finished.
		waitFor(() -> list.getAdapter().getCount() > 0 && CustomizeDialog.titleProgressBar.getVisibility() != 0);
		// Clicks the first row whose text starts with label, through performItemClick so the
		// list's item listener runs. If no row matches, the test fails naming the label.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().startsWith(label)) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError(label + " not found");
	}

	private void pickdate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the date callback run before the next step reads the display.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Cursor rows(String sql) {
		// Opens the app's database file directly to read what a search recorded.
		return SQLiteDatabase.openDatabase(app.getDatabasePath("webport.db").getPath(), null, 0).rawQuery(sql, null);
	}

	@Test
	public void flightSearchIsRecordedHandedToWebAndOfferedAgain() {
		TravelGroup group = open(1, 1, 1);
		assertEquals(3, group.flipper.getChildCount());
		FlightsActivity.textViewfrom.performClick();
		search("LAX", "LAX:");
		assertEquals("LAX", FlightsActivity.flightfromcode);
		FlightsActivity.textViewto.performClick();
		search("JFK", "JFK:");
		assertEquals("JFK", FlightsActivity.flighttocode);
		// the destination's city fills the hotel and car forms
		waitFor(() -> HotelsActivity.hotel_city.getText().toString().startsWith("New York"));
		// New York comes from a background lookup for the destination, which is why the hotel
		// field is awaited before this check.
		assertEquals("New York", HotelsActivity.hotelcity);
		// and the destination keeps its airport label
		assertEquals("JFK:", FlightsActivity.textViewto.getText().toString().substring(0, 4));
		assertEquals(HotelsActivity.hotelcitycode, CarsActivity.carcitycode);

		FlightsActivity.mDateDisplay.performClick();
		// DatePicker months count from zero, so (2031, 4, 5) is recorded as 5-5-2031, and the
		// return date (2031, 4, 12) as 12-5-2031.
		pickdate(2031, 4, 5);
		FlightsActivity.mDateDisplayreturn.performClick();
		pickdate(2031, 4, 12);
		// The expected text goes through the app's own formatter, so the check does not depend on
		// the display format.
		assertEquals(Utils_formatfromdate("5-5-2031"), FlightsActivity.mDateDisplay.getText().toString());
		FlightsActivity.nonstoptoggle.setChecked(true);
		// Spinner position 1 is recorded as 2 travellers; the row below shows the position plus
		// one.
		TravelGroup.spinner.setSelection(1);
		group.getLocalActivityManager().getActivity("FlightsActivity").findViewById(R.id.flights_search).performClick();

		Cursor c = rows("select from_countrycode,to_countrycode,dep_date,ret_date,non_stop,travelers,triptype from fl_recentsearch");
		assertTrue(c.moveToFirst());
		// The fields are joined in query order: both codes, both dates, non_stop as text, the
		// traveller count and the trip type.
		assertEquals("LAX JFK 5-5-2031 12-5-2031 true 2 roundtrip", c.getString(0) + " " + c.getString(1) + " " + c.getString(2)
				+ " " + c.getString(3) + " " + c.getString(4) + " " + c.getInt(5) + " " + c.getString(6));
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(com.zenrevio.web.class.getName(), web.getComponent().getClassName());
		assertEquals("flights", web.getStringExtra("fromclass"));
		assertEquals("https://www.kayak.example", web.getStringExtra("url"));
		assertEquals(2, web.getIntExtra("travellers", 0));
		// Starting the web screen from the recorded intent shows that it loads the given url into
		// its WebView.
		com.zenrevio.web page = Robolectric.buildActivity(com.zenrevio.web.class, web).setup().get();
		assertEquals("https://www.kayak.example",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.helloWebView)).getLastLoadedUrl());

		// the recent search is offered again and fills the form
		FlightsActivity.flighttocode = null;
		// Clears the destination and the toggle so that the refill from the recent row can be
		// seen.
		FlightsActivity.textViewto.setText("");
		FlightsActivity.nonstoptoggle.setChecked(false);
		group.getLocalActivityManager().getActivity("FlightsActivity").findViewById(R.id.flights_recent).performClick();
		ListView recent = (ListView) TravelGroup.customlistDialog.findViewById(R.id.recentlist);
		// Exactly one recent row exists, the search just made.
		assertEquals(1, recent.getAdapter().getCount());
		recent.performItemClick(null, 0, 0);
		assertEquals("JFK", FlightsActivity.flighttocode);
		assertEquals("JFK:", FlightsActivity.textViewto.getText().toString().substring(0, 4));
		assertTrue(FlightsActivity.nonstoptoggle.isChecked());
		assertEquals(Utils_formatfromdate("12-5-2031"), FlightsActivity.mDateDisplayreturn.getText().toString());
	}

	@Test
	public void hotelSearchIsRecordedHandedToWebAndOfferedAgain() {
		TravelGroup group = open(0, 1, 0);
		assertEquals(1, group.flipper.getChildCount());
		HotelsActivity.hotel_city.performClick();
		search("Par", "Paris");
		// This is the code the test expects for the Paris row picked above.
		assertEquals("615702", HotelsActivity.hotelcitycode);
		HotelsActivity.checkindateDisplay.performClick();
		pickdate(2031, 6, 1);
		HotelsActivity.checkoutdateDisplay.performClick();
		pickdate(2031, 6, 4);
		// Guests position 2 is stored as 3 and rooms position 1 as 2, while hotel type position 3
		// is stored unchanged as 3.
		TravelGroup.spinnerguests.setSelection(2);
		TravelGroup.spinnerrooms.setSelection(1);
		TravelGroup.spinnerhoteltype.setSelection(3);
		group.getLocalActivityManager().getActivity("HotelsActivity").findViewById(R.id.hotels_search).performClick();

		Cursor c = rows("select city_code,checkin_date,checkout_date,no_guests,no_rooms,hoteltype from ho_recentsearch");
		assertTrue(c.moveToFirst());
		assertEquals("615702 1-7-2031 4-7-2031 3 2 3", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " "
				+ c.getInt(3) + " " + c.getInt(4) + " " + c.getInt(5));
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals("hotels", web.getStringExtra("fromclass"));
		assertEquals("https://www.hilton.example", web.getStringExtra("url"));
		assertEquals(3, web.getIntExtra("noguests", 0));

		HotelsActivity.hotelcitycode = null;
		TravelGroup.spinnerguests.setSelection(0);
		group.getLocalActivityManager().getActivity("HotelsActivity").findViewById(R.id.hotels_recent).performClick();
		ListView recent = (ListView) TravelGroup.hotellistDialog.findViewById(R.id.recentlist);
		recent.performItemClick(null, 0, 0);
		assertEquals("615702", HotelsActivity.hotelcitycode);
		// The recent row restores the guests spinner to position 2, after the test had moved it to
		// 0.
		assertEquals(2, TravelGroup.spinnerguests.getSelectedItemPosition());
		assertEquals(Utils_formatfromdate("4-7-2031"), HotelsActivity.checkoutdateDisplay.getText().toString());
	}

	@Test
	public void carSearchListsCompaniesWithSublocationsAndHandsThePickToWeb() {
		TravelGroup group = open(1, 1, 1);
		CarsActivity.cars_city.performClick();
		search("Los", "Los Angeles");
		// With the toggle on, the drop-off city is recorded as well, and the row stores the flag
		// as y.
		CarsActivity.differentdropoff_toggle.setChecked(true);
		CarsActivity.cars_dropofflocation.performClick();
		search("San F", "San Francisco");
		assertEquals("2487956", CarsActivity.cardropoffcode);
		// Position 9 is stored as 9 and sent to the web screen as "2am".
		TravelGroup.spinner_pickuptime.setSelection(9);
		group.getLocalActivityManager().getActivity("CarsActivity").findViewById(R.id.cars_search).performClick();

		Cursor c = rows("select pickupcity_code,dropoffcity_code,different_dropoff,pickuptime from ca_recentsearch");
		assertTrue(c.moveToFirst());
		assertEquals("2442047 2487956 y 9", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3));
		// The search pushes the company list as a fourth flipper child.
		assertEquals(4, group.flipper.getChildCount());
		CarList list = (CarList) group.getLocalActivityManager().getActivity("CarList");
		waitFor(() -> list.getListAdapter() != null);
		// Avis has offices in both cities, Hertz only at the pickup
		assertEquals(2, list.getListAdapter().getCount());
		// Avis is expected at row 0; its drop-off button and the row click below both use that
		// position.
		ListView lv = list.getListView();
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		// Drop-off offices are chosen per row: SelectSublocation lists row 0's offices, and
		// picking index 1 records SFODT in slot 0 of the static list.
		row.findViewById(R.id.carlist_dropoff).performClick();
		ListView subs = ((SelectSublocation) group.getLocalActivityManager().getActivity("SelectSublocation")).getListView();
		assertEquals(2, subs.getAdapter().getCount());
		subs.performItemClick(null, 1, 1);
		assertEquals("SFODT", CarList.dropoff_sublocationselected.get(0));

		// Clicking the same row then passes its pickup office and the chosen drop-off office to
		// the web screen.
		lv.performItemClick(row, 0, 0);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals("cars", web.getStringExtra("fromclass"));
		assertEquals("http://www.avis.example/", web.getStringExtra("url"));
		assertEquals("LAX01", web.getStringExtra("location"));
		assertEquals("SFODT", web.getStringExtra("dropofflocation"));
		assertEquals("2am", web.getStringExtra("pickuptime"));

		// back from the company's site, then Back on the list: the results go and the car form shows again
		controller.pause().resume();
		// After a pause and resume, as when the user comes back from the company's site, Back on
		// the list removes it.
		list.findViewById(R.id.carlist_back).performClick();
		assertEquals(3, group.flipper.getChildCount());
		// Three children remain, with the car form at index 2 showing.
		assertEquals(2, group.flipper.getDisplayedChild());

		CarsActivity.carcitycode = null;
		CarsActivity.differentdropoff_toggle.setChecked(false);
		group.getLocalActivityManager().getActivity("CarsActivity").findViewById(R.id.cars_recent).performClick();
		((ListView) TravelGroup.carlistDialog.findViewById(R.id.recentlist)).performItemClick(null, 0, 0);
		assertEquals("2442047", CarsActivity.carcitycode);
		// The recent row also restores the different-drop-off toggle and the pickup time position.
		assertTrue(CarsActivity.differentdropoff_toggle.isChecked());
		assertEquals(9, TravelGroup.spinner_pickuptime.getSelectedItemPosition());
	}

	@Test
	public void aMissingFieldStopsTheSearchAndTheSubTabIsRemembered() {
		TravelGroup group = open(1, 1, 1);
		FlightsActivity.flighttocode = null;
		// Without a destination code the search starts nothing and shows the fill-all-fields toast
		// instead.
		group.getLocalActivityManager().getActivity("FlightsActivity").findViewById(R.id.flights_search).performClick();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.travel_fill_all_fields), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// the Cars button of the hotel form's tab bar, and the sub-tab shown again when the tab comes back
		android.view.View city = group.getLocalActivityManager().getActivity("HotelsActivity").findViewById(R.id.hotels_city);
		((android.view.ViewGroup) ((android.view.ViewGroup) city.getParent()).getChildAt(0)).getChildAt(2).performClick();
		// The hotel form's tab bar is the first child of the city field's parent, and its third
		// button shows the car form at index 2.
		assertEquals(2, group.flipper.getDisplayedChild());
		// After the first group is paused and stopped, a new one built by open shows index 2
		// again.
		controller.pause().stop();
		TravelGroup again = open(1, 1, 1);
		assertEquals(2, again.flipper.getDisplayedChild());
	}

	@Test
	public void airportsNearTheCurrentLocationOrAToastWithoutAProvider() {
		TravelGroup group = open(1, 1, 1);
		FlightsActivity.textViewfrom.performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		// The group's LocationManager is its field lm, so providers are toggled through that
		// manager's shadow.
		org.robolectric.shadows.ShadowLocationManager lm = shadowOf(group.lm);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		search.findViewById(R.id.customize_location).performClick();
		// With both providers disabled, the location button only shows a toast.
		assertEquals("Provider Not available", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		search.findViewById(R.id.customize_location).performClick();
		// locate delivers a fix to the listener registered by the click, and the list is then
		// built from that position.
		locate(group.lm, 37.7749, -122.4194);
		ListView list = (ListView) search.findViewById(R.id.customize_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// nearest first, and the first fix ends the updates
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("SFO:"));
		// No listener remains after the first fix, so later fixes cannot change the list.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		list.performItemClick(null, 0, 0);
		assertEquals("SFO", FlightsActivity.flightfromcode);
	}

	@Test
	public void aCityTappedWhileALaterSearchRunsIsTheOneListed() {
		open(0, 1, 0);
		HotelsActivity.hotel_city.performClick();
		List<Runnable> searches = new ArrayList<>();
		// From here on, AsyncTask background work is queued in searches instead of being run, so
		// the test chooses the order.
		ShadowPausedAsyncTask.overrideExecutor(searches::add);
		// "Par", then "Lon" before the first search has run
		CustomizeDialog.textViewfrom.setText("Par");
		CustomizeDialog.textViewfrom.setText("Lon");
		// Idling the main looper lets both text changes hand their searches to the executor.
		shadowOf(Looper.getMainLooper()).idle();
		// both searches run before the first one's list comes, which still lists its own cities
		searches.remove(0).run();
		searches.remove(0).run();
		// runOneTask delivers only the first search's result to the main thread; the second result
		// stays queued.
		shadowOf(Looper.getMainLooper()).runOneTask();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customize_list);
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("Paris"));
		// the second search's list not yet come when Paris is tapped
		list.performItemClick(null, 0, 0);
		// The tapped Paris row sets both the city and its code, even though the later "Lon" search
		// has already run.
		assertEquals("615702", HotelsActivity.hotelcitycode);
		assertEquals("Paris", HotelsActivity.hotelcity);
	}

	@Test
	public void aDestinationWhoseCityLookupFailsLeavesTheHotelAndCarCities() {
		open(1, 1, 1);
		String hotel = HotelsActivity.hotel_city.getText().toString(), car = CarsActivity.cars_city.getText().toString();
		FlightsActivity.textViewto.performClick();
		CustomizeDialog.textViewfrom.setText("JFK");
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customize_list);
		waitFor(() -> list.getAdapter().getCount() > 0 && CustomizeDialog.titleProgressBar.getVisibility() != 0);
		List<Runnable> lookup = new ArrayList<>();
		// Captures the city lookup that picking the destination starts, so it can be run under the
		// failing proxy.
		ShadowPausedAsyncTask.overrideExecutor(lookup::add);
		list.performItemClick(null, 0, 0);
		ProxySelector direct = ProxySelector.getDefault();
		// Every connection goes to a local proxy address while the lookup runs, so the lookup
		// fails. The finally block restores the previous selector so later code connects as
		// before.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			lookup.remove(0).run();
		} finally {
			ProxySelector.setDefault(direct);
		}
		// Delivers the failed lookup's result to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("JFK", FlightsActivity.flighttocode);
		assertEquals(hotel, HotelsActivity.hotel_city.getText().toString());
		// The destination code is still taken, while the hotel and car cities keep their earlier
		// text.
		assertEquals(car, CarsActivity.cars_city.getText().toString());
	}

	@Test
	public void aCityTheServerSendsWithoutItsStateIsLeftOut() {
		open(0, 1, 0);
		HotelsActivity.hotel_city.performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customize_list);
		// Keeps the current adapter so the wait below can tell when the search for "Hong" has
		// replaced it.
		android.widget.ListAdapter before = list.getAdapter();
		// the stub's Hong Kong has no state
		CustomizeDialog.textViewfrom.setText("Hong");
		waitFor(() -> list.getAdapter() != before);
		// The only city returned lacks its state and is dropped, which leaves the new list empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aLocationSearchWithoutANetworkSaysSo() {
		TravelGroup group = open(0, 1, 0);
		HotelsActivity.hotel_city.performClick();
		shadowOf(group.lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// no request gets through: every one goes to a proxy that is not there
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.customize_location).performClick();
			locate(group.lm, 48.8566, 2.3522);
			// Waits for any footer text, which the failed request fills.
			waitFor(() -> CustomizeDialog.footer_auto.length() > 0);
		} finally {
			ProxySelector.setDefault(direct);
		}
		// The footer shows the app's network-not-available string rather than a list.
		assertEquals(app.getString(R.string.network_not_available), CustomizeDialog.footer_auto.getText().toString());
	}

	private static String Utils_formatfromdate(String d) {
		// Delegates to Utils.formatfromdate so expected dates match how the app formats a
		// day-month-year string.
		return com.zenrevio.utils.Utils.formatfromdate(d);
	}
}
