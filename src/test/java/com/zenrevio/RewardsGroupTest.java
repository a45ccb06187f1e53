/*
 * Robolectric tests for RewardsGroup, which hosts five ListActivity children in a flipper through
 * its LocalActivityManager, looked up by the ids in LISTS. Helpers open the group with no extras
 * and wait for a child's adapter by idling the main looper. Other helpers render a row as a
 * pipe-joined string, take intents from the application's started-activity record, and query
 * webport.db read only. The tests cover tabs and add buttons, the PIN gate and its lockout,
 * editing through RewardEditActivity, saving a store from the directory, deleting a row, and
 * editing one of two accounts. Tests that leave the group call pause().stop(), then
 * restart().resume() before they read the lists again.
 */
package com.zenrevio;

import static host.Tests.text;
import static host.Tests.prefs;
import static host.Tests.sampleRecords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;
import com.zenrevio.shopping.SelectStore;
import com.zenrevio.utils.WebkeysEncryption;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardsGroupTest {

	/**
	 * The order is the flipper's child order, so n in list(group, n) is a position: 0 is the
	 * shopping list, 2 hotels, 3 cars.
	 */
	private static final String[] LISTS = { "RewardShoppingActivity", "RewardHomeActivity", "RewardsHotelsActivity",
			"RewardsCarsActivity", "RewardsAgenciesActivity" };

	// More's rewards row starts it with no extras
	private static ActivityController<RewardsGroup> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardsGroup.class);
		return Robolectric.buildActivity(RewardsGroup.class, intent).setup();
	}

	// the list at flipper child n, once its loader thread has handed the rows over
	static ListActivity list(RewardsGroup group, int n) throws InterruptedException {
		// The child is found by its id string; the cast holds because every id in LISTS names a
		// list screen.
		ListActivity child = (ListActivity) group.getLocalActivityManager().getActivity(LISTS[n]);
		// The wait is bounded at 100 rounds of idle plus 50 ms, about five seconds. Idling runs
		// what was posted to the main looper, which sleeping alone does not.
		for (int i = 0; i < 100 && child.getListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// When the wait runs out, the test fails here rather than with a null adapter further on.
		assertTrue(child.getListAdapter() != null);
		return child;
	}

	// the texts (header, title, account, points) of a list's row
	static String row(ListActivity child, int position) {
		ListView lv = child.getListView();
		// A null convertView makes the adapter inflate a new row, so the header's visibility is
		// the adapter's choice for this position.
		View v = lv.getAdapter().getView(position, null, lv);
		View header = v.findViewById(R.id.list_headerrewards);
		// The header joins the string only when visible. For example, header " X", title T,
		// account A and empty points give " X|T|A|".
		return (header.getVisibility() == View.VISIBLE ? ((TextView) header).getText() + "|" : "")
				+ text(v, R.id.title) + "|" + text(v, R.id.account_value) + "|" + text(v, R.id.points);
	}

	private static Intent next() {
		// The intent returned is removed from the record, so a later call does not see it again.
		// Every start is read from the application's shadow, so one helper serves the group and
		// its children.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Cursor query(String sql) {
		// A new read-only connection is opened for each query.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("webport.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		// The cursor is moved to its first row so callers can read columns at once; callers close
		// it.
		c.moveToFirst();
		return c;
	}

	@Test
	public void showsTheFiveListsAndTheirTabsSwitchAndAdd() throws Exception {
		sampleRecords();
		RewardsGroup group = open().get();
		assertEquals(5, group.rewardsflipper.getChildCount());
		assertEquals(0, group.rewardsflipper.getDisplayedChild());
		// The shopping row shows no points, so its string ends in "|".
		String[] rows = { " m|Megamart|shopper.jane|", " E|Emirates|EK123456|52000", " M|Marriott|MR5550001|12000",
				" H|Hertz|HZ778812|3", " O|Orbitz|OB-40021|850" };
		String[] added = { null, "airline", "hotel", "car", "agency" };
		int[] tabs = { R.id.shopbutton, R.id.albutton, R.id.hobutton, R.id.cabutton, R.id.agbutton };
		for (int n = 0; n < 5; n++) {
			ListActivity child = list(group, n);
			// The data gives the shopping list three accounts and each other list one.
			assertEquals(n == 0 ? 3 : 1, child.getListAdapter().getCount());
			assertEquals(rows[n], row(child, 0));
			// every other list's tab button shows that list
			int other = (n + 1) % 5;
			child.findViewById(tabs[other]).performClick();
			assertEquals(other, group.rewardsflipper.getDisplayedChild());
			child.findViewById(R.id.reward_add).performClick();
			Intent add = next();
			// The shopping list's add button opens ShoppingRewardsAdd with no type; each other
			// list opens RewardsAdd with its type.
			if (added[n] == null) {
				assertEquals(ShoppingRewardsAdd.class.getName(), add.getComponent().getClassName());
			} else {
				assertEquals(RewardsAdd.class.getName(), add.getComponent().getClassName());
				assertEquals(added[n], add.getStringExtra("type"));
			}
		}
	}

	@Test
	public void aSetPinGuardsTheListsAndLocksAfterSixWrongTries() throws Exception {
		// pin_set with logged_in false makes the group ask for the PIN before showing anything.
		prefs().edit().putBoolean("pin_set", true).putString("pin_value", "2468").putBoolean("logged_in", false).commit();
		RewardsGroup group = open().get();
		// No list child exists until the right PIN is entered.
		assertEquals(0, group.rewardsflipper.getChildCount());
		AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
		// No button is pressed: the PIN is judged from the four digit boxes as they are filled.
		enter(pin, "1111");
		// One wrong try leaves five of the six.
		assertEquals("Invalid pin!\n You have 5 chances left", text(pin.getWindow().getDecorView(), R.id.no_attempts));
		assertEquals(0, group.rewardsflipper.getChildCount());
		enter(pin, "2468");
		assertFalse(pin.isShowing());
		assertTrue(prefs().getBoolean("logged_in", false));
		// The right PIN puts the try counter back to 6.
		assertEquals(6, prefs().getInt("no_attempt", 0));
		assertEquals(5, group.rewardsflipper.getChildCount());

		// a new visit after the app was left: six wrong PINs deny access for ten hours
		prefs().edit().putBoolean("logged_in", false).commit();
		// Clearing logged_in makes the new group ask again.
		group = open().get();
		pin = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < 6; i++)
			enter(pin, "0000");
		assertTrue(prefs().getBoolean("acess_denied", false));
		// Only a lower bound of nine hours is checked, leaving slack for the time the test takes.
		assertTrue(prefs().getLong("disabledtime", 0) > System.currentTimeMillis() + 9 * 3600 * 1000L);
		AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(denied != pin && denied.isShowing());
		// The denied dialog has no digit boxes, so it is not the PIN dialog.
		assertNull(denied.findViewById(R.id.password_edit1));
		denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The idle lets work posted by the button run before the finish check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(group.isFinishing());
		assertEquals(0, group.rewardsflipper.getChildCount());
	}

	/**
	 * Each digit goes to its own box, in order; digits needs at least four characters.
	 */
	private static void enter(AlertDialog pin, String digits) {
		int[] ids = { R.id.password_edit1, R.id.password_edit2, R.id.password_edit3, R.id.password_edit4 };
		for (int i = 0; i < 4; i++)
			((EditText) pin.findViewById(ids[i])).setText(digits.substring(i, i + 1));
	}

	@Test
	public void anAirlineAccountLogsInCallsAndSavesItsEditsWhichTheListThenShows() throws Exception {
		sampleRecords();
		ActivityController<RewardsGroup> controller = open();
		RewardsGroup group = controller.get();
		// The airline tab is pressed from the shopping list, the child shown first.
		list(group, 0).findViewById(R.id.albutton).performClick();
		ListActivity airlines = list(group, 1);
		airlines.getListView().performItemClick(null, 0, 0);
		Intent intent = next();
		assertEquals(RewardEditActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping an airline row opens RewardEditActivity with executescript "y" and the program's
		// login URL.
		assertEquals("y", intent.getStringExtra("executescript"));
		assertEquals("https://m.emirates.example/login", intent.getStringExtra("website"));
		// The group is paused and stopped, as when another activity covers it.
		controller.pause().stop();

		// Robolectric records starts but does not run them, so the edit screen is built by hand
		// from the captured intent.
		RewardEditActivity edit = launch(RewardEditActivity.class, intent);
		assertEquals("skypass1", text(edit.findViewById(android.R.id.content), R.id.passwordedit_reward));
		assertEquals("Gold", text(edit.findViewById(android.R.id.content), R.id.rewardedit_field3));
		edit.findViewById(R.id.login_account).performClick();
		Intent login = next();
		assertEquals(web.class.getName(), login.getComponent().getClassName());
		assertEquals("https://m.emirates.example/login", login.getStringExtra("url"));
		assertEquals("EK123456", login.getStringExtra("username"));
		assertEquals("skypass1", login.getStringExtra("password"));
		try (InputStream in = edit.getAssets().open("login.js")) {
			// With the \A delimiter, Scanner returns the whole stream as one token, so the extra
			// must equal the login.js asset exactly.
			assertEquals(new Scanner(in).useDelimiter("\\A").next(), login.getStringExtra("script"));
		}
		edit.findViewById(R.id.phone_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: URI keeps the program's number as stored, spaces included.
		assertEquals("tel:+971 600 555555", call.getData().toString());

		// Edit, a new points count and an expiry date from the calendar, Save
		edit.findViewById(R.id.rewards_edit).performClick();
		((EditText) edit.findViewById(R.id.points_reward)).setText("60000");
		// The expiry row shows the static mDateTimeDialog.
		edit.findViewById(R.id.miles_expire).performClick();
		assertTrue(RewardEditActivity.mDateTimeDialog.isShowing());
		// Its Done button is on the "Calendar" child of the group's LocalActivityManager, not on
		// the edit screen.
		group.getLocalActivityManager().getActivity("Calendar").findViewById(R.id.calendar_done).performClick();
		assertFalse(RewardEditActivity.mDateTimeDialog.isShowing());
		String expiry = text(edit.findViewById(android.R.id.content), R.id.miles_expire);
		assertFalse(expiry.isEmpty());
		// The same button is pressed twice: first it opens editing, then it saves.
		edit.findViewById(R.id.rewards_edit).performClick();
		assertTrue(edit.isFinishing());
		Cursor c = query("select points, miles_expirydate, value2 from user_rewards where s_code = 'EK'");
		assertEquals("60000", c.getString(0));
		assertEquals(expiry, c.getString(1));
		// The password is stored encrypted again and keeps its old value.
		assertEquals("skypass1", WebkeysEncryption.getInstance().decrypt(c.getString(2)));
		c.close();

		// back on the lists: the airline list shows the new points
		controller.restart().resume();
		// After restart the flipper is still on the airline list, child 1.
		assertEquals(1, group.rewardsflipper.getDisplayedChild());
		assertEquals(" E|Emirates|EK123456|60000", row(list(group, 1), 0));
	}

	@Test
	public void aProgramWithoutALoginPageOpensItsSiteInWebview() throws Exception {
		sampleRecords();
		// Child 2 is the hotels list; its only account is tapped.
		list(open().get(), 2).getListView().performItemClick(null, 0, 0);
		RewardEditActivity edit = launch(RewardEditActivity.class, next());
		assertEquals("jdoe", text(edit.findViewById(android.R.id.content), R.id.useridedit_reward));
		edit.findViewById(R.id.login_account).performClick();
		Intent site = next();
		// Without a login page the login button opens Webview rather than web, passing the site
		// URL and both credentials.
		assertEquals(Webview.class.getName(), site.getComponent().getClassName());
		assertEquals("https://m.marriott.example", site.getStringExtra("url"));
		assertEquals("jdoe", site.getStringExtra("username"));
		assertEquals("bonvoy22", site.getStringExtra("password"));
	}

	@Test
	public void aStorePickedFromTheDirectoryIsSavedAndListed() throws Exception {
		sampleRecords();
		ActivityController<RewardsGroup> controller = open();
		RewardsGroup group = controller.get();
		list(group, 0).findViewById(R.id.reward_add).performClick();
		controller.pause().stop();
		// The add screen is built from the intent that the shopping list's add button started.
		ShoppingRewardsAdd add = launch(ShoppingRewardsAdd.class, next());
		add.findViewById(R.id.rewardsadd_selectairline).performClick();
		Intent request = next();
		SelectStore store = launch(SelectStore.class, request);
		// SelectStore fills its adapter later; the wait is bounded at 100 rounds of 100 ms and has
		// no assertion, so a timeout shows up at the click.
		for (int i = 0; i < 100 && store.getListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// "wo": every store, by title: Amazon, Best Buy, Gap, Home Depot
		store.getListView().performItemClick(null, 1, 1);
		// The request intent is passed back with the picker's result, as Android does for
		// onActivityResult.
		shadowOf(add).receiveResult(request, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		assertEquals("Best Buy", text(add.findViewById(android.R.id.content), R.id.websitename));
		((EditText) add.findViewById(R.id.userid_reward)).setText("bb_fan");
		((EditText) add.findViewById(R.id.password_reward)).setText("geek42");
		add.findViewById(R.id.rewards_save).performClick();
		assertTrue(add.isFinishing());
		// The row is found by s_site, and the directory's title, URL, phone and code were copied
		// into it.
		Cursor c = query("select title, s_site, mobile_url, phone, reward_code, username, password from shopping_rewards"
				+ " where s_site = 'bestbuy'");
		assertEquals("Best Buy|bestbuy|https://m.bestbuy.example|1-888-237-8289|BBY|bb_fan", c.getString(0) + "|"
				+ c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
		assertEquals("geek42", WebkeysEncryption.getInstance().decrypt(c.getString(6)));
		c.close();

		controller.restart().resume();
		ListActivity stores = list(group, 0);
		// The new account is row 0 and the earlier one row 1.
		assertEquals(" B|Best Buy|bb_fan|", row(stores, 0));
		assertEquals(" m|Megamart|shopper.jane|", row(stores, 1));

		// the store's own edit screen saves a new user id, which the list then shows
		stores.getListView().performItemClick(null, 0, 0);
		controller.pause().stop();
		RewardEditActivity edit = launch(RewardEditActivity.class, next());
		// A store shows no points row.
		assertEquals(View.GONE, edit.findViewById(R.id.layout_points).getVisibility());
		edit.findViewById(R.id.rewards_edit).performClick();
		((EditText) edit.findViewById(R.id.useridedit_reward)).setText("bb_pro");
		// The second press saves the new user id.
		edit.findViewById(R.id.rewards_edit).performClick();
		controller.restart().resume();
		assertEquals(" B|Best Buy|bb_pro|", row(list(group, 0), 0));
	}

	@Test
	public void deletingARowRemovesTheAccount() throws Exception {
		sampleRecords();
		ListActivity cars = list(open().get(), 3);
		// Item 1 reports position 0 and id 0, so the list sees a context-menu pick of item 1 on
		// its first row.
		RoboMenuItem delete = new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
		// FEATURE_CONTEXT_MENU sends the item to the child's context-item handling.
		cars.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, delete);
		// s_code 'ZE' held the cars list's single account, now gone.
		Cursor c = query("select count(*) from user_rewards where s_code = 'ZE'");
		assertEquals(0, c.getInt(0));
		c.close();
		// The empty view turns visible only after the list reloads, so it is polled with the same
		// bound as list().
		for (int i = 0; i < 100 && cars.findViewById(R.id.reward_empty).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(View.VISIBLE, cars.findViewById(R.id.reward_empty).getVisibility());
	}

	@Test
	public void anEditChangesOnlyTheTappedOneOfTwoAccountsOfAStoreOrProgram() throws Exception {
		// No sampleRecords call here: the database is created and opened before the inserts and
		// closed after them.
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
		// Each store or program gets two accounts that differ only in their number, so only the
		// tapped row's number can match below.
		for (String n : new String[] { "1", "2" }) {
			db.insert_shoppingReward("Gap", "", "", "gap", "", "", "GAP-" + n, "", "");
			db.insertairline_rewards("ZE", "HZ-" + n, "", "", "");
		}
		db.closeDB();
		RewardsGroup group = open().get();
		String[] saved = { "select account_no from shopping_rewards where username = 'new'",
				"select value1 from user_rewards where value4 = 'new'" };
		// the second row of the stores list, then of the cars list: a new user id, Save
		for (int n = 0; n < 2; n++) {
			// 3 * n picks list 0 (stores), then list 3 (cars); the tap is on row 1, the second
			// account.
			list(group, 3 * n).getListView().performItemClick(null, 1, 1);
			Intent intent = next();
			RewardEditActivity edit = launch(RewardEditActivity.class, intent);
			edit.findViewById(R.id.rewards_edit).performClick();
			((EditText) edit.findViewById(R.id.useridedit_reward)).setText("new");
			edit.findViewById(R.id.rewards_edit).performClick();
			Cursor c = query(saved[n]);
			assertEquals(1, c.getCount());
			// Exactly one row has the new user id, and its number is the one the tapped row
			// passed, so the other account was left as it was.
			assertEquals(intent.getStringExtra("accountnumber"), c.getString(0));
			c.close();
		}
	}
}
