/*
 * Tests the single store page: it loads the given URL, injects a search script once a page
 * finishes, and offers reload, back and forward. A reward button, shown only when a saved login
 * exists for the site, guards that login behind a four-digit PIN. Wrong entries count down a
 * preference and, on the last try, lock rewards for ten hours. Preferences and sample records come
 * from host.Tests helpers and are written before the activity opens, since the page reads them
 * while it starts.
 */
package com.zenrevio.shopping;

import static host.Tests.prefs;
import static host.Tests.waitFor;
import static host.Tests.sampleRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShopperWebviewTest {

	/** A store page as ShopperResultGroup starts it, with its reward row looked up. */
	static ShopperWebview open(String site, String type, String url) throws Exception {
		// The extras mirror those a group page passes; searchText, country_code, category and
		// language become, in the order q, c, cat, l, the arguments of the injected script.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopperWebview.class)
				.putExtra("url", url).putExtra("site", site).putExtra("type", type)
				.putExtra("searchText", "espresso").putExtra("country_code", "wo")
				.putExtra("language", "en").putExtra("category", "All");
		ShopperWebview page = Robolectric.buildActivity(ShopperWebview.class, intent).setup().get();
		Button reward = (Button) page.findViewById(R.id.reward_name);
		// The reward lookup finishes after setup: the button ends either hidden or with a click
		// listener, and waiting for either state keeps callers from racing it.
		waitFor(() -> reward.getVisibility() == View.GONE || reward.hasOnClickListeners());
		return page;
	}

	static void typePin(AlertDialog dialog, String pin) {
		// The PIN dialog has one EditText per digit; setting all four boxes is enough for the
		// dialog to check the PIN, with no confirm click.
		int[] boxes = { R.id.password_edit1, R.id.password_edit2, R.id.password_edit3, R.id.password_edit4 };
		for (int i = 0; i < 4; i++)
			((EditText) dialog.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
	}

	@Test
	public void loadsTheStoreInjectsTheSearchOnceAndRedoes() throws Exception {
		ShopperWebview page = open("megamart", "mobile", "http://m.megamart.example/");
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://m.megamart.example/", shadow.getLastLoadedUrl());

		// the first page finish after the script arrives runs it with the search
		waitFor(() -> {
			shadow.getWebViewClient().onPageFinished(web, "http://m.megamart.example/");
			return shadow.getLastLoadedUrl().startsWith("javascript:");
		});
		assertEquals("javascript:function z_shoppersapp(q,c,cat,l){document.getElementById('q').value=q;document.forms[0].submit();}"
				+ " z_shoppersapp('espresso','wo','All','en');", shadow.getLastLoadedUrl());
		// A later finished page, here the results, must not inject again: the last loaded URL
		// stays the results page.
		web.loadUrl("http://m.megamart.example/search?q=espresso");
		shadow.getWebViewClient().onPageFinished(web, "http://m.megamart.example/search?q=espresso");
		assertEquals("http://m.megamart.example/search?q=espresso", shadow.getLastLoadedUrl());

		// Redo reloads the WebView and allows one more injection, so the next page finish loads
		// the script again.
		page.findViewById(R.id.web_redo).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		shadow.getWebViewClient().onPageFinished(web, "http://m.megamart.example/search?q=espresso");
		assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));

		// Two history entries are pushed first so there is a page to go back to; the shadow then
		// counts one goBack and one goForward call.
		shadow.pushEntryToHistory("http://m.megamart.example/");
		shadow.pushEntryToHistory("http://m.megamart.example/search?q=espresso");
		page.findViewById(R.id.shopping_web_back).performClick();
		page.findViewById(R.id.shopping_web_forward).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
	}

	@Test
	public void rewardButtonAsksThePinThenShowsTheStoreLogin() throws Exception {
		sampleRecords();
		prefs().edit().putString("pin_value", "2468").commit();
		ShopperWebview page = open("megamart", "mobile", "http://m.megamart.example/");
		Button reward = (Button) page.findViewById(R.id.reward_name);
		// The button shows the saved user id cut to six characters plus two dots, so shopper.jane
		// becomes shoppe.., and TH9988.. below follows the same rule.
		assertEquals("shoppe..", reward.getText().toString());

		reward.performClick();
		AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
		typePin(pin, "1111");
		// A wrong PIN keeps the dialog open and reports the chances left; a right one replaces it
		// with the login dialog filled from the saved record, after which the attempt counter
		// reads 6.
		assertEquals("Invalid PIN, 5 chances left", ((TextView) pin.findViewById(R.id.no_attempts)).getText().toString());
		typePin(pin, "2468");
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Megamart", ((TextView) login.findViewById(R.id.airlineeditname)).getText().toString());
		assertEquals("shopper.jane", ((TextView) login.findViewById(R.id.useridedit_reward)).getText().toString());
		assertEquals("mart-pass-77", ((TextView) login.findViewById(R.id.passwordedit_reward)).getText().toString());
		assertEquals(6, prefs().getInt("no_attempt", 0));
	}

	@Test
	public void lastWrongPinLocksTheRewardsForTenHours() throws Exception {
		sampleRecords();
		// With no_attempt at 1 only one try is left, so the single wrong PIN below is the last.
		prefs().edit().putString("pin_value", "2468").putInt("no_attempt", 1).commit();
		ShopperWebview page = open("techhub", "mobile", "http://m.techhub.example/");
		Button reward = (Button) page.findViewById(R.id.reward_name);
		assertEquals("TH9988..", reward.getText().toString());
		reward.performClick();
		typePin((AlertDialog) ShadowDialog.getLatestDialog(), "1111");
		assertTrue(prefs().getBoolean("acess_denied", false));
		// disabledtime holds the unlock time in milliseconds; ten hours is 36,000,000 ms, and the
		// window from 9.9 to 10 hours allows for time spent running the test.
		long left = prefs().getLong("disabledtime", 0) - System.currentTimeMillis();
		assertTrue(left > 9.9 * 3600000L && left <= 10 * 3600000L);
		// While locked, the button opens an access-denied alert instead of the PIN dialog.
		reward.performClick();
		assertEquals(page.getString(R.string.alert_dialog_acessdenied),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void storeWithoutASavedLoginHidesTheRewardButton() throws Exception {
		// No sample records are loaded in this test, so the lookup finds no login and the button
		// is hidden.
		ShopperWebview page = open("homenest", "mobile", "http://m.homenest.example/");
		assertEquals(View.GONE, page.findViewById(R.id.reward_name).getVisibility());
	}
}
