/*
 * Exercises the tools tab group, which hosts a ToolsActivity child through its
 * LocalActivityManager and pushes further screens onto a ViewFlipper. Each test starts the group
 * and clicks a tile inside the hosted child. It then checks either the intent Robolectric recorded
 * as started or the flipper's child count and displayed index. Back works in layers: a pushed
 * screen is popped first, and the group itself finishes only when the tools screen is showing.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ToolsGroupTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// as More starts it for country_of_res "US"
	private ToolsGroup startGroup() {
		// setup runs create, start and resume, so the hosted child and its views exist by the time
		// a test gets the group.
		return Robolectric.buildActivity(ToolsGroup.class, new Intent(app, ToolsGroup.class)).setup().get();
	}

	private View tile(ToolsGroup group, int id) {
		// Tiles live in the hosted child's window, not the group's, so ids are looked up through
		// the child registered as ToolsActivity.
		return group.getLocalActivityManager().getActivity("ToolsActivity").findViewById(id);
	}

	private ListView list(View child) {
		return (ListView) child.findViewById(android.R.id.list);
	}

	private String row(ListView list, int position, int id) {
		// Asks the adapter for a fresh row with no view to reuse, so its text can be read without
		// the list having been laid out.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsToolsAndOpensAWebToolInWebviewOnlyWhenOnline() {
		ToolsGroup group = startGroup();
		// The group publishes itself in a static field while it starts.
		assertEquals(group, ToolsGroup.toolsgroup);
		assertEquals(1, group.toolsflipper.getChildCount());
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof ToolsActivity);

		tile(group, R.id.layout_weather).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://i.wund.com", web.getStringExtra("url"));
		assertEquals("Tools", web.getStringExtra("title"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the currency tile starts nothing, so getNextStartedActivity
		// returns null.
		shadowOf(cm).setActiveNetworkInfo(null);
		tile(group, R.id.layout_currency).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		// on a device the child's finish() closes the group through finishFromChild; the host stops at the child
		tile(group, R.id.back).performClick();
		// Under Robolectric the group stays open, so only the child's finishing flag is checked.
		assertTrue(group.getLocalActivityManager().getActivity("ToolsActivity").isFinishing());
	}

	@Test
	public void travelGuidesOpenInWebviewAndBackReturnsToTools() {
		ToolsGroup group = startGroup();
		tile(group, R.id.layout_travelguides).performClick();
		ViewFlipper flipper = group.toolsflipper;
		// Opening the guides adds one flipper child and shows it, giving two children with index 1
		// displayed.
		assertEquals(2, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		Travelguides guides = (Travelguides) group.getLocalActivityManager().getActivity("Travelguides");

		ListView list = list(flipper.getChildAt(1));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Wikitravel", row(list, 1, android.R.id.text1));
		shadowOf(list).performItemClick(1);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("http://wikitravel.org/en/Main_Page", web.getStringExtra("url"));

		// Back sent to the guides screen returns true and removes its view, which leaves the tools
		// view at index 0. The next Back, now on tools, finishes the group.
		assertTrue(guides.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		group.onBackPressed();
		assertTrue(group.isFinishing());
	}

	@Test
	public void baggageFeesListsTheFeesAndBackReturnsToTools() {
		ToolsGroup group = startGroup();
		tile(group, R.id.layout_baggagefees).performClick();
		ViewFlipper flipper = group.toolsflipper;
		assertEquals(1, flipper.getDisplayedChild());
		ListView list = list(flipper.getChildAt(1));
		assertEquals(5, list.getAdapter().getCount());
		// In each fee row, value1 holds the airline and value3 the fee; row 2 is checked.
		assertEquals("Delta Air Lines", row(list, 2, R.id.value1));
		assertEquals("$35", row(list, 2, R.id.value3));

		group.onBackPressed();
		assertEquals(1, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		// Unlike the guides test, this Back goes to the group while the fees screen shows, so it
		// pops that screen instead of finishing.
		assertTrue(!group.isFinishing());
	}

	@Test
	public void petsListsAirlinesAndSwitchesToPetFriendlyHotels() {
		ToolsGroup group = startGroup();
		tile(group, R.id.layout_pets).performClick();
		ViewFlipper flipper = group.toolsflipper;
		// Pets pushes two screens at once, the airline list and the hotel list, and shows the
		// first of them.
		assertEquals(3, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());

		View pets = flipper.getChildAt(1);
		ListView airlines = list(pets);
		assertEquals(4, airlines.getAdapter().getCount());
		assertEquals("JetBlue Airways", row(airlines, 2, R.id.value1));
		assertEquals("Not accepted", row(airlines, 2, R.id.value3));

		pets.findViewById(R.id.hotels).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		ListView hotels = list(flipper.getChildAt(2));
		assertEquals(3, hotels.getAdapter().getCount());
		assertEquals("La Quinta Inns", row(hotels, 1, R.id.value1));
		// Runs queued main-thread work before the click and again after the dialog button, so the
		// call intent has been started by the time it is read.
		ShadowLooper.idleMainLooper();
		shadowOf(hotels).performItemClick(1);
		AlertDialog call = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// Pressing the dialog's positive button dials the tapped hotel's number directly with
		// ACTION_CALL.
		assertEquals("tel:8007535151", dial.getDataString());

		flipper.getChildAt(2).findViewById(R.id.flights).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		group.onBackPressed();
		// A single Back drops both pets screens together and leaves only tools.
		assertEquals(1, flipper.getChildCount());
	}

	@Test
	public void passportOpensTheCameraScreenForThePassport() {
		ToolsGroup group = startGroup();
		tile(group, R.id.layout_passport).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("passport", camera.getStringExtra("type"));

		// Builds the camera screen from the exact intent the tile sent, so its title and empty
		// text come from the type extra.
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
		assertEquals("Passport", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("Save a copy of your Passport here",
				((TextView) activity.findViewById(R.id.camera_emptytext)).getText().toString());
	}
}
