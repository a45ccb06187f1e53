/*
 * Checks the flight status screen opened from the next flights list: after its background fetch it
 * shows either the status fields or the no-data view.
 */
package com.zenrevio;

import static host.Tests.text;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NextFlightDetailsTest {

	/** As NextFlightList sends it for a tapped flight. */
	private static NextFlightDetails open(String code, String flightNo) throws InterruptedException {
		// Scheduled times 12:15 and 20:45 come in as extras; the status shown later can differ
		// from them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextFlightDetails.class)
				.putExtra("code", code).putExtra("fl_no", flightNo).putExtra("airport", "LAX")
				.putExtra("from_city", "Los Angeles").putExtra("to_city", "New York").putExtra("al_name", "American Airlines")
				.putExtra("dep_time", "12:15").putExtra("arr_time", "20:45");
		NextFlightDetails activity = Robolectric.buildActivity(NextFlightDetails.class, intent).setup().get();
		// The progress bar going GONE marks the end of the status fetch.
		waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void showsTodaysStatusOfTheFlight() throws Exception {
		// Flight AA 2 is expected as Scheduled but leaving at 12:25 and arriving at 20:50, ten and
		// five minutes after the times passed in, at gate 42A and arrival terminal 8.
		NextFlightDetails activity = open("AA", "2");
		assertEquals("Los Angeles to New York", text(activity, R.id.fl_route));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.data_layout).getVisibility());
		assertEquals("Scheduled", text(activity, R.id.status));
		assertEquals("12:15", text(activity, R.id.scheduled_time));
		assertEquals("12:25", text(activity, R.id.actual_time));
		assertEquals("20:50", text(activity, R.id.actual_time_arr));
		assertEquals("42A", text(activity, R.id.gate));
		assertEquals("8", text(activity, R.id.terminal_arr));
	}

	@Test
	public void unknownFlightShowsNoData() throws Exception {
		// For an unknown flight only the no-data view is shown; the data layout stays hidden.
		NextFlightDetails activity = open("AA", "999");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.data_layout).getVisibility());
	}
}
