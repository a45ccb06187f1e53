/*
 * Robolectric test that starts the web activity with a reward account's extras and checks that it
 * loads the site and shows the account's name and number in its header. It then calls the page's
 * WebViewClient by hand to check when the login script goes in, and checks that the back button
 * finishes the activity.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class webTest {

	private static final String SITE = "https://www.flyinfo.example/login";
	private static final String SCRIPT = "function startScript(u,p,s,t){document.forms[0].submit();}";

	@Test
	public void loadsTheSiteThenInjectsTheLoginScriptWithTheCredentialsOnce() {
		// as RewardEditActivity builds it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), web.class)
				.putExtra("url", SITE).putExtra("script", SCRIPT).putExtra("fromclass", "rewards")
				.putExtra("username", "jo'e").putExtra("password", "s3%41cret").putExtra("thirdfield", "")
				.putExtra("sitename", "Sky Miles");
		web activity = Robolectric.buildActivity(web.class, intent).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.helloWebView);
		assertEquals(SITE, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.websubtitle_layout).getVisibility());
		assertEquals("Sky Miles", ((TextView) activity.findViewById(R.id.reward_title)).getText().toString());
		assertEquals("jo'e", ((TextView) activity.findViewById(R.id.reward_accountnumber)).getText().toString());

		WebViewClient client = shadowOf(page).getWebViewClient();
		// A finished load of any other URL injects nothing, so the last loaded URL stays SITE.
		client.onPageFinished(page, "https://www.flyinfo.example/other");
		assertEquals(SITE, shadowOf(page).getLastLoadedUrl());
		client.onPageFinished(page, SITE);
		// the page percent-decodes the URL, so the password's % goes in as %25
		String injected = "javascript:" + SCRIPT + "startScript('jo\\'e','s3%2541cret','Sky Miles','');";
		// The apostrophe in jo'e is backslash-escaped so it cannot end the single-quoted
		// JavaScript argument, and the empty thirdfield becomes ''.
		assertEquals(injected, shadowOf(page).getLastLoadedUrl());
		page.loadUrl(SITE);
		// A second finished load of SITE injects nothing more; the plain SITE loaded just before
		// stays last.
		client.onPageFinished(page, SITE);
		assertEquals(SITE, shadowOf(page).getLastLoadedUrl());

		activity.findViewById(R.id.web_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
