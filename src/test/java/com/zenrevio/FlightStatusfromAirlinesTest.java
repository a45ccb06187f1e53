/*
 * With LAX chosen, the Airport tab's flight-status button opens a list of three airlines. A row
 * opens Webview titled "Airlines" with that airline's mobile status page, or its desktop page when
 * it has no mobile one.
 */
package com.zenrevio;

import static host.Tests.text;
import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlightStatusfromAirlinesTest {

	@Test
	public void listsTheAirportsAirlinesAndOpensTheirStatusPage() throws Exception {
		AirportTest.choose("LAX");
		Airport ap = Robolectric.buildActivity(Airport.class, new Intent()).setup().get();
		ap.findViewById(R.id.ap_flight_status).performClick();
		FlightStatusfromAirlines activity = Robolectric.buildActivity(FlightStatusfromAirlines.class, shadowOf(ap).getNextStartedActivity()).setup().get();
		assertEquals("Flight status", text(activity, R.id.title));
		// The adapter is set asynchronously, so the test waits before touching the list.
		waitFor(() -> activity.getListAdapter() != null);
		ListView list = activity.getListView();
		// populateItems lays out the rows so getChildAt can return row views.
		shadowOf(list).populateItems();
		assertEquals(3, list.getAdapter().getCount());
		// The second row's name view shows its airline.
		assertEquals("American Airlines", ((TextView) list.getChildAt(1).findViewById(R.id.names)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent status = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), status.getComponent().getClassName());
		assertEquals("Airlines", status.getStringExtra("title"));
		assertEquals("http://m.alaskaair.example/flightstatus", status.getStringExtra("url"));
		// no mobile status page: the desktop one
		shadowOf(list).performItemClick(1);
		assertEquals("http://www.aa.example/flightstatus", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}
}
