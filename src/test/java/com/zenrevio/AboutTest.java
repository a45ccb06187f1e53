/*
 * Starts About through Robolectric and checks that label1 holds the app name, the version and both
 * support lines, joined by newlines with the exact spaces shown.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void showsTheAppNameVersionAndSupportAddresses() {
		About activity = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("Airport\n Version 20\n flyinfo.example \n support@flyinfo.example ",
				((TextView) activity.findViewById(R.id.label1)).getText().toString());
	}
}
