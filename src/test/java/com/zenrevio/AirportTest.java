/*
 * Checks the Airport screen for an airport chosen through the preferences: its title text, the
 * activity and extras each service button starts, the desktop fallback when a mobile URL is
 * absent, and the recent-airports dialog. choose() writes the same keys the default-airport setup
 * writes, taking the airport's row from stubs/data/airports.json. AirportFinderTest reuses it.
 * Each test calls choose() before building the activity, whose displayed name then matches the
 * stored one.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.garvero.airport.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AirportTest {

	// the prefs DefaultAirport writes for one airport of stubs/data/airports.json
	static SharedPreferences choose(String code) throws Exception {
		// The relative path resolves against the working directory, so the run must start in the
		// directory that holds stubs.
		org.json.JSONArray rows = new org.json.JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/airports.json"))));
		JSONObject a = null;
		// If several rows match, the last one wins. An unknown code leaves a null, and the first
		// getString on it below throws NullPointerException.
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("s_code").equals(code))
				a = rows.getJSONObject(i);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
		// The name joins code, title, city and country. For LAX this gives "LAX: Los Angeles
		// International Airport,\nLos Angeles, United States", the exact text Airport shows. Each
		// mobile URL is stored beside its desktop (_dtop) twin.
		prefs.edit().putString("airport_name_more", code + ": " + a.getString("s_title") + ",\n" + a.getString("s_city") + ", " + a.getString("s_country"))
				.putString("airport_code_more", code).putString("airport_cityid_more", a.getString("s_cityid"))
				.putString("airport_countrycode", a.getString("s_countrycode")).putString("airport_wifi", a.getString("wifi"))
				.putString("airport_arrival_url", a.getString("s_mobile_arrival_url")).putString("airport_arrival_url_dtop", a.getString("s_realtime_arrival_url"))
				.putString("airport_terminal_map", a.getString("s_mobile_terminal_map_url")).putString("airport_terminal_map_dtop", a.getString("s_terminal_map_url"))
				.putString("airport_cityname", a.getString("s_city")).commit();
		return prefs;
	}

	@Test
	public void showsThePrefsAirportAndOpensItsServices() throws Exception {
		choose("LAX");
		// An empty intent carries no extras, so everything shown comes from the prefs.
		Airport activity = Robolectric.buildActivity(Airport.class, new Intent()).setup().get();
		assertEquals("LAX: Los Angeles International Airport,\nLos Angeles, United States", Airport.airport.getText().toString());
		activity.findViewById(R.id.ap_arrivals).performClick();
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(FlightInfo.class.getName(), i.getComponent().getClassName());
		// Arrivals opens FlightInfo with the mobile arrival URL from the prefs.
		assertEquals("http://m.lax-airport.example/arrivals", i.getStringExtra("url"));
		// no travel tab (show_travel unset): FlightInfo offers no from/to
		assertEquals(activity.getString(R.string.back), i.getStringExtra("title"));
		// each service with the extras its screen reads
		Object[][] services = { { R.id.ap_statistics, AirportData.class, "code", "LAX" },
				{ R.id.ap_airlines, Airlines.class, "airport", "LAX" },
				{ R.id.ap_car_rentals, Airlines.class, "cityid", "2442047" },
				{ R.id.ap_flight_status, FlightStatusfromAirlines.class, "code", "LAX" },
				{ R.id.ap_next_flights, NextFlightSearch.class, "city_name", "Los Angeles" },
				{ R.id.ap_terminal_map, Webview.class, "url", "http://m.lax-airport.example/terminals" },
				{ R.id.ap_local_info, PurchaseLocalInfo.class, null, null } };
		// Each row holds a button id, the expected activity, and an extra key with its value. Car
		// rentals also opens Airlines but passes cityid instead of airport. A null key checks only
		// the class: unpurchased local info goes to PurchaseLocalInfo.
		for (Object[] s : services) {
			activity.findViewById((Integer) s[0]).performClick();
			i = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), i.getComponent().getClassName());
			if (s[2] != null)
				assertEquals(s[3], i.getStringExtra((String) s[2]));
		}
		// getNextStartedActivity pops intents in order, so nothing left over shows that no button
		// started a second activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// the statistics show the US sections for a US airport
		activity.findViewById(R.id.ap_statistics).performClick();
		// The country extra is 1 for this US airport. The JNB test reads 0 even with a default of
		// 1, so the extra follows the airport's country.
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("country", 0));
		// once purchased, local info opens
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putBoolean("local_info_ap_purchased", true).commit();
		// Once local_info_ap_purchased is set, the same button leads to LocalInfoGroup instead of
		// the purchase screen.
		activity.findViewById(R.id.ap_local_info).performClick();
		assertEquals(LocalInfoGroup.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPageWithoutMobileUrlOpensTheDesktopOne() throws Exception {
		choose("JNB");
		Airport activity = Robolectric.buildActivity(Airport.class, new Intent()).setup().get();
		activity.findViewById(R.id.ap_terminal_map).performClick();
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), i.getComponent().getClassName());
		// JNB lacks a mobile terminal map URL, so its desktop URL is opened.
		assertEquals("http://www.jnb-airport.example/terminals", i.getStringExtra("url"));
		activity.findViewById(R.id.ap_statistics).performClick();
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("country", 1));
		// For JNB the googleplus button starts nothing.
		activity.findViewById(R.id.ap_googleplus).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void recentAirportsSwitchBackAndRemove() throws Exception {
		choose("LAX");
		Airport activity = Robolectric.buildActivity(Airport.class, new Intent()).setup().get();
		// another screen (AirportFinder) changes the statics, then the text
		Airport.code = "JFK";
		Airport.airport.setText("JFK: John F. Kennedy International Airport,\nNew York, United States");
		// The recent dialog then lists two entries, the current JFK one and LAX at position 1. Its
		// items are the name strings, so the first three letters give the code.
		activity.findViewById(R.id.ap_recent).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, dialog.getListView().getAdapter().getCount());
		assertEquals("LAX", ((String) dialog.getListView().getAdapter().getItem(1)).substring(0, 3));
		// Choosing the LAX entry switches back, and Airport.code and cityid return to LAX's
		// values.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LAX", Airport.code);
		assertEquals("2442047", Airport.cityid);
		activity.findViewById(R.id.ap_recent).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A long click on position 0 removes that entry. The helper opened here reads the same
		// database the activity writes, and one recent search is left.
		dialog.getListView().getOnItemLongClickListener().onItemLongClick(dialog.getListView(), null, 0, 0);
		DataBaseHelper db = new DataBaseHelper(activity);
		db.openDataBase();
		Cursor c = db.getAirportrecentsearch();
		assertEquals(1, c.getCount());
		c.close();
		db.closeDB();
	}
}
