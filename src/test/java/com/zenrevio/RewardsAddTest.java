/*
 * Robolectric tests for RewardsAdd. The screen is launched with a "type" extra. A program is
 * chosen by running the real SelectAirlines activity on the intent RewardsAdd sent, then feeding
 * its result code and intent back. Saving is checked against the user_rewards table in webport.db.
 * One test saves an airline account and decrypts its stored password; the other checks that Save
 * does nothing while no program is picked.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvero.airport.R;
import com.zenrevio.utils.WebkeysEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RewardsAddTest {

	// RewardHomeActivity / RewardsHotelsActivity / RewardsCarsActivity start it with "type"
	private RewardsAdd launch(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardsAdd.class).putExtra("type", type);
		return Robolectric.buildActivity(RewardsAdd.class, intent).setup().get();
	}

	// picks the program as the user would: SelectAirlines, started with the intent RewardsAdd sends
	private void pickProgram(RewardsAdd activity, int position) {
		activity.findViewById(R.id.rewardsadd_selectairline).performClick();
		// getNextStartedActivityForResult removes the pending request, so each call takes the
		// request started by this helper's own click.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		SelectAirlines picker = Robolectric.buildActivity(SelectAirlines.class, request.intent).setup().get();
		// The click passes a null view, so the picker must pick from the position alone.
		picker.getListView().performItemClick(null, position, position);
		assertTrue(picker.isFinishing());
		// The original request intent goes back with the picker's result, so RewardsAdd's
		// onActivityResult sees the same request it made.
		shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void savesTheAccountOfThePickedAirlineWithItsPasswordEncrypted() throws Exception {
		RewardsAdd activity = launch("airline");
		// the airline programs: Emirates (with a third field), Singapore Airlines
		pickProgram(activity, 0);
		assertEquals("Emirates", ((TextView) activity.findViewById(R.id.websitename)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_field3).getVisibility());
		assertEquals("Skywards tier", ((TextView) activity.findViewById(R.id.field3_label)).getText().toString());
		// A second pick replaces the first; the assertions show that for this program both the
		// third field and the user id row are hidden.
		pickProgram(activity, 1);
		assertEquals("Singapore Airlines", ((TextView) activity.findViewById(R.id.websitename)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_field3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_userid).getVisibility());

		((EditText) activity.findViewById(R.id.accountnumber_reward)).setText("SQ7788");
		((EditText) activity.findViewById(R.id.password_reward)).setText("kris123");
		activity.findViewById(R.id.rewards_save).performClick();
		assertTrue(activity.isFinishing());

		// The file is read directly and read only, so the check is on what Save committed, not on
		// the screen.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("webport.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select value1, value2, value4 from user_rewards where s_code = 'SQ'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("SQ7788", c.getString(0));
		// value2 never holds the typed text itself; only WebkeysEncryption's decrypt gives
		// "kris123" back.
		assertEquals("kris123", WebkeysEncryption.getInstance().decrypt(c.getString(1)));
		// With the user id row hidden, value4 holds an empty string; a NULL column would make
		// getString return null and fail here.
		assertEquals("", c.getString(2));
		c.close();
		db.close();
	}

	@Test
	public void nothingIsSavedBeforeAProgramIsPicked() {
		RewardsAdd activity = launch("hotel");
		// For the hotel type the user id row is shown from the start, unlike the airline program
		// above.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_userid).getVisibility());
		((EditText) activity.findViewById(R.id.userid_reward)).setText("guest1");
		activity.findViewById(R.id.rewards_save).performClick();
		// With no program picked, Save leaves the screen open and sets no result, so the code
		// stays at RESULT_CANCELED, Activity's default.
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
