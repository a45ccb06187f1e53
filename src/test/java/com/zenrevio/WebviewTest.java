/*
 * Starts the Webview activity under Robolectric with an intent carrying a title, an asset URL and
 * account extras. It then checks the page the WebView loaded, the subtitle, the back button's
 * label and the result the activity sets when back is clicked.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

	@Test
	public void loadsTheUrlShowsTheAccountAndBackNeverAnswersOk() {
		// The title becomes the back button's text, the url the loaded page, and t_name with
		// username the subtitle, joined by two spaces; password is passed but nothing here checks
		// it.
		Intent intent = new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), Webview.class)
				.putExtra("title", "Back").putExtra("url", "file:///android_asset/about.html")
				.putExtra("t_name", "Sky Miles").putExtra("username", "12345").putExtra("password", "secret");
		ActivityController<Webview> controller = Robolectric.buildActivity(Webview.class, intent).setup();
		Webview activity = controller.get();
		WebView page = (WebView) activity.findViewById(R.id.webview_page);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("Sky Miles  12345", ((TextView) activity.findViewById(R.id.webview_subtitle)).getText().toString());
		Button back = (Button) activity.findViewById(R.id.webview_back);
		assertEquals("Back", back.getText().toString());
		back.performClick();
		// Back finishes without RESULT_OK, so a caller waiting for a result sees a cancel.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
