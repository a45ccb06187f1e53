package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	/** A returning user's prefs, as SplashScreen's gates leave them. */
	private static void returningUser() {
		prefs().edit().putString("default_language_code", "en").putString("region", "na").putBoolean("pin_set", true)
				.putString("pin_value", "1234").putString("default_ap", "LAX").putInt("show_travel", 1)
				.putInt("show_airline", 1).putInt("show_hotel", 1).putInt("show_car", 1).commit();
	}

	private static boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void defaultLocationFromTheMoreTabSearchesAirportsAndKeepsThePick() throws Exception {
		returningUser();
		TravelGroup.group = null; // a fresh process: the travel tab was never chosen
		ActivityController<Tabviewapp> host = Robolectric.buildActivity(Tabviewapp.class).setup();
		Tabviewapp tabs = host.get();
		Tabviewapp.tabHost.setCurrentTabByTag("more");
		More more = (More) tabs.getLocalActivityManager().getActivity("more");
		more.findViewById(R.id.layout_settings).performClick();
		Intent intent = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		host.pause().stop(); // behind Settings, as on a device
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		settings.findViewById(R.id.layoutdefault_airport).performClick();
		CustomizeDialog.textViewfrom.setText("Los");
		final ListView list = (ListView) TravelGroup.customizeDialog.findViewById(R.id.customize_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
		list.performItemClick(null, 0, 0);
		assertFalse(TravelGroup.customizeDialog.isShowing());
		assertEquals("LAX", prefs().getString("defaultairportcode", null));
		String shown = ((TextView) settings.findViewById(R.id.defaultairport)).getText().toString();
		assertTrue(shown, shown.startsWith("LAX: Los Angeles"));
		assertEquals(shown, prefs().getString("defaultairport", null));
	}
}
