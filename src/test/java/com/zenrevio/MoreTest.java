/*
 * Exercises the More tab under Robolectric: its navigation rows, rows hidden by camera, language
 * or shopping settings, the PIN-guarded rewards mail, the rate and share dialogs, the paid
 * local-info purchase and the barcode hand-off to the Shopping tab. The helpers more, click and
 * clickText build the activity the way the tab host does and read the next started intent from the
 * activity's shadow. Each read removes that intent from the queue, so every click is checked
 * against the intent it alone produced. Settings go through the preferences returned by prefs, and
 * tests write them before building the activity when setup must see them.
 */
package com.zenrevio;

import static host.Tests.prefs;
import static host.Tests.waitFor;
import static host.Tests.sampleRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.garvero.airport.R;
import com.google.zxing.client.android.CaptureActivity;
import com.zenrevio.shopping.Shopping;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** The More tab as Tabviewapp starts it. */
	private static ActivityController<More> more() {
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), More.class);
		return Robolectric.buildActivity(More.class, intent).setup();
	}

	/** Clicks the row and returns the activity it started. */
	private static Intent click(Activity activity, int row) {
		activity.findViewById(row).performClick();
		// Returns null when the click started nothing, which the offline and lockout checks rely
		// on.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the row showing the text (the android:onClick rows have no id) and returns what it started. */
	private static Intent clickText(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		// The first view whose text matches the label is used, and its parent is clicked as the
		// row. A label repeated earlier in the view tree would therefore click the wrong row.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void everyRowOpensItsScreen() {
		More more = more().get();
		assertOpens(RewardsGroup.class, click(more, R.id.layout_rewards));
		assertOpens(SettingsActivity.class, click(more, R.id.layout_settings));
		assertOpens(PackingListTrips.class, click(more, R.id.layout_packinlist));
		assertOpens(DiscountsDeals.class, click(more, R.id.layout_discount));
		assertOpens(PhoneDirectory.class, click(more, R.id.layout_phonedir));
		assertOpens(BestfareActivity.class, click(more, R.id.layout_money));
		assertOpens(LocalInfoGroup.class, click(more, R.id.layout_local));
		assertOpens(About.class, click(more, R.id.layout_about));

		// travel tools: the US tool group for a US resident, the plain list otherwise
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_traveltool).getVisibility());
		// With no country of residence set, the row opens ToolsList. The same row is clicked again
		// after US is written, which shows that the choice is made at click time, not at setup.
		assertOpens(ToolsList.class, click(more, R.id.layout_traveltool));
		prefs().edit().putString("country_of_res", "US").commit();
		assertOpens(ToolsGroup.class, click(more, R.id.layout_traveltool));

		// rows and extras are parallel arrays. Index i pairs each row with the type and typecode
		// extras that MoreTravel receives.
		int[] rows = { R.id.layout_airline, R.id.layout_hotel, R.id.layout_car };
		String[][] extras = { { "Airlines", "fl" }, { "Hotels", "ho" }, { "Cars", "ca" } };
		for (int i = 0; i < rows.length; i++) {
			Intent travel = click(more, rows[i]);
			assertOpens(MoreTravel.class, travel);
			assertEquals(extras[i][0], travel.getStringExtra("type"));
			assertEquals(extras[i][1], travel.getStringExtra("typecode"));
		}

		// The FAQ opens a bundled asset page in Webview. The tutorial passes a title as well as a
		// remote url.
		Intent faq = click(more, R.id.layout_faq);
		assertOpens(Webview.class, faq);
		assertEquals("file:///android_asset/anfaq_android.html", faq.getStringExtra("url"));
		Intent tutorial = click(more, R.id.layout_tutorial);
		assertOpens(Webview.class, tutorial);
		assertEquals("More", tutorial.getStringExtra("title"));
		assertEquals("http://vendor.example/misc/airport_android.html", tutorial.getStringExtra("url"));

		// the rows wired by android:onClick
		assertEquals("storeLC", clickText(more, R.string.more_storelocator).getStringExtra("type"));
		assertEquals("gift", clickText(more, R.string.more_giftcard).getStringExtra("type"));
		assertOpens(TrackPackage.class, clickText(more, R.string.more_trackpackage));
		// The buy-local-info row has an id, so it uses click rather than clickText.
		assertOpens(PurchaseLocalInfo.class, click(more, R.id.layout_get_localinfo));
		assertEquals("market://details?id=com.garvero.shopping", clickText(more, R.string.more_getshopping).getDataString());
		assertEquals("market://details?id=com.webport1.airport.pro", clickText(more, R.string.more_upgrade).getDataString());
	}

	@Test
	public void travelToolsAndBarcodeRowsHideWhereTheyCannotWork() {
		// no back camera here, and a language other than English
		prefs().edit().putString("default_language_code", "de").commit();
		More more = more().get();
		// Built with no back camera and language "de", so both rows are checked as hidden straight
		// after setup.
		assertEquals(View.GONE, more.findViewById(R.id.layout_traveltool).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.layout_barcode).getVisibility());
		// a back camera, but an airport build with shopping off: no Shopping tab to take a code
		backCamera();
		// A new activity is built after the camera is added, because the old instance's rows were
		// laid out before it existed. shopper_app_enabled is unset here, so the barcode row stays
		// gone.
		assertEquals(View.GONE, more().get().findViewById(R.id.layout_barcode).getVisibility());
	}

	/**
	 * Registers a back-facing camera under id 0 with the camera shadow. This is the camera the
	 * barcode scan test needs before it builds the tabs.
	 */
	private static void backCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	@Test
	public void tutorialPageIsServed() throws Exception {
		// Opens a real HTTP connection to the url the tutorial row passes, so the test needs that
		// host reachable. It checks only for status 200 and the word Tutorial in the body.
		String url = click(more().get(), R.id.layout_tutorial).getStringExtra("url");
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes()).contains("Tutorial"));
	}

	@Test
	public void tutorialOfflineShowsTheNetworkDialog() {
		More more = more().get();
		ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the tutorial row show a dialog instead of starting Webview,
		// so click returns null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(click(more, R.id.layout_tutorial));
		assertEquals("Network not available",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	/** Types pin into the PIN dialog; the fourth digit submits it. */
	private static void typePin(Dialog dialog, String pin) {
		// Each field gets one character, so pin must be at least four characters long or substring
		// throws StringIndexOutOfBoundsException. One call is one attempt.
		int[] fields = { R.id.password_edit1, R.id.password_edit2, R.id.password_edit3, R.id.password_edit4 };
		for (int i = 0; i < 4; i++)
			((TextView) dialog.findViewById(fields[i])).setText(pin.substring(i, i + 1));
	}

	/** Taps the e-mail row: the PIN dialog it shows, or null where it shows none. */
	private static Dialog pinDialog(More more) {
		more.findViewById(R.id.layout_emailreward).performClick();
		// Reads the dialog shown under id 7. getDialogById returns null when the tap showed no
		// such dialog, which is how the locked state is told apart.
		return shadowOf((Activity) more).getDialogById(7);
	}

	@Test
	public void wrongPinsCountDownAndLockOutUntilTheTimeHasPassed() {
		// The saved PIN is 1234, so every 1111 entry is wrong.
		prefs().edit().putString("pin_value", "1234").commit();
		More more = more().get();
		Dialog dialog = pinDialog(more);
		typePin(dialog, "1111");
		TextView left = (TextView) dialog.findViewById(R.id.no_attempts);
		// After the first wrong entry 5 chances remain, so a fresh count holds 6.
		assertEquals("Invalid pin!\n You have 5 chances left", left.getText().toString());
		// Five more wrong entries use up the six chances in all. They set the lockout flag and a
		// disabled-until time in preferences.
		for (int i = 0; i < 5; i++)
			typePin(dialog, "1111");
		assertTrue(prefs().getBoolean("acess_denied", false));
		// The lockout must reach more than 9 hours past now: 9 × 3600 × 1000 = 32,400,000 ms.
		assertTrue(prefs().getLong("disabledtime", 0) > System.currentTimeMillis() + 9 * 3600 * 1000L);
		assertNull(shadowOf((Activity) more).getNextStartedActivity());

		// locked: no PIN dialog, the denied one instead
		assertNull(pinDialog(more));
		assertEquals("Access denied. Try again later.",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		// once the time has passed the six chances come back
		prefs().edit().putLong("disabledtime", System.currentTimeMillis() - 1).commit();
		assertTrue(pinDialog(more) != null);
		assertFalse(prefs().getBoolean("acess_denied", true));
		assertEquals(6, prefs().getInt("no_attempt", 0));
	}

	@Test
	public void rightPinMailsTheRewardsListOrSaysItIsEmpty() throws Exception {
		// The expected mail body below depends on the accounts that sampleRecords stores.
		sampleRecords();
		// no_attempt starts at 2 to show that a correct PIN resets it to 6 as well as logging in.
		prefs().edit().putString("pin_value", "1234").putInt("no_attempt", 2).commit();
		More more = more().get();
		typePin(pinDialog(more), "1234");
		assertTrue(prefs().getBoolean("logged_in", false));
		assertEquals(6, prefs().getInt("no_attempt", 0));
		// The mail is started only after work off the click, so the test polls until an intent is
		// queued, then takes it.
		waitFor(() -> shadowOf((Activity) more).peekNextStartedActivity() != null);
		Intent chooser = shadowOf((Activity) more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("FrugalFlyer Rewards List - Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// grouped by program type; airlines without a user id, the others with it; passwords plain
		assertEquals("Rewards List"
				+ "\n\n\nAgency\n---------\n\nName:Orbitz\nAccount Number:OB-40021\nPassword:trip2go\nUser ID:jdoe@mail.example\n"
				+ "\n\n\nAirline\n---------\n\nName:Emirates\nAccount Number:EK123456\nPassword:skypass1\n"
				+ "\n\n\nCar\n---------\n\nName:Hertz\nAccount Number:HZ778812\nPassword:gold4car\nUser ID:\n"
				+ "\n\n\nHotel\n---------\n\nName:Marriott\nAccount Number:MR5550001\nPassword:bonvoy22\nUser ID:jdoe\n",
				mail.getStringExtra(Intent.EXTRA_TEXT));

		// with no saved accounts the list is not sent
		SQLiteDatabase db = SQLiteDatabase.openDatabase(more.getDatabasePath("webport.db").getPath(), null, 0);
		// Deleting every row of user_rewards in the app's webport.db leaves nothing for the next
		// correct PIN to send.
		db.delete("user_rewards", null, null);
		db.close();
		typePin(pinDialog(more), "1234");
		// String.valueOf turns a missing title into "null", so the check stays false instead of
		// throwing until the right dialog is up.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "Rewards empty".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		assertNull(shadowOf((Activity) more).getNextStartedActivity());
	}

	@Test
	public void rateDialogsButtons() {
		More more = more().get();
		ViewGroup buttons = rateDialog(more);
		// Child 3, not now, leaves show_rate_popup unwritten and starts nothing.
		buttons.getChildAt(3).performClick();
		assertFalse(prefs().contains("show_rate_popup"));
		assertNull(shadowOf((Activity) more).getNextStartedActivity());

		// Child 1 opens the store page for this package and turns the popup off.
		rateDialog(more).getChildAt(1).performClick();
		assertEquals("market://details?id=" + more.getPackageName(), shadowOf((Activity) more).getNextStartedActivity().getDataString());
		assertFalse(prefs().getBoolean("show_rate_popup", true));

		// Clearing all preferences first shows that the issues button writes show_rate_popup false
		// on its own.
		prefs().edit().clear().commit();
		// Child 2 starts a chooser around a support mail whose first recipient and app-version
		// line are checked. It also dismisses the dialog.
		rateDialog(more).getChildAt(2).performClick();
		Intent mail = shadowOf((Activity) more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: " + more.getString(R.string.app_version)));
		assertFalse(prefs().getBoolean("show_rate_popup", true));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The rate dialog's column: its text, then the sure / has issues / not now buttons. */
	private static ViewGroup rateDialog(More more) {
		more.findViewById(R.id.layout_writereview).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Assumes the content view's first child is the single column. The child indices 1 to 3
		// used by the test depend on that order.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void tellAFriendSharesTheStoreLink() {
		More more = more().get();
		// The chooser carries the title, and its wrapped plain-text intent carries a store link
		// built from the package name.
		Intent chooser = click(more, R.id.layout_tellafriend);
		assertEquals("Tell a friend", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + more.getPackageName()));
	}

	@Test
	public void paidLocalInfoShowsItsRowAndOpensOnceOnReturn() {
		// The controller is kept so More can be paused while PurchaseLocalInfo runs and resumed
		// afterwards, as it would be when that screen finishes.
		ActivityController<More> controller = more();
		More more = controller.get();
		Intent buy = click(more, R.id.layout_get_localinfo);
		controller.pause();
		PurchaseLocalInfo purchase = Robolectric.buildActivity(PurchaseLocalInfo.class, buy).setup().get();
		// Set before the buy click on the first purchase row. After that click the purchase screen
		// is expected to be finishing.
		InAppBillingService.payNextPurchase();
		ViewGroup list = (ViewGroup) purchase.findViewById(R.id.purchase_list);
		list.getChildAt(0).findViewById(R.id.buy).performClick();
		assertTrue(purchase.isFinishing());

		// On resume More opens LocalInfoGroup, hides the buy row and shows the local row. A second
		// pause and resume starts nothing, so the open happens once only.
		controller.resume();
		assertOpens(LocalInfoGroup.class, shadowOf((Activity) more).getNextStartedActivity());
		assertEquals(View.GONE, more.findViewById(R.id.layout_get_localinfo).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_local).getVisibility());
		controller.pause().resume();
		assertNull(shadowOf((Activity) more).getNextStartedActivity());
	}

	@Test
	public void scannedBarcodeIsLookedUpInTheShoppingTab() throws Exception {
		backCamera();
		// an airport build with shopping: Shopping is tab 3, More tab 4
		prefs().edit().putBoolean("shopper_app_enabled", true).putInt("lastclosedtab", 4).commit();
		// Tabviewapp hosts the tabs in a LocalActivityManager. More is taken from it under the id
		// "more" so the scan result reaches the instance the tab host owns.
		Tabviewapp app = Robolectric.buildActivity(Tabviewapp.class).setup().get();
		LocalActivityManager tabs = app.getLocalActivityManager();
		More more = (More) tabs.getActivity("more");

		more.findViewById(R.id.layout_barcode).performClick();
		IntentForResult scan = shadowOf((Activity) more).getNextStartedActivityForResult();
		assertOpens(CaptureActivity.class, scan.intent);
		assertEquals("QR_CODE_MODE,PRODUCT_MODE", scan.intent.getStringExtra("SCAN_MODE"));
		// Hands the scanner's result back to More with the code as SCAN_RESULT, the extra the scan
		// intent's result is read from.
		shadowOf((Activity) more).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "0012345678905"));

		// The scan switches the static tabHost to tab 3. The Shopping activity, registered under
		// the id "travel", then fills its search field.
		assertEquals(3, Tabviewapp.tabHost.getCurrentTab());
		Shopping shopping = (Shopping) tabs.getActivity("travel");
		// The platform SearchView's text field has no app id, so it is looked up by name. Its text
		// is polled because the product name arrives after a lookup.
		TextView search = (TextView) shopping.findViewById(shopping.getResources().getIdentifier("android:id/search_src_text", null, null));
		waitFor(() -> search.getText().toString().equals("Espresso Machine"));
	}
}
