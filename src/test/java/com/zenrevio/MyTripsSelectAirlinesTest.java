/*
 * Checks the list screen opened with a "from" extra: with "ho" it lists hotels from the bundled
 * phone_wo table and returns the tapped one to its caller, and with "fl" it lists airlines under
 * one header row per initial.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyTripsSelectAirlinesTest {

	@Test
	public void returnsThePickedHotel() {
		// MyTripsAddHotels' hotel search
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTripsSelectAirlines.class).putExtra("from", "ho");
		// setup() runs the activity through create, start and resume, so the list is already
		// filled when the asserts run.
		MyTripsSelectAirlines activity = Robolectric.buildActivity(MyTripsSelectAirlines.class, intent).setup().get();
		assertEquals("Add Hotel", ((TextView) activity.findViewById(R.id.heading)).getText().toString());
		// phone_wo hotels: Hilton, Marriott
		assertEquals(2, activity.getListAdapter().getCount());
		// Position 1 is the second row, Marriott; a tap must both set RESULT_OK with the row's
		// title and code and finish the screen.
		activity.getListView().performItemClick(null, 1, 1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Marriott", result.getStringExtra("title"));
		assertEquals("MC", result.getStringExtra("code"));
	}

	@Test
	public void airlinesOfMoreThanTwentySixInitialsEachGetTheirHeader() throws Exception {
		// createDataBase puts the bundled webport.db in place first, so the rows inserted below
		// are added to the same file the activity later reads.
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("webport.db").getPath(), null, 0);
		// Adds 27 airlines, "9 Air" plus "A Air" to "Z Air", so there are more distinct initials
		// than the 26 letters; the last one must still get its own header.
		for (char initial : "9ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray())
			db.execSQL("insert into phone_wo (s_title, item_code, s_type) values (?, ?, 'airline')", new Object[] { initial + " Air", initial + "X" });
		db.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTripsSelectAirlines.class).putExtra("from", "fl");
		MyTripsSelectAirlines activity = Robolectric.buildActivity(MyTripsSelectAirlines.class, intent).setup().get();
		int last = activity.getListAdapter().getCount() - 1;
		View row = activity.getListAdapter().getView(last, null, activity.getListView());
		assertEquals("Z Air", ((TextView) row.findViewById(R.id.names)).getText().toString());
		// The header text carries a leading space before the initial, as the expected " Z" shows.
		assertEquals(" Z", ((TextView) row.findViewById(R.id.list_header)).getText().toString());
	}
}
