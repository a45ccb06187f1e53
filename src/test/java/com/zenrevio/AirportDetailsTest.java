/*
 * Drives the AirportDetails screen with the intent extras a directory row sends, then checks the
 * text it shows and the screens its taps start. The launch helper builds and sets up the activity,
 * and it returns only once the list adapter is set, so each test can read the list at once. Taps
 * are checked by reading the next started intent from the Robolectric shadow. The first test seeds
 * saved records before launching, so the airline has a reward account. The second test runs
 * without them, so its entries show only directory data.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static host.Tests.sampleRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AirportDetailsTest {

	// the extras PhoneDirectory sends for a row of its airline/hotel/car/agency tabs
	private AirportDetails launch(String fromSub, String title, String code) {
		// "from" is always "ph", and "from_sub" picks the kind of tab row: the tests pass "ph_fl"
		// for an airline and "ph_ho" for a hotel, and "al_code" names the entry.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AirportDetails.class).putExtra("from", "ph")
				.putExtra("from_sub", fromSub).putExtra("title", title).putExtra("al_code", code);
		AirportDetails activity = Robolectric.buildActivity(AirportDetails.class, intent).setup().get();
		// setup() can return before the list has an adapter, so this blocks until it is set and no
		// assertion reads an empty list.
		waitFor(() -> activity.getListAdapter() != null);
		return activity;
	}

	@Test
	public void airlineShowsPhoneRewardNumberAndActionsAndLogsIntoTheRewardProgram() {
		// Seeded before launch so the loaded airline has a saved reward account. The reward line
		// and the login extras of the Reward Program item come from that account.
		sampleRecords();
		AirportDetails activity = launch("ph_fl", "Emirates", "EK");
		assertEquals("Emirates", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("+971 600 555555", ((TextView) activity.findViewById(R.id.phoneno)).getText().toString());
		assertEquals("Reward number: EK123456", ((TextView) activity.findViewById(R.id.reward)).getText().toString());
		ListView list = activity.getListView();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Check-in", list.getAdapter().getItem(0));
		assertEquals("Reward Program", list.getAdapter().getItem(3));
		// the flight status has only a desktop page
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.dtop).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.dtop).getVisibility());

		// Position 3 is the Reward Program item. Its Webview intent carries the saved account as
		// login extras: the user name, the password, and a third field with its own label.
		list.performItemClick(null, 3, 3);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("https://m.emirates.example/skywards", web.getStringExtra("url"));
		assertEquals("Emirates", web.getStringExtra("t_name"));
		assertEquals("EK123456", web.getStringExtra("username"));
		assertEquals("skypass1", web.getStringExtra("password"));
		assertEquals("Skywards tier", web.getStringExtra("field3_label"));
		assertEquals("Gold", web.getStringExtra("thirdfield"));

		// Check-in at position 0 also opens a Webview, but the null t_name shows that this page
		// gets none of the login extras.
		list.performItemClick(null, 0, 0);
		web = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://m.emirates.example/checkin", web.getStringExtra("url"));
		assertNull(web.getStringExtra("t_name"));
	}

	@Test
	public void directoryEntriesWithoutSavedDetailsShowTheirPhoneAndAHotelOnlyItsSite() {
		// An airline with no saved records still shows the phone number from the directory.
		assertEquals("+44 344 493 0787", ((TextView) launch("ph_fl", "British Airways", "BA").findViewById(R.id.phoneno)).getText().toString());
		AirportDetails activity = launch("ph_ho", "Hilton", "HH");
		assertEquals("1-800-445-8667", ((TextView) activity.findViewById(R.id.phoneno)).getText().toString());
		// The phone row opens a confirm dialog. Its positive button posts the dial, and idling the
		// looper runs it. The dashes are dropped from the number, so 1-800-445-8667 becomes
		// tel:18004458667.
		activity.findViewById(R.id.layout_phone).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:18004458667", shadowOf(activity).getNextStartedActivity().getDataString());
		// A hotel has no reward line, and its list holds one item: its website.
		assertEquals(View.GONE, activity.findViewById(R.id.reward).getVisibility());
		assertEquals(1, activity.getListAdapter().getCount());
		activity.getListView().performItemClick(null, 0, 0);
		assertEquals("https://www.hilton.example", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}
}
