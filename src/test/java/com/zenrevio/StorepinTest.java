/*
 * Drives the PIN-setup screen under Robolectric. Each test types one digit into each of the four
 * PIN fields and then the four confirmation fields, and reads the shared preferences and the
 * finish state afterwards. A matching confirmation is saved as soon as its last digit is typed,
 * before Continue is pressed. A mismatch shows a toast and empties the confirmation fields, and
 * Continue finishes the screen only once a PIN is stored.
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
import android.widget.EditText;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StorepinTest {

	private static final int[] PIN = { R.id.pin_edit1, R.id.pin_edit2, R.id.pin_edit3, R.id.pin_edit4 };
	private static final int[] CONFIRM = { R.id.confrimpassword_edit1, R.id.confrimpassword_edit2, R.id.confrimpassword_edit3, R.id.confrimpassword_edit4 };

	/**
	 * Puts character i of digits into field i, in array order. digits needs at least as many
	 * characters as there are fields, or substring throws.
	 */
	private static void type(Activity activity, int[] fields, String digits) {
		for (int i = 0; i < fields.length; i++)
			((EditText) activity.findViewById(fields[i])).setText(digits.substring(i, i + 1));
	}

	private static Storepin open() {
		// as SplashScreen starts it (request 2, no extras)
		return Robolectric.buildActivity(Storepin.class, new Intent(RuntimeEnvironment.getApplication(), Storepin.class)).setup().get();
	}

	@Test
	public void matchingPinIsStoredAndContinueAnswersOk() {
		Storepin activity = open();
		type(activity, PIN, "4821");
		type(activity, CONFIRM, "4821");
		// All five keys are already written by the match itself; these assertions run before any
		// click on Continue.
		SharedPreferences prefs = prefs();
		assertTrue(prefs.getBoolean("pin_set", false));
		assertEquals("4821", prefs.getString("pin_value", null));
		assertTrue(prefs.getBoolean("logged_in", false));
		assertEquals(6, prefs.getInt("no_attempt", 0));
		assertFalse(prefs.getBoolean("acess_denied", true));
		// Continue can finish with RESULT_OK here because pin_set was stored when the confirmation
		// matched.
		activity.findViewById(R.id.storepin_save).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) activity).getResultCode());
	}

	@Test
	public void aDigitCorrectedBeforeTheConfirmationIsPartOfThePin() {
		Storepin activity = open();
		type(activity, PIN, "4821");
		((EditText) activity.findViewById(R.id.pin_edit2)).setText("5");
		type(activity, CONFIRM, "4521");
		// The PIN is read from the fields when the confirmation completes, so the corrected second
		// digit 5 replaces the 8 and 4521 is stored.
		assertEquals("4521", prefs().getString("pin_value", null));
	}

	@Test
	public void mismatchClearsTheConfirmationAndContinueStaysUntilAPinIsSet() {
		Storepin activity = open();
		type(activity, PIN, "4821");
		type(activity, CONFIRM, "4822");
		assertEquals("PIN do not match", ShadowToast.getTextOfLatestToast());
		for (int id : CONFIRM)
			assertEquals("", ((EditText) activity.findViewById(id)).getText().toString());
		// After a mismatch no pin_set key exists at all, not even false, and that is why Continue
		// answers with a toast below.
		assertFalse(prefs().contains("pin_set"));
		activity.findViewById(R.id.storepin_save).performClick();
		assertEquals("Enter a PIN to continue", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
