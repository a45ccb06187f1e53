/*
 * Opens FlightInfo as the Airport tab's arrivals button does, with the travel and airline tabs
 * turned on. It then drives the action dialog: from and to fill the flight search form and switch
 * tabs, and browser and reload act on the page. It also drives the web client, where an ordinary
 * link stays in the page and a flight link opens MyTripsNotification with fields taken from the
 * link.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.garvero.airport.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FlightInfoTest {

	/** The app's tabs on the Airport tab (with the travel tab), and FlightInfo as its arrivals button opens it. */
	private static FlightInfo arrivals(String code) throws Exception {
		// AirportTest.choose stores the airport and returns the preferences, which get the
		// language and tab flags added.
		AirportTest.choose(code).edit().putString("default_language_code", "en").putInt("show_travel", 1).putInt("show_airline", 1).commit();
		Robolectric.buildActivity(Tabviewapp.class).setup();
		// Tabviewapp hosts the Airport tab, so its activity is reached through the context of
		// Airport's static text view.
		Airport ap = (Airport) Airport.airport.getContext();
		ap.findViewById(R.id.ap_arrivals).performClick();
		Intent i = shadowOf(ap).getNextStartedActivity();
		assertEquals(FlightInfo.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(FlightInfo.class, i).setup().get();
	}

	/**
	 * Returns the dialog so a caller can inspect its buttons after the tap.
	 */
	private static Dialog action(FlightInfo fi, int button) {
		fi.findViewById(R.id.web_action).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(button).performClick();
		return d;
	}

	@Test
	public void theAirportBecomesTheFlightFormsFromOrTo() throws Exception {
		FlightInfo fi = arrivals("LAX");
		WebView web = (WebView) fi.findViewById(R.id.helloWebView);
		assertEquals("http://m.lax-airport.example/arrivals", shadowOf(web).getLastLoadedUrl());
		action(fi, R.id.from_flight);
		// Choosing "from" switches the tab host to tab 3 and stores currenttravelstab 0.
		assertEquals(3, Tabviewapp.tabHost.getCurrentTab());
		assertEquals(Airport.airport.getText().toString(), FlightsActivity.textViewfrom.getText().toString());
		assertEquals("LAX", FlightsActivity.flightfromcode);
		assertEquals("2442047", FlightsActivity.flightfromcitycode);
		assertEquals(0, AirportTest.choose("LAX").getInt("currenttravelstab", -1));
		assertTrue(fi.isFinishing());
		// The first screen is finishing, so a new one built from the same intent tests the "to"
		// button.
		FlightInfo fi2 = Robolectric.buildActivity(FlightInfo.class, fi.getIntent()).setup().get();
		action(fi2, R.id.to_flight);
		assertEquals("LAX", FlightsActivity.flighttocode);
		assertEquals(Airport.airport.getText().toString(), FlightsActivity.textViewto.getText().toString());
	}

	@Test
	public void browserReloadAndFlightLinks() throws Exception {
		FlightInfo fi = arrivals("JFK");
		WebView web = (WebView) fi.findViewById(R.id.helloWebView);
		action(fi, R.id.view_browser);
		Intent browse = shadowOf(fi).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://m.jfk-airport.example/arrivals"), browse.getData());
		action(fi, R.id.reload);
		// Reload calls the WebView's reload exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// an ordinary link stays in the page
		assertEquals(false, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.jfk-airport.example/gates"));
		// a flight link opens the flight's notification screen, mapping the airline to its ICAO code
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.jfk-airport.example/f/wbptapp.AI.101.20261216.JFK.DEL"));
		// The extras show how the dotted link is split: airline code, flight number, a day, then
		// departure and arrival airports; the two-letter airline code goes out as s_code and its
		// ICAO code as icao.
		Intent n = shadowOf(fi).getNextStartedActivity();
		assertEquals(MyTripsNotification.class.getName(), n.getComponent().getClassName());
		assertEquals("AIC", n.getStringExtra("icao"));
		assertEquals("AI", n.getStringExtra("s_code"));
		assertEquals("101", n.getStringExtra("flight_no"));
		assertEquals("JFK", n.getStringExtra("from_ap_code"));
		assertEquals("DEL", n.getStringExtra("to_ap_code"));
		Calendar now = Calendar.getInstance();
		// This link's eight-digit day is not used: dep_date is today's date as month/day/year
		// without zero padding, with +1 because Calendar.MONTH starts at 0.
		assertEquals((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR), n.getStringExtra("dep_date"));
		assertTrue(fi.isFinishing());
		// a link with the flight's day gives that day
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.jfk-airport.example/f/wbptapp.AI.101.2027-03-05.JFK.DEL");
		Intent later = shadowOf(fi).getNextStartedActivity();
		// A dashed day fills all three date extras with the same month/day/year string.
		for (String date : new String[] { "date", "dep_date", "arr_date" })
			assertEquals("3/5/2027", later.getStringExtra(date));
		MyTripsNotification mn = Robolectric.buildActivity(MyTripsNotification.class, n).setup().get();
		assertEquals("AI 101 JFK-DEL", ((android.widget.TextView) mn.findViewById(R.id.title)).getText().toString());
		// The tracking page address is built from the ICAO code and the flight number.
		assertEquals("https://flightaware.com/live/flight/AIC101", shadowOf((WebView) mn.findViewById(R.id.fa_wv)).getLastLoadedUrl());
		// the link gives no coordinates: Track says there is no tracking
		mn.findViewById(R.id.trk_track).performClick();
		// No activity starts, and an alert explains why.
		assertEquals(null, shadowOf(mn).getNextStartedActivity());
		assertEquals("Flight Tracking not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// opened with the "back" title (as other screens do), the dialog offers no from/to
		Intent back = new Intent(fi.getIntent()).putExtra("title", fi.getString(R.string.back));
		Dialog d = action(Robolectric.buildActivity(FlightInfo.class, back).setup().get(), R.id.cancel);
		// With the back title, the from/to buttons are hidden and cancel is used to close the
		// dialog.
		assertEquals(android.view.View.GONE, d.findViewById(R.id.from_flight).getVisibility());
	}
}
