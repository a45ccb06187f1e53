/*
 * Checks the tool list shown to residents outside the US. Its rows depend on the country and
 * language saved in the preference file. Opening the screen waits until the adapter is set,
 * because the list fills after setup, and then lets Robolectric lay out the rows so their views
 * can be read by position. Clicking a row starts the web screen with the row's address and a Back
 * title.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsListTest {

	private static ToolsList open() throws InterruptedException {
		// as More starts it for a resident outside the US
		ToolsList activity = Robolectric.buildActivity(ToolsList.class, new Intent(RuntimeEnvironment.getApplication(), ToolsList.class)).setup().get();
		// waitFor polls until the adapter appears; rows read before that would not exist.
		waitFor(() -> activity.getListAdapter() != null);
		// Without populateItems the list has no child views, and getChildAt would return null.
		shadowOf(activity.getListView()).populateItems();
		return activity;
	}

	private static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.names)).getText().toString();
	}

	@Test
	public void listsTheCountrysToolsAndOpensOne() throws Exception {
		// Written before open so the activity reads this country at creation.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("country_of_res", "wo").commit();
		ToolsList activity = open();
		ListView list = activity.getListView();
		assertEquals("Travel Tools", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		// the rest of the world reads the uk tools, without the other kinds of rows
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Weather", row(list, 0));
		shadowOf(list).performItemClick(2);
		Intent tool = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), tool.getComponent().getClassName());
		assertEquals("Back", tool.getStringExtra("title"));
		assertEquals("http://www.trains.example/uk", tool.getStringExtra("url"));
	}

	@Test
	public void noCountryReadsTheGermanToolsAndItalianHidesBack() throws Exception {
		// Only the language is saved, with no country_of_res, so the German rows are listed; the
		// Italian language code is what hides Back.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putString("default_language_code", "it").commit();
		ToolsList activity = open();
		assertEquals(2, activity.getListAdapter().getCount());
		assertEquals("Wetter", row(activity.getListView(), 0));
		assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());
	}
}
