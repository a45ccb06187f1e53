/*
 * Robolectric test of SettingsFlightAlerts: two check boxes are tapped, the "preference" file is
 * read to see each tap stored at once, and a second activity built from the same intent must show
 * the saved states.
 */
package com.zenrevio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlightAlertsTest {

	@Test
	public void eachTapSavesItsAlertAndTheScreenShowsTheSavedState() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFlightAlerts.class);
		SettingsFlightAlerts activity = Robolectric.buildActivity(SettingsFlightAlerts.class, intent).setup().get();
		CheckBox chk24 = (CheckBox) activity.findViewById(R.id.chk24);
		CheckBox arr2 = (CheckBox) activity.findViewById(R.id.chk2_int_arr);
		// defaults: 24h check-in on, international arrival 2h off
		assertTrue(chk24.isChecked());
		assertFalse(arr2.isChecked());
		// Each click toggles its box and is expected to write its key at once, with no save step.
		chk24.performClick();
		arr2.performClick();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
		// The defaults passed to getBoolean are the opposite of the expected values, so a key that
		// was never written fails.
		assertFalse(prefs.getBoolean("chk_in_notification_24hour", true));
		assertTrue(prefs.getBoolean("notification_int_arr_2hour", false));

		// The new instance has only the stored preferences to go on.
		SettingsFlightAlerts again = Robolectric.buildActivity(SettingsFlightAlerts.class, intent).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.chk24)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.chk2_int_arr)).isChecked());
	}
}
