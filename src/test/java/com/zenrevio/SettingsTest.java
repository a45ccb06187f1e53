/*
 * Robolectric tests for SettingsActivity and the screens it opens. returningUser puts in place the
 * preferences a returning user has, including PIN "1234", and settings() starts the screen with no
 * extras. Each test drives a row: the default airport search, region and e-mail, e-mailing rewards
 * behind the PIN and its ten-hour lock, the country list, the other navigation rows, rows hidden
 * by language, and Changepin. Many checks read the shared preferences or static fields of the
 * app's activities rather than the screen alone.
 */
package com.zenrevio;

import static host.Tests.prefs;
import static host.Tests.waitFor;
import static host.Tests.sampleRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** A returning user's prefs, as SplashScreen's gates leave them. */
	private static void returningUser() {
		// pin_set with pin_value "1234" is what the PIN tests below type against.
		prefs().edit().putString("default_language_code", "en").putString("region", "na").putBoolean("pin_set", true)
				.putString("pin_value", "1234").putString("default_ap", "LAX").putInt("show_travel", 1)
				.putInt("show_airline", 1).putInt("show_hotel", 1).putInt("show_car", 1).commit();
	}

	@Test
	public void defaultLocationFromTheMoreTabSearchesAirportsAndKeepsThePick() throws Exception {
		returningUser();
		TravelGroup.group = null; // a fresh process: the travel tab was never chosen
		ActivityController<Tabviewapp> host = Robolectric.buildActivity(Tabviewapp.class).setup();
		Tabviewapp tabs = host.get();
		// The tab is switched first so More's activity instance exists to be fetched.
		Tabviewapp.tabHost.setCurrentTabByTag("more");
		More more = (More) tabs.getLocalActivityManager().getActivity("more");
		more.findViewById(R.id.layout_settings).performClick();
		// The start is recorded on the Tabviewapp activity that hosts More.
		Intent intent = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		host.pause().stop(); // behind Settings, as on a device
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		settings.findViewById(R.id.layoutdefault_airport).performClick();
		// Text typed into the static search field triggers the airport search; waitFor holds until
		// the list has rows.
		CustomizeDialog.textViewfrom.setText("Los");
		final ListView list = (ListView) TravelGroup.customizeDialog.findViewById(R.id.customize_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The first result is picked, with a null view.
		list.performItemClick(null, 0, 0);
		assertFalse(TravelGroup.customizeDialog.isShowing());
		assertEquals("LAX", prefs().getString("defaultairportcode", null));
		String shown = ((TextView) settings.findViewById(R.id.defaultairport)).getText().toString();
		// The shown text is passed as the failure message, so a mismatch prints it.
		assertTrue(shown, shown.startsWith("LAX: Los Angeles"));
		assertEquals(shown, prefs().getString("defaultairport", null));
		// back in the tabs, the travel tab's flight form starts from it
		settings.finish();
		// The host is restarted and resumed before the travel tab is chosen, as when Settings is
		// left.
		host.restart().resume();
		Tabviewapp.tabHost.setCurrentTabByTag("travel");
		assertEquals(shown, FlightsActivity.textViewfrom.getText().toString());
		// Both checks read static fields of FlightsActivity.
		assertEquals("LAX", FlightsActivity.flightfromcode);
	}

	/** Settings as More's settings row starts it (no extras). */
	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class))
				.setup().get();
	}

	@Test
	public void regionAndEmailAreSavedAndShownAgain() {
		returningUser();
		SettingsActivity settings = settings();
		// Position 0 is the starting region, "na".
		assertEquals(0, SettingsActivity.spinner_region.getSelectedItemPosition());
		SettingsActivity.spinner_region.setSelection(1);
		// The spinner's listener runs from a posted message, so the looper is idled before the
		// stored region is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("eu", prefs().getString("region", null));
		// Changing region also sets the application's phonerefresh flag.
		assertTrue(((TabviewApplication) settings.getApplication()).getphonerefresh());

		settings.settings_email.setText("jane.doe@mail");
		// DONE on the field runs the check. This first address, with no dot after '@', is refused
		// and nothing is stored.
		settings.settings_email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("emailid"));
		settings.settings_email.setText("jane.doe@mail.example");
		settings.settings_email.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("jane.doe@mail.example", prefs().getString("emailid", null));

		// A new instance reads both values back from the preferences.
		SettingsActivity again = settings();
		assertEquals(1, SettingsActivity.spinner_region.getSelectedItemPosition());
		assertEquals("jane.doe@mail.example", again.settings_email.getText().toString());
	}

	/** Taps "e-mail my rewards" and types pin into the PIN dialog it shows. */
	private static void enterPin(SettingsActivity settings, String pin) {
		settings.findViewById(R.id.layout_emailreward).performClick();
		// The PIN dialog is the one with id 7.
		assertTrue(shadowOf(settings).getDialogById(7).isShowing());
		settings.pin_edit1.setText(pin.substring(0, 1));
		settings.pin_edit2.setText(pin.substring(1, 2));
		settings.pin_edit3.setText(pin.substring(2, 3));
		// The fourth box is filled last, and that completes the PIN.
		settings.pin_edit4.setText(pin.substring(3));
	}

	@Test
	public void theRightPinMailsEveryAccountWithItsPasswordDecrypted() throws Exception {
		sampleRecords();
		returningUser();
		final SettingsActivity settings = settings();
		enterPin(settings, "1234");
		// The chooser is started later, so waitFor polls for it.
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(settings.getString(R.string.app_name) + " Rewards List - Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Airline and hotel accounts use "Name:" lines, shopping ones "Name : ", each password in
		// plain text.
		assertTrue(text, text.contains("Airline\n---------\n\nName:Emirates\nAccount Number:EK123456\nPassword:skypass1\n"));
		assertTrue(text, text.contains("Name:Marriott\nAccount Number:MR5550001\nPassword:bonvoy22\nUser ID:jdoe\n"));
		assertTrue(text, text.contains("Shopping\n---------\n\nName : Target\nUser Name : shopper1\nPassword : shop123\n\nName : megamart"));
		// The right PIN here also sets logged_in.
		assertTrue(prefs().getBoolean("logged_in", false));
	}

	@Test
	public void wrongPinsCountDownAndTheSixthLocksTheRewardsForTenHours() {
		returningUser();
		SettingsActivity settings = settings();
		enterPin(settings, "1111");
		// One wrong PIN leaves 5 of 6 tries.
		assertEquals(5, prefs().getInt("no_attempt", 0));
		assertEquals("Invalid PIN, 5 chances left", settings.no_attempts.getText().toString());
		for (int i = 0; i < 5; i++)
			settings.pin_edit4.setText("1");
		assertTrue(prefs().getBoolean("acess_denied", false));
		long left = prefs().getLong("disabledtime", 0) - System.currentTimeMillis();
		// The lock ends ten hours after the last wrong try; the time spent since leaves it between
		// 9.9 and 10 hours.
		assertTrue(left > 9.9 * 3600000 && left <= 10 * 3600000);
		// Dialog 1, the denial, is shown instead of any mail.
		assertEquals(Integer.valueOf(1), shadowOf(settings).getLastShownDialogId());
		assertNull(shadowOf(settings).peekNextStartedActivity());
		assertEquals(settings.getString(R.string.alert_dialog_acessdenied),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// locked: even the right PIN's dialog is not offered
		settings.findViewById(R.id.layout_emailreward).performClick();
		// The test expects no dialog under id 7 now, and dialog 1 is still the last shown.
		assertNull(shadowOf(settings).getDialogById(7));
		assertEquals(Integer.valueOf(1), shadowOf(settings).getLastShownDialogId());
		// ten hours later the dialog is back with six tries
		prefs().edit().putLong("disabledtime", System.currentTimeMillis() - 1).commit();
		settings.findViewById(R.id.layout_emailreward).performClick();
		assertNotNull(shadowOf(settings).getDialogById(7));
		// Once the lock has expired, the counter is back to 6 and acess_denied is cleared.
		assertEquals(6, prefs().getInt("no_attempt", 0));
		assertFalse(prefs().getBoolean("acess_denied", true));
	}

	@Test
	public void withNoAccountsTheRewardsAreEmpty() throws Exception {
		returningUser();
		SettingsActivity settings = settings();
		// createDataBase makes sure the file exists before its tables are emptied directly.
		new DataBaseHelper(settings).createDataBase();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(settings.getDatabasePath("webport.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("delete from user_rewards");
		db.execSQL("delete from shopping_rewards");
		db.close();
		prefs().edit().putBoolean("database_set", true).commit();
		enterPin(settings, "1234");
		// The alert titled "Rewards empty" may come later, so it is polled for.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Rewards empty".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertNull(shadowOf(settings).peekNextStartedActivity());
	}

	@Test
	public void countryOfResidenceIsPickedFromTheListAndShown() {
		returningUser();
		// show_travel is cleared so the pick below can be seen setting it back to 1.
		prefs().edit().putInt("show_travel", 0).commit();
		SettingsActivity settings = settings();
		// first open: the default
		assertEquals("United States", ((TextView) settings.findViewById(R.id.defaultcountry)).getText().toString());
		// The first open also stores the default code.
		assertEquals("US", prefs().getString("country_residence_code", null));
		settings.findViewById(R.id.layoutdefault_country).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// fromclass "settings" makes the country screen write to Settings' preferences.
		assertEquals("settings", intent.getStringExtra("fromclass"));
		SelectCountry select = Robolectric.buildActivity(SelectCountry.class, intent).setup().get();
		ListView list = select.getListView();
		// a tap: the list asks the row's id (moving the cursor there) before the click
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		assertTrue(select.isFinishing());
		assertEquals("Canada", prefs().getString("country_residence", null));
		assertEquals("CA", prefs().getString("country_residence_code", null));
		assertEquals(1, prefs().getInt("show_travel", 0));
		assertEquals("na", prefs().getString("region", null));
		assertEquals("Canada", ((TextView) settings.findViewById(R.id.defaultcountry)).getText().toString());
		// A new Settings instance reads the stored name as well.
		assertEquals("Canada", ((TextView) settings().findViewById(R.id.defaultcountry)).getText().toString());
	}

	@Test
	public void theCountryChosenWithTheKeysIsTheOneSelected() {
		returningUser();
		settings();
		SelectCountry select = Robolectric.buildActivity(SelectCountry.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectCountry.class).putExtra("fromclass", "settings")).setup().get();
		// down to the 15th country, the list scrolling on, and Enter
		for (int i = 0; i < 15; i++) {
			// Fourteen downs move the selection from row 0 to row 14, the 15th country, and the
			// 15th key is Enter.
			int key = i < 14 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_ENTER;
			select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			// The idle after each press and release lets the list scroll and handle the key.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(select.isFinishing());
		assertEquals("United Kingdom", prefs().getString("country_residence", null));
	}

	private static void tapRow(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// Views are matched by the string resource's text, and the first match's parent is
		// clicked, so the label's parent must be the clickable row.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	@Test
	public void theOtherRowsOpenTheirScreensAndPages() throws Exception {
		returningUser();
		SettingsActivity settings = settings();
		settings.findViewById(R.id.layout_changepin).performClick();
		// Changepin is started for a result.
		assertEquals(Changepin.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
		tapRow(settings, R.string.settings_flightalerts);
		assertEquals(SettingsFlightAlerts.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		tapRow(settings, R.string.settings_language);
		Intent language = shadowOf(settings).getNextStartedActivity();
		assertEquals(SelectLanguage.class.getName(), language.getComponent().getClassName());
		// "from" is "settings", the extra that lets back finish SelectLanguage.
		assertEquals("settings", language.getStringExtra("from"));
		int[] rows = { R.id.layout_tutorial, R.id.layout_faq, R.id.layout_about };
		String[] pages = { "wptut1_android.html", "anfaq_android.html", "about_webport.html" };
		// Each page gets its own title extra, and the FAQ's differs from the other two.
		String[] titles = { "Back", "Settings", "Back" };
		for (int i = 0; i < 3; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent page = shadowOf(settings).getNextStartedActivity();
			assertEquals(Webview.class.getName(), page.getComponent().getClassName());
			assertEquals(titles[i], page.getStringExtra("title"));
			assertEquals("file:///android_asset/" + pages[i], page.getStringExtra("url"));
			// open throws if the asset is missing, so each page must ship in assets.
			settings.getAssets().open(pages[i]).close();
		}
	}

	@Test
	public void rowsHiddenByLanguageAndRewards() {
		returningUser();
		// With "ru" and rewards off, the rewards, PIN and alert rows are hidden; with "it" and
		// rewards on, they show and back is hidden.
		prefs().edit().putString("default_language_code", "ru").putBoolean("show_reward", false).commit();
		SettingsActivity settings = settings();
		assertEquals(View.GONE, settings.findViewById(R.id.layout_emailreward).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.layout_changepin).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.layout_flight_alert).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.back).getVisibility());
		prefs().edit().putString("default_language_code", "it").putBoolean("show_reward", true).commit();
		settings = settings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_emailreward).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_flight_alert).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.back).getVisibility());
	}

	@Test
	public void changePinNeedsTheOldPinAndAMatchingNewOne() {
		returningUser();
		SettingsActivity settings = settings();
		settings.findViewById(R.id.layout_changepin).performClick();
		Changepin a = Robolectric.buildActivity(Changepin.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		EditText old = (EditText) a.findViewById(R.id.changepin_old), pin = (EditText) a.findViewById(R.id.changepin_new),
				confirm = (EditText) a.findViewById(R.id.changepin_confirm);
		old.setText("1111");
		a.findViewById(R.id.changepin_save).performClick();
		// The default of 6 makes the 5 a stored count.
		assertEquals(5, prefs().getInt("no_attempt", 6));
		assertEquals("Invalid PIN, 5 chances left", ShadowToast.getTextOfLatestToast());
		old.setText("1234");
		pin.setText("4321");
		// When the confirmation does not match, the PIN is kept.
		confirm.setText("4320");
		a.findViewById(R.id.changepin_save).performClick();
		assertEquals("1234", prefs().getString("pin_value", ""));
		confirm.setText("4321");
		a.findViewById(R.id.changepin_save).performClick();
		assertEquals("4321", prefs().getString("pin_value", ""));
		// A successful change puts the counter back to 6.
		assertEquals(6, prefs().getInt("no_attempt", 0));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// the last try left, wrong: locked, and then even the right old PIN is refused
		prefs().edit().putInt("no_attempt", 1).commit();
		// This Changepin is built with no intent at all.
		Changepin b = Robolectric.buildActivity(Changepin.class).setup().get();
		((EditText) b.findViewById(R.id.changepin_old)).setText("0000");
		b.findViewById(R.id.changepin_save).performClick();
		// With one try left, a wrong old PIN sets the lock.
		assertTrue(prefs().getBoolean("acess_denied", false));
		((EditText) b.findViewById(R.id.changepin_old)).setText("4321");
		((EditText) b.findViewById(R.id.changepin_new)).setText("9999");
		((EditText) b.findViewById(R.id.changepin_confirm)).setText("9999");
		b.findViewById(R.id.changepin_save).performClick();
		// While locked, even the right old PIN changes nothing, and the toast gives the
		// access-denied text.
		assertEquals("4321", prefs().getString("pin_value", ""));
		assertEquals(settings.getString(R.string.alert_dialog_acessdenied), ShadowToast.getTextOfLatestToast());
	}
}
