/*
 * Robolectric tests of AirportData, opened with an airport "code" and a "country" flag, which is 1
 * for the US airport here and 0 for the others. Each test waits until the progress bar is gone,
 * then checks the text fields, which sections are visible and which wifi drawable became the
 * icon's background. The US airport shows rank, on-time, delay and cancellation figures. The
 * airport outside the US hides its rank, on-time and footnote rows but keeps its passenger row.
 */
package com.zenrevio;

import static host.Tests.text;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirportDataTest {

	private static AirportData open(String code, int country) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportData.class).putExtra("code", code).putExtra("country", country);
		AirportData activity = Robolectric.buildActivity(AirportData.class, intent).setup().get();
		// Loading is over once progressBar1 is GONE; checking earlier would read views that are
		// not filled yet.
		waitFor(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void showsTheAirportsStatisticsWithUsRankAndDelays() throws Exception {
		AirportData activity = open("LAX", 1);
		assertEquals("Los Angeles International Airport", text(activity, R.id.titlead));
		assertEquals("63,688,121", text(activity, R.id.pasengers));
		assertEquals("American Airlines, Delta, United, Alaska Airlines", text(activity, R.id.major_airlines));
		assertEquals("2*", text(activity, R.id.rank));
		assertEquals("78.5 %", text(activity, R.id.ontime_arr));
		assertEquals("12 min", text(activity, R.id.delay_dep));
		assertEquals("1.25 %", text(activity, R.id.cancelation));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rank_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cancelations_layout).getVisibility());
		// getCreatedFromResId gives the drawable resource behind the wifi icon's background: the
		// free icon here, the paid one for the second airport.
		assertEquals(R.drawable.wifi_free, shadowOf(activity.findViewById(R.id.wifi_icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void outsideTheUsOnlyPassengersDestinationsAndAirlines() throws Exception {
		AirportData activity = open("FRA", 0);
		assertEquals("Lufthansa, Condor", text(activity, R.id.major_airlines));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.passenger_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rank_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ontime_arr_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.footnote).getVisibility());
		assertEquals(R.drawable.wifi_paid, shadowOf(activity.findViewById(R.id.wifi_icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void anAirportWithoutCancellationFiguresShowsItsStatistics() throws Exception {
		// This airport has no cancellation figures, and the test checks that its other data and
		// its wifi icon still load.
		AirportData activity = open("YYZ", 0);
		assertEquals("Air Canada, WestJet", text(activity, R.id.major_airlines));
		assertEquals(R.drawable.wifi_free, shadowOf(activity.findViewById(R.id.wifi_icon).getBackground()).getCreatedFromResId());
	}
}
