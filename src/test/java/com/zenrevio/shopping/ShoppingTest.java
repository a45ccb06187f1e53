/*
 * Exercises the Shopping tab on the bundled webport.db: site ranking per category, picking at most
 * five sites, starting ShopperResultGroup with parallel site, type and URL arrays, and the rows
 * written to shopping_recent_search and shopping_rank. Further tests cover category tiles, a row
 * tapped while a category load is pending, a country with one category, favicon fetching in the
 * list adapter, the recent-search dialog, and barcode lookup on resume. The helpers here are
 * shared with ShopperResultGroupTest, whose intent comes from search. Background work is awaited
 * with waitFor, or held in a PausedExecutorService where its order matters.
 */
package com.zenrevio.shopping;

import static host.Tests.prefs;
import static host.Tests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garvero.airport.R;
import com.zenrevio.DataBaseHelper;
import com.zenrevio.TabviewApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

	/** The Shopping tab as Tabviewapp starts it, with its categories and site list loaded. */
	static ActivityController<Shopping> openShopping() throws InterruptedException {
		Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), Shopping.class);
		ActivityController<Shopping> controller = Robolectric.buildActivity(Shopping.class, intent).setup();
		Shopping shopping = controller.get();
		// setup returns before the asynchronous load sets the adapter; waiting here means every
		// caller starts with rows in place.
		waitFor(() -> shopping.getListAdapter() != null);
		return controller;
	}

	/**
	 * Collects the shown titles in list order through each item's toString, for comparing against
	 * an expected ranking.
	 */
	static List<String> rows(Shopping shopping) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = shopping.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(adapter.getItem(i).toString());
		return titles;
	}

	static TextView searchText(Shopping shopping) {
		// The SearchView's inner text field has a framework id, so it is looked up by name rather
		// than through the app's R.
		return (TextView) shopping.findViewById(shopping.getResources().getIdentifier("android:id/search_src_text", null, null));
	}

	static void tapRow(Shopping shopping, int position) {
		ListView list = shopping.getListView();
		// An item click toggles that site's selection; the view is null because only position and
		// id are passed on.
		list.performItemClick(null, position, position);
	}

	/** Submits the text in the search box. */
	static void submit(Shopping shopping, String text) {
		((SearchView) shopping.findViewById(R.id.searchView)).setQuery(text, true);
	}

	/** Searches the four preselected sites plus BargainBay for "espresso"; returns the intent for ShopperResultGroup. */
	static Intent search(Shopping shopping) {
		// In the All ranking row 4 is BargainBay, which makes five with the four preselected
		// sites.
		tapRow(shopping, 4);
		submit(shopping, "espresso");
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after it.
		Intent started = shadowOf(shopping).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	static SQLiteDatabase database(Shopping shopping) {
		// Opens the app's webport.db read-only for asserting rows the activity wrote; callers
		// close it.
		return SQLiteDatabase.openDatabase(shopping.getDatabasePath("webport.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	@Test
	public void ranksSitesChoosesFiveAndSearchesThem() throws Exception {
		Shopping shopping = openShopping().get();
		// configured sites by server points plus local points (HomeNest 20 + 25), then the rdi sites
		assertEquals(Arrays.asList("MegaMart", "HomeNest", "TechHub", "StyleBox", "BargainBay", "Gadget Lane", "Corner Shop"), rows(shopping));
		// The first category tile's view id is 1, the same cat_id the All rank rows use below.
		assertEquals(1, ((android.widget.LinearLayout) shopping.findViewById(R.id.item_layout)).getChildAt(0).getId());

		Intent intent = search(shopping);
		assertEquals(ShopperResultGroup.class.getName(), intent.getComponent().getClassName());
		assertArrayEquals(new String[] { "megamart", "homenest", "techhub", "stylebox", "bargainbay" }, intent.getStringArrayExtra("sitesArray"));
		// StyleBox has no mobile site, so its desktop page is used
		assertArrayEquals(new String[] { "mobile", "mobile", "mobile", "desktop", "mobile" }, intent.getStringArrayExtra("typesArray"));
		assertEquals("http://www.stylebox.example/", intent.getStringArrayExtra("urlsArray")[3]);
		assertEquals(5, intent.getIntExtra("header_pos", -1));
		assertEquals("All", intent.getStringExtra("category"));
		assertEquals("espresso", intent.getStringExtra("searchText"));
		assertEquals("wo", intent.getStringExtra("country_code"));

		SQLiteDatabase db = database(shopping);
		// The recent-search and rank rows are written in the background, so the test waits for the
		// search row before checking ranks.
		waitFor(() -> count(db, "select * from shopping_recent_search where text = 'espresso'") == 1);
		// Each searched site gains one local point in category 1: MegaMart goes from none to 1 and
		// HomeNest from 25 to 26.
		assertEquals(1, count(db, "select * from shopping_rank where cat_id = 1 and s_site = 'megamart' and points = 1"));
		assertEquals(1, count(db, "select * from shopping_rank where cat_id = 1 and s_site = 'homenest' and points = 26"));
		db.close();
	}

	static int count(SQLiteDatabase db, String sql) {
		// Returns how many rows the query matches and closes the cursor, so repeated polling
		// inside waitFor leaves none open.
		Cursor c = db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void searchNeedsASiteAndAllowsAtMostFive() throws Exception {
		Shopping shopping = openShopping().get();
		// The four preselected sites are rows 0 to 3, so tapping them deselects all of them; the
		// submit is then refused with an alert and no activity starts.
		for (int i = 0; i < 4; i++)
			tapRow(shopping, i);
		submit(shopping, "espresso");
		assertEquals(shopping.getString(R.string.please_select_a_website_to_search), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(null, shadowOf(shopping).getNextStartedActivity());

		// Rows 0 to 4 make five selected again; tapping row 5 as a sixth is refused with the limit
		// alert, so the search still carries five sites.
		for (int i = 0; i < 6; i++)
			tapRow(shopping, i);
		assertEquals(shopping.getString(R.string.limit_of_five_tabs), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		submit(shopping, "espresso");
		assertEquals(5, shadowOf(shopping).getNextStartedActivity().getStringArrayExtra("sitesArray").length);
	}

	@Test
	public void categoryTileLoadsItsSites() throws Exception {
		Shopping shopping = openShopping().get();
		// Category tiles are found by view id; id 3 is the Electronics tile, as the category extra
		// below confirms.
		shopping.findViewById(3).performClick();
		// Gadget Lane's local points (8 + 3) don't lift an rdi site above the configured ones
		waitFor(() -> rows(shopping).equals(Arrays.asList("MegaMart", "TechHub", "BargainBay", "Gadget Lane")));
		// Tapping row 3 adds Gadget Lane to the three sites already selected in this category.
		tapRow(shopping, 3);
		submit(shopping, "espresso");
		Intent intent = shadowOf(shopping).getNextStartedActivity();
		assertEquals("Electronics", intent.getStringExtra("category"));
		assertArrayEquals(new String[] { "megamart", "techhub", "bargainbay", "gadgetlane" }, intent.getStringArrayExtra("sitesArray"));
	}

	@Test
	public void aRowTappedWhileACategoryLoadsLeavesTheNewListAlone() throws Exception {
		Shopping shopping = openShopping().get();
		// Holding AsyncTasks in a paused executor lets the test put the category load ahead of a
		// row tap.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		shopping.findViewById(3).performClick();
		// Electronics' sites have come in, the All list is still shown and its fifth row is tapped
		tasks.runAll();
		// The tap lands while the old All list is still shown; the search below carries only the
		// new list's own selection, so the stale tap changed nothing.
		tapRow(shopping, 4);
		waitFor(() -> rows(shopping).equals(Arrays.asList("MegaMart", "TechHub", "BargainBay", "Gadget Lane")));
		submit(shopping, "espresso");
		assertArrayEquals(new String[] { "megamart", "techhub", "bargainbay" },
				shadowOf(shopping).getNextStartedActivity().getStringArrayExtra("sitesArray"));
	}

	@Test
	public void aPhoneShowsTheOnlyCategoryOfACountry() throws Exception {
		// Creates webport.db before the activity does, so the CA categories can be cut down to
		// cat_id 1 alone before Shopping reads them.
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("webport.db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("delete from categories where countrycode = 'ca' and cat_id <> 1");
		db.close();
		prefs().edit().putString("country_of_res", "CA").commit();
		Shopping shopping = openShopping().get();
		// With a single category, the first tile row holds one tile and the second tile row stays
		// empty.
		assertEquals(1, ((LinearLayout) shopping.findViewById(R.id.item_layout)).getChildCount());
		assertEquals(0, ((LinearLayout) shopping.findViewById(R.id.item_layout2)).getChildCount());
		assertEquals(7, shopping.getListAdapter().getCount());
	}

	/** Two rows, MegaMart and TechHub, whose favicons are fetched only when tasks runs them. */
	static CategorySiteListArrayAdapter twoSites(Shopping shopping, PausedExecutorService tasks) {
		// The executor is swapped before the adapter is built, since favicon fetches must queue in
		// tasks to be run by hand.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// Titles, domains and site keys are parallel lists; the site key names the saved icon
		// file, as megamart.png below shows.
		return new CategorySiteListArrayAdapter(shopping, new ArrayList<String>(Arrays.asList("MegaMart", "TechHub")),
				new ArrayList<String>(Arrays.asList("megamart.example", "techhub.example")),
				new ArrayList<String>(Arrays.asList("megamart", "techhub")), new ArrayList<Integer>(), null, 2);
	}

	@Test
	public void aFetchedFaviconIsSavedAndItsFileClosed() throws Exception {
		Shopping shopping = openShopping().get();
		PausedExecutorService tasks = new PausedExecutorService();
		View row = twoSites(shopping, tasks).getView(0, null, shopping.getListView());
		// Running the task does its background part; idling the main looper then delivers the
		// result to the row.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		// The canonical path is compared with the resolved /proc/self/fd links, which point at
		// real paths.
		File saved = new File(shopping.getFilesDir(), "megamart.png").getCanonicalFile();
		assertTrue(saved.length() > 0);
		// Each open descriptor in /proc/self/fd links to a file; none may point at the saved icon,
		// which shows the writer closed it.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(saved, fd.getCanonicalFile());
	}

	@Test
	public void aRecycledRowShowsNoIconOfTheRowItLeft() throws Exception {
		Shopping shopping = openShopping().get();
		PausedExecutorService tasks = new PausedExecutorService();
		CategorySiteListArrayAdapter adapter = twoSites(shopping, tasks);
		View row = adapter.getView(0, null, shopping.getListView());
		// scrolled before MegaMart's icon came in: the row's view now shows TechHub
		adapter.getView(1, row, shopping.getListView());
		tasks.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		// MegaMart's icon arrives for a row that now shows TechHub and is not applied, so the
		// image stays empty until TechHub's own fetch finishes.
		assertNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		tasks.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
	}

	@Test
	public void historyListsRecentSearchesDeletesAndPicksOne() throws Exception {
		Shopping shopping = openShopping().get();
		SQLiteDatabase db = database(shopping);
		for (String text : new String[] { "coffee maker", "running shoes" }) {
			submit(shopping, text);
			// Each submit is awaited until its row exists, so the two saves land in order and the
			// later one lists first.
			waitFor(() -> count(db, "select * from shopping_recent_search where text = '" + text + "'") == 1);
		}
		shopping.findViewById(R.id.history).performClick();
		ShoppingRecentSearchDailog dialog = (ShoppingRecentSearchDailog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.recentlist);
		assertEquals(2, list.getAdapter().getCount());
		// Newest search first; column 1 of the cursor holds the search text.
		assertEquals("running shoes", ((Cursor) list.getAdapter().getItem(0)).getString(1));

		// The context menu info is built by hand with position 0 and that row's id, which the
		// delete handler reads.
		final AdapterView.AdapterContextMenuInfo row0 = new AdapterView.AdapterContextMenuInfo(null, 0, list.getAdapter().getItemId(0));
		// RoboMenuItem carries no menu info of its own, so getMenuInfo is overridden to hand the
		// dialog the row to delete.
		RoboMenuItem delete = new RoboMenuItem(ShoppingRecentSearchDailog.CONTEXT_CLICK_ME) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return row0;
			}
		};
		dialog.onMenuItemSelected(0, delete);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, count(db, "select * from shopping_recent_search where text = 'running shoes'"));

		// Picking a row copies its text into the search box and dismisses the dialog.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals("coffee maker", searchText(shopping).getText().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void scannedBarcodeBecomesTheProductName() throws Exception {
		ActivityController<Shopping> controller = openShopping();
		Shopping shopping = controller.get();
		TabviewApplication application = (TabviewApplication) shopping.getApplication();
		application.setBarCode("0012345678905");
		application.setShowBarCode(true);
		// The barcode is handled on resume, so pausing and resuming sends the stored code through
		// that path; the show flag is then cleared so the code is handled once.
		controller.pause().resume();
		assertFalse(application.getShowBarCode());
		waitFor(() -> searchText(shopping).getText().toString().equals("Espresso Machine"));
		// A known code fills in the product name and leaves all seven sites listed.
		assertEquals(7, shopping.getListAdapter().getCount());
	}

	@Test
	public void unknownBarcodeIsSearchedOnBarcodeSitesOnly() throws Exception {
		ActivityController<Shopping> controller = openShopping();
		Shopping shopping = controller.get();
		TabviewApplication application = (TabviewApplication) shopping.getApplication();
		application.setBarCode("0000000000000");
		application.setShowBarCode(true);
		controller.pause().resume();
		waitFor(() -> searchText(shopping).getText().toString().equals("0000000000000"));
		// An unknown code stays as the query, and the list narrows to the sites that take barcode
		// searches.
		assertEquals(Arrays.asList("MegaMart", "TechHub", "BargainBay", "Gadget Lane"), rows(shopping));

		// clearing the search brings every site back
		shopping.findViewById(shopping.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
		assertEquals("", searchText(shopping).getText().toString());
		assertEquals(7, shopping.getListAdapter().getCount());
	}
}
