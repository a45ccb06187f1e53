/*
 * Drives the default-airport chooser: SplashScreen opens it for a result, and a dialog searches by
 * text or by location. The tests pick a row, then check the stored preferences and how the Airport
 * tab and Settings show the choice. Results arrive asynchronously, so the tests wait until the
 * dialog's list has an item-click listener before reading rows. The dialog's text field and footer
 * are static fields on CustomizeDialog, shared by every test that opens the dialog.
 */
package com.zenrevio;

import static host.Tests.locate;
import static host.Tests.prefs;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultAirportTest {

	/** Types into the open search dialog and waits for the stub's answer; returns the dialog's list. */
	static ListView type(String text) throws InterruptedException {
		// The latest dialog is the one the preceding click opened.
		Dialog d = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) d.findViewById(R.id.customize_list);
		// Setting the static field's text is what starts the search.
		CustomizeDialog.textViewfrom.setText(text);
		waitFor(() -> list.getOnItemClickListener() != null);
		return list;
	}

	static String row(ListView list, int i) {
		// Adapter items are the display strings, which start with the airport code.
		return (String) list.getAdapter().getItem(i);
	}

	/** A returning user who chose language and pin: SplashScreen asks DefaultAirport for a result. */
	private static IntentForResult splashToDefaultAirport(SplashScreen[] splash) throws InterruptedException {
		// With a language and a pin stored, SplashScreen takes the returning-user path; commit()
		// makes both values visible before the activity starts.
		prefs().edit().putString("default_language_code", "en").putString("pin_set", "1").commit();
		// A one-element array lets the caller keep the splash instance, so it can deliver the
		// result later.
		splash[0] = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// peek leaves the request queued, so the get below still returns it.
		waitFor(() -> shadowOf(splash[0]).peekNextStartedActivityForResult() != null);
		IntentForResult next = shadowOf(splash[0]).getNextStartedActivityForResult();
		assertEquals(DefaultAirport.class.getName(), next.intent.getComponent().getClassName());
		// Request code 3 is what SplashScreen later receives the result under.
		assertEquals(3, next.requestCode);
		return next;
	}

	@Test
	public void setupSearchesByTextChoosesAndGoesOnToTheTabs() throws Exception {
		SplashScreen[] splash = new SplashScreen[1];
		IntentForResult asked = splashToDefaultAirport(splash);
		DefaultAirport da = Robolectric.buildActivity(DefaultAirport.class, asked.intent).setup().get();
		da.findViewById(R.id.layoutairport).performClick();
		// two characters start no search
		CustomizeDialog.textViewfrom.setText("fr");
		// Sleeping and then idling the looper gives a search time to post; the adapter must still
		// be empty.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customize_list)).getAdapter().getCount());
		ListView list = type("frankfurt");
		// "frankfurt" matches exactly one airport, and the footer reports that count.
		assertEquals(1, list.getCount());
		assertEquals("Found 1 results", CustomizeDialog.footer_auto.getText().toString());
		shadowOf(list).performItemClick(0);
		// Choosing a row dismisses the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("FRA: Frankfurt Airport,\nFrankfurt, Germany", DefaultAirport.airport.getText().toString());
		SharedPreferences p = prefs();
		assertEquals("FRA: Frankfurt Airport,\nFrankfurt, Germany", p.getString("airport_name_more", null));
		assertEquals("FRA", p.getString("airport_code_more", null));
		assertEquals("DE", p.getString("airport_countrycode", null));
		assertEquals("Frankfurt", p.getString("airport_cityname", null));
		// Five values from the chosen row are stored, including the country code, city and the
		// wifi value "2".
		assertEquals("2", p.getString("airport_wifi", null));
		da.findViewById(R.id.done).performClick();
		// Done finishes the chooser; the RESULT_OK delivered next makes SplashScreen start
		// Tabviewapp.
		assertTrue(da.isFinishing());
		shadowOf(splash[0]).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals(Tabviewapp.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());
		// the Airport tab shows the chosen airport with its pages
		Airport ap = Robolectric.buildActivity(Airport.class).setup().get();
		assertEquals("FRA: Frankfurt Airport,\nFrankfurt, Germany", Airport.airport.getText().toString());
		assertEquals("2", Airport.wifi);
		ap.findViewById(R.id.ap_departures).performClick();
		// The departures page URL comes from the "airport_departure_url" preference.
		assertEquals(p.getString("airport_departure_url", null), shadowOf(ap).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aRowStillShownAfterTheTextIsEditedIsChosen() throws Exception {
		DefaultAirport da = Robolectric.buildActivity(DefaultAirport.class).setup().get();
		da.findViewById(R.id.layoutairport).performClick();
		ListView list = type("frankfurt");
		// Cutting the text to two characters after results are shown must not clear them; row 0
		// still picks the same airport.
		CustomizeDialog.textViewfrom.setText("fr");
		shadowOf(list).performItemClick(0);
		assertEquals("FRA: Frankfurt Airport,\nFrankfurt, Germany", DefaultAirport.airport.getText().toString());
		assertEquals("FRA", prefs().getString("airport_code_more", null));
	}

	@Test
	public void doneWithoutAChoiceStoresLaxOnlyAsTheSetupMark() throws Exception {
		SplashScreen[] splash = new SplashScreen[1];
		IntentForResult asked = splashToDefaultAirport(splash);
		DefaultAirport da = Robolectric.buildActivity(DefaultAirport.class, asked.intent).setup().get();
		// Back is ignored until Done is pressed, so the chooser cannot be left without finishing
		// setup.
		da.onBackPressed();
		assertFalse(da.isFinishing());
		da.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(da).getResultCode());
		// Without a choice, "LAX" is stored only under default_ap, and no airport_code_more is
		// written.
		assertEquals("LAX", prefs().getString("default_ap", null));
		assertFalse(prefs().contains("airport_code_more"));
	}

	@Test
	public void searchByLocationListsTheNearestAirportsFirst() throws Exception {
		DefaultAirport da = Robolectric.buildActivity(DefaultAirport.class).setup().get();
		LocationManager lm = (LocationManager) da.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off, the location search reports a toast instead of searching.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		da.findViewById(R.id.layoutairport).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.customize_location).performClick();
		assertEquals("Provider Not available", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		d.findViewById(R.id.customize_location).performClick();
		// A fix near 37.7, -122.4 must list 10 airports ordered by distance, SFO first and LAX
		// second.
		locate(lm, 37.7, -122.4);
		final ListView list = (ListView) d.findViewById(R.id.customize_list);
		waitFor(() -> list.getOnItemClickListener() != null);
		assertEquals(10, list.getCount());
		assertTrue(row(list, 0).startsWith("SFO"));
		assertTrue(row(list, 1).startsWith("LAX"));
		// Picking row 1 stores LAX, so the chosen index maps to the row shown, not the first one.
		shadowOf(list).performItemClick(1);
		assertEquals("LAX", prefs().getString("airport_code_more", null));
	}

	@Test
	public void settingsDefaultLocationSearchesByLocation() throws Exception {
		// the app on its Airport tab; the travel tab, where the search runs, was not opened yet
		// (SettingsTest searches by text)
		prefs().edit().putString("default_language_code", "en").putInt("show_travel", 1).commit();
		// Cleared so Tabviewapp creates a new group, whose LocationManager the Settings search
		// then uses.
		TravelGroup.group = null;
		Robolectric.buildActivity(Tabviewapp.class).setup().get();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.layoutdefault_airport).performClick();
		LocationManager lm = TravelGroup.group.lm;
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.customize_location).performClick();
		locate(lm, 51.5, -0.1);
		final ListView near = (ListView) d.findViewById(R.id.customize_list);
		waitFor(() -> near.getOnItemClickListener() != null);
		assertTrue(row(near, 0).startsWith("LHR"));
		shadowOf(near).performItemClick(0);
		// A choice made from Settings is stored under "defaultairportcode", not the setup keys.
		assertEquals("LHR", prefs().getString("defaultairportcode", null));
		assertEquals("LHR: London Heathrow Airport,\nLondon, United Kingdom", SettingsActivity.defaultairport.getText().toString());
	}
}
