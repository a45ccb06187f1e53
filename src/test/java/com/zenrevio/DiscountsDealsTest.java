/*
 * Checks that deal tiles open Webview with the title "Back" and the deal's URL. When no network is
 * active, a tap starts nothing and shows a "No Network Available" alert.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiscountsDealsTest {

	@Test
	public void aDealOpensItsPageAndOfflineTellsSo() {
		// as More starts it
		DiscountsDeals activity = Robolectric.buildActivity(DiscountsDeals.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscountsDeals.class)).setup().get();
		activity.findViewById(R.id.layout_marriot).performClick();
		Intent deal = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), deal.getComponent().getClassName());
		assertEquals("Back", deal.getStringExtra("title"));
		assertEquals("http://www.anrdoezrs.net/click-5232933-10478429", deal.getStringExtra("url"));
		activity.findViewById(R.id.layout_thrifty).performClick();
		assertEquals("http://click.linksynergy.com/fs-bin/click?id=a7nLsu8Sfx0&offerid=171424.10000030&type=3&subid=0",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		// A null active network makes the device look offline to the screen.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.layout_dollar).performClick();
		// The earlier intents were already taken off the queue, so null here means this tap
		// started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("No Network Available", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
