/*
 * Tests the package-tracking screen, which lists carriers and has a number field with one button
 * per carrier beside it. A list row opens that carrier's tracking site in the web screen with a
 * Back title. A button opens the chosen carrier's tracking address with the typed number appended.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackPackageTest {

	private static TrackPackage open() {
		// as More.trackPackage starts it
		return Robolectric.buildActivity(TrackPackage.class, new Intent(RuntimeEnvironment.getApplication(), TrackPackage.class)).setup().get();
	}

	@Test
	public void aCarrierRowOpensItsTrackingSite() {
		TrackPackage activity = open();
		ListView list = activity.getListView();
		// Lays out the rows so that getChildAt(1) returns a view.
		shadowOf(list).populateItems();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("UPS", ((TextView) list.getChildAt(1).findViewById(R.id.names)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), site.getComponent().getClassName());
		assertEquals("Back", site.getStringExtra("title"));
		assertEquals("https://m.ups.com/mobile/track", site.getStringExtra("url"));
	}

	@Test
	public void aTypedNumberIsTrackedAtTheChosenCarrier() {
		TrackPackage activity = open();
		EditText number = (EditText) activity.findViewById(R.id.no);
		number.setText("7946 1234");
		// The carrier buttons are siblings of the number field in the same parent, so they are
		// reached by index from it: 1 for FedEx and 4 for DHL.
		ViewGroup row = (ViewGroup) number.getParent();
		row.getChildAt(1).performClick(); // FedEx
		// The number is appended exactly as typed, space included, with no URL encoding.
		assertEquals("https://www.fedex.com/fedextrack/html/index.html?tracknumbers=7946 1234",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		row.getChildAt(4).performClick(); // DHL
		assertEquals("http://webtrack.dhlglobalmail.com/?trackingnumber=7946 1234",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}
}
