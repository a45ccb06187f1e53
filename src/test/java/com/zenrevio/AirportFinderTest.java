package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirportFinderTest {

	private static String rowText(ListView list, int i) {
		android.view.View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.names)).getText().toString();
	}

	private static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void continentCountryStateAirportBecomesTheAirportTab() throws Exception {
		Robolectric.buildActivity(Airport.class, new Intent()).setup();
		Tabviewapp.tabHost = new TabHost(RuntimeEnvironment.getApplication());
		AirportFinder finder = Robolectric.buildActivity(AirportFinder.class, new Intent()).setup().get();
		final ListView list = finder.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("North America", rowText(list, 3));
		shadowOf(list).performItemClick(3);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("United States", rowText(list, 0));
		shadowOf(list).performItemClick(0);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("California", rowText(list, 0));
		shadowOf(list).performItemClick(0);
		waitFor(() -> list.getAdapter().getCount() == 2 && rowText(list, 0).startsWith("LAX"));
		assertEquals("SFO: San Francisco International Airport", rowText(list, 1));
		shadowOf(list).performItemClick(1);
		waitFor(() -> Airport.airport.getText().toString().startsWith("SFO"));
		assertEquals("SFO: San Francisco International Airport,\nSan Francisco, United States", Airport.airport.getText().toString());
		assertEquals("2487956", Airport.cityid);
	}
}
