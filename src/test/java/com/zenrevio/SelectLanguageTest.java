/*
 * Robolectric tests for SelectLanguage. A helper starts the screen with no extras and checks that
 * the 17-row list starts with row 0 checked. It taps a row, checks that the mark moves there,
 * presses Done, and polls until the screen finishes with RESULT_OK. The first two tests then read
 * the preferences that choice left: language code, region, country and section flags. The third
 * checks that back finishes the screen only when it was started with "from" set to "settings".
 */
package com.zenrevio;

import static host.Tests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {

	/** Starts the screen as SplashScreen does (no extras), taps a row, then Done, and waits for canshop.php. */
	private SelectLanguage chooseRowAndDone(int row) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectLanguage.class);
		SelectLanguage activity = Robolectric.buildActivity(SelectLanguage.class, intent).setup().get();
		ListView list = activity.getListView();
		assertEquals(17, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, checkMark(list, 0));
		// The row's own new view is passed, so a click handler that reads the view gets one.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals(View.INVISIBLE, checkMark(list, 0));
		assertEquals(View.VISIBLE, checkMark(list, row));
		activity.findViewById(R.id.done).performClick();
		// Each round idles the main looper so a posted server reply can be handled; the bound is
		// 100 rounds of 100 ms, about ten seconds.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(activity.isFinishing());
		// RESULT_OK shows the choice was completed, not abandoned.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return activity;
	}

	private static int checkMark(ListView list, int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.chkbox).getVisibility();
	}

	@Test
	public void canadianEnglishStoresTheLanguageTurnsEverythingOnAndShopsWhereTheServerSaysYes() throws Exception {
		chooseRowAndDone(1);
		SharedPreferences prefs = prefs();
		assertEquals("en", prefs.getString("default_language_code", null));
		assertEquals("na", prefs.getString("region", null));
		assertEquals("CA", prefs.getString("country_of_res", null));
		// getInt defaults to 0, so each 1 proves the flag was written.
		assertEquals(1, prefs.getInt("show_travel", 0));
		assertEquals(1, prefs.getInt("show_airline", 0));
		assertEquals(1, prefs.getInt("show_hotel", 0));
		assertEquals(1, prefs.getInt("show_car", 0));
		assertTrue(prefs.getBoolean("show_reward", false));
		assertTrue(prefs.getBoolean("shopper_app_enabled", false));
	}

	@Test
	public void japaneseHasNoRewardsNoTravelSectionsAndNoShopping() throws Exception {
		chooseRowAndDone(14);
		SharedPreferences prefs = prefs();
		assertEquals("ja", prefs.getString("default_language_code", null));
		assertEquals("wo", prefs.getString("region", null));
		assertEquals("JP", prefs.getString("country_of_res", null));
		// contains is used: for this choice the travel flag is never written at all, not even as
		// 0.
		assertFalse(prefs.contains("show_travel"));
		// A default of true makes the false a stored value, not a missing key.
		assertFalse(prefs.getBoolean("show_reward", true));
		assertFalse(prefs.getBoolean("shopper_app_enabled", true));
	}

	@Test
	public void backIsIgnoredUnlessStartedFromSettings() {
		SelectLanguage first = Robolectric.buildActivity(SelectLanguage.class).setup().get();
		// Started without extras, back leaves the screen open.
		first.onBackPressed();
		assertFalse(first.isFinishing());
		Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), SelectLanguage.class).putExtra("from", "settings");
		SelectLanguage settings = Robolectric.buildActivity(SelectLanguage.class, fromSettings).setup().get();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}
}
